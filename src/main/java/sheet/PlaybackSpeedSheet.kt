/*
 * Bottom sheet that lists fixed playback speeds as radio items. onCreateView inflates one item per
 * speed into the group container and checks the one matching the speed read from playbackButton.
 * Each click logs the choice, passes it to speedChanged and dismisses the sheet.
 */
package sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.getChangeSpeed
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage

/**
 * 再生速度を設定する
 * ダイアログフラグメント
 * @param playbackButton : 再生オプション用のボタンView
 * @param speedChanged : 変更後速度のコールバック
 */
open class PlaybackSpeedSheet(
    private val playbackButton: ImageView?,
    private val speedChanged: (speed: Float) -> Unit
) : BottomSheetBase() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_playback_speed, container, false)
        // 速度オプション配列
        val options = listOf(1f, 1.25f, 1.5f, 1.75f, 2f)
        val ctx = view.findTypedView<LinearLayoutCompat>(R.id.ctxPlaybackSpeedGroup)
        if (ctx != null) {
            // 現在選択されている速度を取得する
            val selectedSpeed = playbackButton?.let { getChangeSpeed(it) }
            for ((i, option) in options.withIndex()) {
                // 再生速度設定
                val innerItem = inflater.inflate(R.layout.item_playback, ctx, false)

                val radioButton = innerItem.findTypedView<RadioButton>(R.id.rdPlaybackSpeed)
                if (radioButton != null) {
                    // Items at even indexes get two spaces between the speed and the label. For
                    // example, index 0 shows 1.0, then the spaces, then the label; index 1 shows
                    // 1.25 followed directly by the label.
                    val inner = (if (i % 2 == 0) {
                        "  "
                    } else ""
                            ) + radioButton.context.getString(R.string.speed)
                    // 選択中の再生速度と比較する
                    radioButton.text = "$option$inner"
                    radioButton.isChecked = selectedSpeed == option
                }
                // 押下時の処理
                innerItem.setOnClickListener {
                    // The listener is set on the whole inflated item, and it hands over the speed
                    // captured for that item.
                    onSpeedClick(innerItem, option, this, it)
                }
                // アイテムの追加
                ctx.addView(innerItem)
            }
        }
        return view
    }

    /**
     * 再生速度選択時の処理
     * @param view : 押下したアイテムView
     * @param option : 速度オプション
     */
    private fun onSpeedClick(view: View, option: Float, fragment: PlaybackSpeedSheet, clickView: View) {
        view.logInfoMessage("PlaybackSpeed: $option")
        // 変更したスピードをコールバックする
        fragment.speedChanged(option)
        fragment.dismiss()
    }


}
