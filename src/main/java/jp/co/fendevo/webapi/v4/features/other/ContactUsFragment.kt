/*
 * Shows a contact screen that logs an analytics event when opened and, when the button is tapped,
 * opens an email to the contact address prefilled with the device's Android release, device name
 * and app version.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.getDeviceName
import jp.co.fendevo.webapi.v4.core.extension.sendEmail
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import app.ui.BaseFragment

class ContactUsFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_contact_us

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.setting_contact_title)
        sendNamedEvent("contact", "問い合わせページ")
        findFragmentChildView(R.id.btn_submit_contact)?.setOnClickListener {
            // The body is built at tap time, and the three values fill the placeholders of the
            // contact_info_format string in the order release, device, version.
            val deviceSpec = String.format(
                getString(R.string.contact_info_format),
                Build.VERSION.RELEASE, // Android バージョン
                getDeviceName(), // 端末
                "4.8.11" // アプリ内バージョン
            )
            activityContext.sendEmail(
                getString(R.string.recipient_contact_address),
                getString(R.string.contact_subject),
                deviceSpec
            )
        }
    }

}
