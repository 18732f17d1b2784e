/*
 * Hosts the login navigation graph and jumps straight to the login form or the registration
 * screen. The jump depends on the integer type that createIntent stores under TYPE_LOGIN;
 * LoginFragment, the start screen, asks for the jump.
 */
package jp.co.fendevo.webapi.v4.features.login

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import app.ui.BaseActivity

class LoginActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, type: Int): Intent = Intent(context, LoginActivity::class.java).apply {
            putExtra("TYPE_LOGIN", type)
        }
    }

    private var loginType: Int = 0

    override fun getLayoutResId(): Int = R.layout.activity_login

    /**
     * Called from LoginFragment.onViewCreated. The intent must carry extras or the !! throws, and
     * any type other than 1 or 2 leaves the start screen showing.
     */
    fun routeByLoginType() {
        val extras = intent.extras
        loginType = extras?.getInt("TYPE_LOGIN")!!
        // 1 opens the login form, 2 opens the registration screen
        when (loginType) {
            1 -> {
                val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                // The type is forwarded as TYPE_LOGIN_BACK so that LoginFormFragment finishes the
                // whole activity on back instead of navigating up.
                host.navController.navigate(
                    R.id.action_login_to_login_form,
                    bundleOf("TYPE_LOGIN_BACK" to loginType)
                )
            }
            2 -> {
                logEvent("sign_up")
                val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                host.navController.navigate(
                    R.id.action_login_to_register,
                    bundleOf("TYPE_REGISTER_BACK" to loginType)
                )
            }
        }
    }
}
