package app.callback

import com.common.module.model.Consent

/**
 * Receives the choices of the consent dialog: learn more, its dismissal, non-personalised or
 * personalised ads, and ad-free.
 */
interface ConsentListener {
    fun onLearnMore(consent: Consent)
    fun onConsentDialogDismissed()
    fun onNonPersonalizedSelected(completeCallback: CompleteCallback)
    fun onPersonalizedSelected(completeCallback: CompleteCallback)
    fun onAdFreeSelected()
}
