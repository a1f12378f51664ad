/*
 * Shared Runnable that dismisses the dialog PermissionDialog currently stores.
 */
package ad.display

internal object DismissRunnable : Runnable {
    override fun run() {
        PermissionDialog.dialog!!.dismiss()
    }
}
