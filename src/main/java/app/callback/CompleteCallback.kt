/*
 * Callback that reports that an operation has completed.
 */
package app.callback

interface CompleteCallback {
    fun onComplete()
}
