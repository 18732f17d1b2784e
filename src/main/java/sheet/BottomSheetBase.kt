/*
 * Base for the app's bottom sheets: it builds the Material bottom sheet dialog and, once that
 * dialog is shown, clears the background of the sheet container so each subclass layout supplies
 * its own look.
 */
package sheet

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import jp.co.fendevo.webapi.v4.R

abstract class BottomSheetBase : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { di ->
            makeBackgroundTransparent(di)
        }
        return dialog
    }

    /**
     * シート部分の背景を透明にする
     */
    private fun makeBackgroundTransparent(di: DialogInterface) {
        val bottomSheetDialog = di as BottomSheetDialog
        // If the dialog holds no view with the Material design_bottom_sheet id, the lookup yields
        // null and the background is left as it is.
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
    }

}
