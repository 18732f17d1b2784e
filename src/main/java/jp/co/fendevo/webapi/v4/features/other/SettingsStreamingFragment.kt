/*
 * Binds three playback switches to stored preferences: Wi-Fi-only streaming, auto play on start,
 * and picture-in-picture. On every resume, bindSwitches loads each stored value into its switch
 * and attaches a listener that writes changes back. The picture-in-picture switch is also gated by
 * isPlaybackSupported.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.isAutoPlayWhenStart
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isPinpSetting
import jp.co.fendevo.webapi.v4.core.extension.isStreamingWifiOnly
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendStatusEvent
import jp.co.fendevo.webapi.v4.core.extension.setAutoPlayWhenStart
import jp.co.fendevo.webapi.v4.core.extension.setPinpSetting
import jp.co.fendevo.webapi.v4.core.extension.setStreamingWifiOnly
import jp.co.fendevo.webapi.v4.core.extension.supportsPictureInPicture
import jp.co.fendevo.webapi.v4.features.TopListActivity

class SettingsStreamingFragment : BaseFragment() {

    private fun bindSwitches() {
        (findFragmentView<SwitchCompat>(R.id.switch_wifi_streaming)!!).apply {
            isChecked = isStreamingWifiOnly()
            // Each toggle sends a status event, stores the value, then tells the host to react
            // only when it is a TopListActivity; in other hosts the change is just saved.
            setOnCheckedChangeListener { buttonView, isChecked ->
                sendStatusEvent(
                    "streaming_over_wifi_only",
                    isChecked
                )
                setStreamingWifiOnly(isChecked)

                val activity = activityContext
                if (activity is TopListActivity) activity.onStreamingSettingChanged()
            }
        }

        (findFragmentView<SwitchCompat>(R.id.switch_sound)!!).apply {
            isChecked = isAutoPlayWhenStart()
            setOnCheckedChangeListener { buttonView, isChecked ->
                setAutoPlayWhenStart(isChecked)
            }
        }

        (findFragmentView<SwitchCompat>(R.id.switch_pip)!!).apply {
            // Unsupported playback dims the switch to half opacity and blocks taps.
            alpha = if (isPlaybackSupported()) 1f else 0.5f 
            isClickable = isPlaybackSupported()
            // The previous listener is removed before isChecked is set, since bindSwitches runs on
            // each resume and a leftover listener would store and log this programmatic change.
            setOnCheckedChangeListener(null)
            // A stored on value shows as off while unsupported; logged out with the setting true
            // gives unchecked, and the stored value stays true.
            isChecked = isPinpSetting() && isPlaybackSupported()
            setOnCheckedChangeListener { buttonView, isChecked ->
                setPinpSetting(isChecked)
                logEvent(if (isChecked) "switch_pip_on" else "switch_pip_off")
            }
        }
    }

    /**
     * Both login and device picture-in-picture support are required, so either one missing
     * disables the switch.
     */
    private fun isPlaybackSupported() = isLoggedIn() && activityContext.supportsPictureInPicture()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSettingsStreaming(this)
    }

    override fun getLayoutResId() = R.layout.fragment_settings_streaming

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup toolbar settings
        val toolbar = findFragmentView<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, R.string.settings_play_video_property)
    }

    /**
     * Rebinding here lets the switches reflect values or login state that changed while another
     * screen was shown.
     */
    override fun onResume() {
        super.onResume()

        // reset data
        bindSwitches()

        // track event
        sendNamedEvent("play_video_settings", "\u52d5\u753b\u518d\u751f\u8a2d\u5b9a\u753b\u9762")
    }
}
