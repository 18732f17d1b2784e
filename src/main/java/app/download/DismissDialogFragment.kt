/*
 * Shows a dialog built from the dialog_dismiss layout with its title bar removed; clicking the
 * view with id close dismisses it.
 */
package app.download

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick

open class DismissDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val layoutInflater = inflater.inflate(R.layout.dialog_dismiss, container, false)
        // The dialog already exists when onCreateView runs for a dialog-backed fragment.
        // requestFeature only takes effect before the window's content is set, which is why it is
        // called here.
        val dialog: Dialog = this.dialog!!
        val window: Window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE) // タイトルを非表示化

        layoutInflater.findView<View>(R.id.close)?.setOnSafeClick(::onCloseClicked)
        return layoutInflater
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
