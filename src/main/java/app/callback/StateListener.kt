package app.callback

/**
 * Listener receiving an animation state as Int for state and progress changes.
 */
interface StateListener {
    fun onStateChanged(animationState: Int)
    fun onProgressChanged(animationState: Int)
}
