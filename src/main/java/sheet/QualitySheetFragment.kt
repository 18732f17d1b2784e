/*
 * Bottom sheet for choosing a video quality and the auto-download setting. Each of the three
 * quality rows stores its index through setBitrateSelection, calls onSettingsChanged and closes
 * the sheet; the close row only closes it. Closing dismisses the sheet and, when closeWithFinish
 * is true, asks the hosting BaseActivity to show its bottom sheet menu again.
 */
package sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.setBitrateAutoDownload
import jp.co.fendevo.webapi.v4.core.extension.setBitrateSelection
import app.ui.BaseActivity

/**
 * 画質選択コンポーネント
 * 画質設定を行うためのフラグメント
 */
open class QualitySheetFragment(
    private val closeWithFinish: Boolean,
    private val onSettingsChanged: () -> Unit
) : BottomSheetBase() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_quality_sheet, container, false)
        // 自動ダウンロードオフのチェックボックス

        val autoDownloadOff = view.findTypedView<CheckBox>(R.id.cbAutoDownloadSettings)
        // The checkbox stands for turning auto-download off, so its state is stored inverted.
        autoDownloadOff?.setOnCheckedChangeListener { compoundButton, checked ->
            onToggleChanged(this, compoundButton, checked)
        }
        // 画質が低い順に変更する
        // 1. 低画質を選択した場合
        val optionLow = view.findChildView<View>(R.id.clLowQuality)
        // The rows map to indexes in order of rising quality: low is 0, middle is 1 and high is 2.
        optionLow?.setOnClickListener {
            onFirstOptionClick(this, it)
        }
        // 2. 中画質を選択した場合
        val optionMiddle = view.findChildView<View>(R.id.clMiddleQuality)
        optionMiddle?.setOnClickListener {
            onSecondOptionClick(this, it)
        }

        // 3. 高画質を選択した場合
        val optionHigh = view.findChildView<View>(R.id.clHighQuality)
        optionHigh?.setOnClickListener {
            onThirdOptionClick(this, it)
        }

        // 閉じるオプション
        val closeOption = view.findChildView<View>(R.id.manualCloseOption)
        closeOption?.setOnClickListener {
            onCloseClick(this, it)
        }
        return view;
    }

    /**
     * 自動ダウンロード設定のチェック変更時
     */
    private fun onToggleChanged(
        fragment: QualitySheetFragment,
        compoundButton: CompoundButton,
        checked: Boolean
    ) {
        // checked true stores false; for example, ticking the box disables auto-download.
        fragment.setBitrateAutoDownload(!checked)
    }

    /**
     * 第一オプション押下時
     */
    private fun onFirstOptionClick(fragment: QualitySheetFragment, view: View) {
        // The selection is saved before onSettingsChanged runs, so the callback sees the new
        // index; the sheet closes last.
        fragment.setBitrateSelection(0)
        // 再生品質変更
        fragment.onSettingsChanged()
        fragment.dismissAndRefresh()
    }

    /**
     * 第二オプション押下時
     */
    private fun onSecondOptionClick(fragment: QualitySheetFragment, view: View) {
        fragment.setBitrateSelection(1)
        // 再生品質変更
        fragment.onSettingsChanged()
        fragment.dismissAndRefresh()
    }

    /**
     * 第三オプション押下時
     */
    private fun onThirdOptionClick(fragment: QualitySheetFragment, view: View) {
        fragment.setBitrateSelection(2)
        // 再生品質変更
        fragment.onSettingsChanged()
        fragment.dismissAndRefresh()
    }

    /**
     * ボタン押下時の処理
     */
    private fun onCloseClick(fragment: QualitySheetFragment, view: View) {
        // Closes the sheet without saving anything or calling onSettingsChanged.
        fragment.dismissAndRefresh()
    }

    /**
     * シートを閉じ、フラグに応じて
     * Activity側の表示を切り替えるためのヘルプメソッド
     */
    private fun dismissAndRefresh() {
        this.dismiss()
        // The menu is shown again only when closeWithFinish is set, and only if the host is a
        // BaseActivity.
        if (closeWithFinish) {
            val baseActivity = this.activity as? BaseActivity
            baseActivity?.showBottomSheetMenu()
        }
    }
}
