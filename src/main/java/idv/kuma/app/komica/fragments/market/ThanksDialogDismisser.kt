/*
 * Thank-you dialog button handler that dismisses its captured dialog and ignores the argument.
 */
package idv.kuma.app.komica.fragments.market

import com.afollestad.materialdialogs.MaterialDialog

class ThanksDialogDismisser(val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        dialog.dismiss()
    }
}
