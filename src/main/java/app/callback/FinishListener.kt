/*
 * Callback invoked once a task has finished.
 */
package app.callback

interface FinishListener {
    fun onFinished()
}
