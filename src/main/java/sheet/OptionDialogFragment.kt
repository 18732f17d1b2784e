/*
 * A plain dialog with a warning checkbox and a close button. onCreateView inflates the layout and
 * removes the window title, and onViewCreated wires the two controls. onDismiss forwards each
 * dismissal to an optional DismissListener. The checkbox saves the inverse of its state through
 * setShowWarningPlayBackground.
 */
package sheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.setShowWarningPlayBackground

/**
 * オプションダイアログのフラグメント
 */
open class OptionDialogFragment : DialogFragment() {

    /**
     * Told when the dialog has closed, however it was closed.
     */
    interface DismissListener {
        fun onDismiss()
    }

    /**
     * ダイアログが閉じた際の処理をするためのリスナーオブジェクト
     */
    private var dismissListener: DismissListener? = null

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has handled the dismissal, whether it came from the close
        // button or from any other way the dialog was closed.
        dismissListener?.onDismiss()
    }

    // onCreateViewメソッドはダイアログの初期表示時に呼び出される
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_compact_option, container, false)
        // requestFeature has to run before the window's content is set, so it is done while the
        // view is being created. The !! calls throw if the fragment is not shown as a dialog.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val warningCheckBox = findFragmentView<CheckBox>(R.id.showWarningPlayCheckBox)
        warningCheckBox?.setOnCheckedChangeListener { compoundButton, checked ->
            onSettingToggled(this, compoundButton, checked)
        }
        // 閉じるボタンイベント
        val closeButton = findFragmentChildView(R.id.btnCloseOptionDialog)
        closeButton?.setOnClickListener {
            dismissOnClick(this, it)
        }
    }

    /**
     * チェックボックスの状態を変更した際の処理
     * 警告を表示するかどうかの設定を変更する
     * @param compoundButton : チェックボタンView
     * @param checked : チェックの状態
     */
    private fun onSettingToggled(
        fragment: OptionDialogFragment,
        compoundButton: CompoundButton,
        checked: Boolean
    ) {
        // A checked box turns the warning off: checked true stores false.
        fragment.setShowWarningPlayBackground(!checked)
    }

    /**
     * 閉じるボタンを押した際の処理
     * @param view : 閉じるボタンViewオブジェクト
     */
    private fun dismissOnClick(fragment: OptionDialogFragment, view: View) {
        fragment.dismiss()
    }
}
