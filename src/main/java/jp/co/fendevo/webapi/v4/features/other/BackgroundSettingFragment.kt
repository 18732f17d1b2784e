/*
 * Shows a screen whose only action sends the user to the app's system settings page. Dependencies
 * are injected in onCreate before the view exists, and onViewCreated then clears the toolbar title
 * and wires the single button.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.openAppSettings
import app.ui.BaseFragment

class BackgroundSettingFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_background_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectBackgroundSetting(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty string leaves the toolbar with no title text on this screen.
        setToolbarTitle(findFragmentView<Toolbar>(R.id.toolbar), "")
        bindClickListener()
    }

    private fun bindClickListener() {
        findFragmentChildView(R.id.btn_go_to_settings)?.setOnClickListener {
            activityContext.openAppSettings()
        }
    }

}
