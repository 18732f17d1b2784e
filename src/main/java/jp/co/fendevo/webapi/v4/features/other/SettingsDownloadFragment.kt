/*
 * Lets the user turn automatic download bitrate on or off, shows a list of download quality
 * options while it is off, and restricts downloads to Wi-Fi. Each resume logs a screen event,
 * binds both switches to the stored preferences and shows or hides the option list to match.
 * Flipping the auto switch toggles the list and stores the value; flipping the Wi-Fi switch logs a
 * status event, stores the value and warns when Wi-Fi-only is now on but the device is not on
 * Wi-Fi.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.TextItem2
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isBitrateAutoDownload
import jp.co.fendevo.webapi.v4.core.extension.isWifiConnected
import jp.co.fendevo.webapi.v4.core.extension.isWifiOnly
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendStatusEvent
import jp.co.fendevo.webapi.v4.core.extension.setBitrateAutoDownload
import jp.co.fendevo.webapi.v4.core.extension.setWifiOnly
import jp.co.fendevo.webapi.v4.core.extension.show

class SettingsDownloadFragment : BaseFragment() {
    companion object
    private fun setupOptionList() {
        val itemAdapter = ItemAdapter<GenericItem>()
        val setTextItem = arrayListOf<TextItem2>()
        with(setTextItem) {
            clear()
            add(TextItem2(R.string.other_settings_dl_restriction_p2160, R.string.other_settings_dl_restriction_highest_tip, 0))
            add(TextItem2(R.string.other_settings_dl_restriction_p360, R.string.other_settings_dl_restriction_low_tip, 1))
            add(TextItem2(R.string.other_settings_dl_restriction_p720, R.string.other_settings_dl_restriction_standard_tip,2))
        }
        // set replaces any current items, and a new FastAdapter is attached on each call. Clicks
        // are left to TextItem2's own click hook rather than handled in this fragment.
        itemAdapter.set(setTextItem)
        findFragmentView<RecyclerView>(R.id.bitrate_list)?.let { recyclerView ->
            val fastAdapter = FastAdapter.with(itemAdapter)
            fastAdapter.addEventHook(TextItem2.TextItemClickHook())
            recyclerView.adapter = fastAdapter
        }
    }

    // region SettingsDownloadActions-SettingsDownloadFragment
    private fun bindDownloadSwitch() {
        // The !! requires sc_default_setting to exist in the layout. The stored value is applied
        // before the listener is attached, so the first bind does not write the value back.
        findFragmentView<SwitchCompat>(R.id.sc_default_setting)!!.let {
            it.isChecked = isBitrateAutoDownload()
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                onDownloadSwitchChanged(buttonView, isChecked)
            }
        }
    }

    private fun onDownloadSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        // The list is updated before the preference is saved: checking the switch hides the
        // options, and unchecking shows them and rebuilds the list.
        updateOptionsVisibility(isChecked)
        setBitrateAutoDownload(isChecked)
    }
    // endregion

    // region SettingsDownloadActions-SettingsDownloadFragment
    private fun bindWifiOnlySwitch() {
        findFragmentView<SwitchCompat>(R.id.sc_wlan)!!.let {
            it.isChecked = isWifiOnly()
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                onWifiOnlyChanged(buttonView, isChecked)
            }
        }
    }

    private fun onWifiOnlyChanged(button: CompoundButton, isChecked: Boolean) {
        // The event is logged before saving, and the alert check reads the stored value back
        // through isWifiOnly instead of using isChecked.
        sendStatusEvent("download_over_wifi_only", isChecked)
        setWifiOnly(isChecked)
        // Example: switching on while on mobile data stores true and shows the alert; switching
        // off never shows it.
        if (isWifiOnly() && !isWifiConnected(activityContext)) {
            showNoWifiAlert()
        }
    }
    // endregion

    /** Tells the user that downloads wait for Wi-Fi while the device is not on Wi-Fi. */
    private fun showNoWifiAlert() {
        AlertDialog.Builder(activityContext)
            .setMessage(R.string.other_settings_no_wifi_alert)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    private fun updateOptionsVisibility(isCheck: Boolean) {
        // true means automatic bitrate, so the manual options are hidden. false shows them and
        // rebuilds the list, so each resume with the switch off gets a fresh adapter.
        if (isCheck) {
            findFragmentChildView<View>(R.id.cl_download_setting)?.hide()
        } else {
            findFragmentChildView<View>(R.id.cl_download_setting)?.show()
            setupOptionList()
        }
    }

    // region SettingsDownloadLifeCycle-SettingsDownloadFragment
    override fun getLayoutResId() = R.layout.fragment_settings_download

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSettingsDownload(this)
    }

    override fun onResume() {
        super.onResume()
        sendNamedEvent("download_settings", name = "ダウンロード設定画面")
        // Both switches are rebound on each resume so they show the stored preferences. The list
        // visibility is then synced to the stored auto setting, whether or not a switch listener
        // fired.
        bindDownloadSwitch()
        bindWifiOnlySwitch()
        updateOptionsVisibility(isBitrateAutoDownload())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.main_bottom_nav_download)
    }
    // endregion
}
