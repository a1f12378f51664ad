package ad.display

/**
 * Outcome callback: allow, deny with a string, skip, or retry.
 */
interface ResultCallback {
    fun onAllow()
    fun onDeny(string : String)
    fun onSkip()
    fun onRetry()
}
