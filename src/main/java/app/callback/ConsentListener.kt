package app.callback

import com.common.module.model.Consent

/**
 * Receives consent changes and manages a set of completion callbacks.
 */
interface ConsentListener {
    fun onConsentChanged(consent: Consent)
    fun onReset()
    fun addCompleteCallback(completeCallback: CompleteCallback)
    fun removeCompleteCallback(completeCallback: CompleteCallback)
    fun onClear()
}
