package app.callback

/**
 * Notified with the new count each time it changes.
 */
interface CountListener {
    fun onCountChanged(count: Int)
}
