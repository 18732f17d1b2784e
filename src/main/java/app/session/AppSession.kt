package app.session

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import javax.inject.Inject
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import jp.co.fendevo.webapi.v4.features.login.LoginActivity

/**
 * The navigator: the screens reach login, registration, the player, web pages and the main screen through it.
 */
class AppSession @Inject constructor() {

    /** Plays the episode in the main screen's player; from another screen, the main screen opens first. */
    fun playEpisode(context: Context, episode: EpisodeView, startExpanded: Boolean = true) {
        if (context is TopListActivity) {
            context.playEpisode(episode, startExpanded = startExpanded)
        } else {
            context.startActivity(deepLink(context, "episode_id=${episode.id}"))
        }
    }

    /** LoginActivity's type 1 opens the login form. */
    fun toLogin(context: Context) {
        context.startActivity(LoginActivity.createIntent(context, 1))
    }

    /** LoginActivity's type 2 opens the registration screen. */
    fun toRegister(context: Context) {
        context.startActivity(LoginActivity.createIntent(context, 2))
    }

    /** Opens the page in the app's web view (the main screen's webPageFragment). */
    fun sendLink(context: Context, title: String?, url: String) {
        val args = bundleOf("EXTRA_TITLE" to title, "EXTRA_URL" to url)
        if (context is TopListActivity) {
            context.navController.navigate(R.id.webPageFragment, args)
        } else {
            context.startActivity(deepLink(context, "web=" + Uri.encode(url)))
        }
    }

    /** The main screen, as a new task: what login and registration end on. */
    fun showMain(context: Context) {
        context.startActivity(
            Intent(context, TopListActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /** A deep link the main screen routes (IntentRouterKt.routeIntent). */
    private fun deepLink(context: Context, query: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://open?$query"), context, TopListActivity::class.java)

    /** Loads the current screen again after an error. */
    fun retry(context: Context) {
        (context as? Activity)?.recreate()
    }
}
