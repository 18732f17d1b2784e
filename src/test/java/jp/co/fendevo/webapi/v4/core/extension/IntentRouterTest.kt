/*
 * Drives routeIntent with VIEW intents built from a link, and a Recorder that implements every
 * StringCallback method by appending "name:value". Each test then compares the recorded calls with
 * the single screen the link is expected to reach. The route helper also checks routeIntent's
 * returned flag: it must be true exactly when the intent carries data, even when the link falls to
 * onUnhandled.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntentRouterTest {

    /** Records each callback as "name:value". */
    private class Recorder : StringCallback {
        /**
         * The calls are kept in call order, so an extra or repeated callback would break the list
         * comparisons.
         */
        val calls = mutableListOf<String>()
        override fun onEpisode(id: String) { calls += "episode:$id" }
        override fun onLiveEpisode(id: String) { calls += "liveEpisode:$id" }
        override fun onLiveProgram(id: String) { calls += "liveProgram:$id" }
        override fun onWebView(url: String) { calls += "web:$url" }
        override fun onReadingId(id: String) { calls += "reading:$id" }
        override fun onProgramId(id: String) { calls += "program:$id" }
        override fun onSpecialId(id: String) { calls += "special:$id" }
        override fun onEventId(id: String) { calls += "event:$id" }
        override fun onSerializeId(id: String) { calls += "serialize:$id" }
        override fun onHttpUrl(url: String) { calls += "http:$url" }
        override fun onFeatureView() { calls += "featureView" }
        override fun onLoginView() { calls += "loginView" }
        override fun onSignupView() { calls += "signupView" }
        override fun onReadingView() { calls += "readingView" }
        override fun onSearchResult(url: String) { calls += "search:$url" }
        override fun onUnhandled() { calls += "unhandled" }
    }

    /**
     * A null link leaves the intent without data. The flag must then be false, and no callback may
     * run.
     */
    private fun route(link: String?): List<String> {
        val recorder = Recorder()
        val intent = Intent(Intent.ACTION_VIEW).apply { if (link != null) data = Uri.parse(link) }
        val handled = routeIntent(intent, recorder)
        assertEquals(link != null, handled)
        return recorder.calls
    }

    @Test
    fun queryKeysRouteToTheirScreen() {
        // Each query key picks its own callback. Note that live_program_id goes to onLiveEpisode
        // and live_program_list goes to onLiveProgram.
        assertEquals(listOf("episode:12"), route("bod-app://open?episode_id=12"))
        assertEquals(listOf("liveEpisode:3"), route("bod-app://open?live_program_id=3"))
        assertEquals(listOf("liveProgram:4"), route("bod-app://open?live_program_list=4"))
        assertEquals(listOf("serialize:9"), route("bod-app://open?serialize_id=9"))
        assertEquals(listOf("program:5"), route("bod-app://open?program_id=5"))
    }

    @Test
    fun postPathsAndViewsAndUrls() {
        // A post_<n> path segment is read as episode n, so this https link reaches onEpisode
        // rather than onHttpUrl.
        assertEquals(listOf("episode:77"), route("https://example.test/news/post_77/"))
        // view=login is routed under the show host as well as open.
        assertEquals(listOf("loginView"), route("bod-app://show?view=login"))
        assertEquals(listOf("featureView"), route("bod-app://open?view=feature"))
        val search = "bod-app://open?view=search_result&search_word=abc"
        // The search callback gets the whole link, not only the search_word value.
        assertEquals(listOf("search:$search"), route(search))
        // An https link with no known path goes to onHttpUrl with the full URL.
        assertEquals(listOf("http:https://example.test/page"), route("https://example.test/page"))
        // An unknown key still counts as handled but reaches only onUnhandled.
        assertEquals(listOf("unhandled"), route("bod-app://open?other=1"))
    }

    @Test
    fun intentWithoutDataIsNotHandled() {
        assertTrue(route(null).isEmpty())
    }
}
