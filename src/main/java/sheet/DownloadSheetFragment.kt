/*
 * Bottom sheet that offers to stop one episode's download. newInstance packs the episode id and a
 * flag into the arguments, and onCreateView reads them back and wires the stop and close options.
 * Stopping removes the download through the app's download tracker unless it has already
 * completed, and logs analytics for it. Both options then dismiss the sheet and, when the flag is
 * set, ask the hosting BaseActivity to show its bottom sheet menu again.
 */
package sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.getQualityLabel
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.sendEpisodeEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import app.ui.BaseActivity

/**
 * ダウンロード停止用のシート
 */
open class DownloadSheetFragment : BottomSheetBase() {

    /**
     * When true, closing this sheet reopens the activity's bottom sheet menu; the value comes from
     * the is_bottom_sheet argument.
     */
    private var isBottomSheet : Boolean = false
    /**
     * The episode whose download is stopped; it stays 0 if no arguments were set.
     */
    private var episodeId: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_download_sheet, container, false)
        arguments?.let { bundle ->
            isBottomSheet = bundle.getBoolean("is_bottom_sheet")
            episodeId = bundle.getInt("episode_id")
        }
        // 第一オプション
        val optionStop = view.findChildView<View>(R.id.clStopDownload)
        optionStop?.setOnSafeClick {
            onStopClick(this, it)
        }

        // 第二オプション
        val optionCancel = view.findChildView<View>(R.id.btnCloseOptionDialog)
        optionCancel?.setOnSafeClick {
            onCancelClick(this, it)
        }
        return view;
    }

    /**
     * ダウンロードJob停止時の処理
     */
    private fun onStopClick(fragment: DownloadSheetFragment, it: View) {
        fragment.stopDownload()
        fragment.closeAndRefresh()
    }



    /**
     * 現在ダウンロードジョブの停止処理
     * ダウンロードが完成している場合は無視する
     */
    private fun stopDownload() {
        val activity = (this.activity as BaseActivity)
        val downloadTracker = activity.getAndroidApplication().downloadUtil.getDownloadTracker()
        // Completed downloads are left untouched, so no analytics are sent for them either.
        if (!downloadTracker.isCompleted(episodeId)) {
            downloadTracker.removeDownload(episodeId)
            // ダウンロード中止アナリティクス
            var bundle = Bundle()
            bundle.putInt("episode_id", episodeId)
            bundle.putString("video_quality", bundle.getQualityLabel())
            this.logEventWithBundle("download_stop", bundle)
            this.sendEpisodeEvent(
                "video_download_stop",
                episodeId
            )
        }
    }

    /**
     * キャンセルボタン押下時の処理
     */
    private fun onCancelClick(fragment: DownloadSheetFragment, view: View) {
        fragment.closeAndRefresh()
    }

    /**
     * 閉じる際の表示を切り替えるためのヘルパーメソッド
     */
    private fun closeAndRefresh() {
        this.dismiss()
        // Dismiss runs first. The menu is then requested only when the sheet was opened from it,
        // and only if the host is a BaseActivity.
        if (isBottomSheet) {
            (this.activity as? BaseActivity)?.showBottomSheetMenu()
        }
    }

    /**
     * コンパニオンオブジェクト
     */
    companion object DownloadSheetFactory {
        /**
         * The values go into arguments rather than fields, so Android can restore them when it
         * recreates the fragment.
         */
        fun newInstance(isBottomSheet: Boolean, episodeId: Int) : DownloadSheetFragment {
            val downloadSheet = DownloadSheetFragment()
            val args = Bundle()
            args.putBoolean("is_bottom_sheet", isBottomSheet)
            args.putInt("episode_id", episodeId)
            downloadSheet.arguments = args
            return downloadSheet
        }
    }
}
