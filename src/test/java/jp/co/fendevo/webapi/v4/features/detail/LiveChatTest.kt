package jp.co.fendevo.webapi.v4.features.detail

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.AppStatus
import app.ui.items.CommentItem
import com.mikepenz.fastadapter.FastAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository
import jp.co.fendevo.webapi.v4.features.TopListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.gson.JsonParser
import java.time.Duration

/** The live screen as TopListActivity opens it: the program's live episode, its chat's comments and posting. */
@RunWith(RobolectricTestRunner::class)
class LiveChatTest : StandInTest() {

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun comments(list: RecyclerView): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as FastAdapter<*>
        return (0 until adapter.itemCount).mapNotNull { (adapter.getItem(it) as? CommentItem)?.comment?.content }
    }

    /** Opens the live program as the Live tab does and its chat as its button does; answers the screen's view. */
    private fun openLiveChat(): View {
        val activity = Robolectric.buildActivity(TopListActivity::class.java).setup().get()
        activity.openLiveProgram("701", 7011)
        waitFor("the live screen") {
            activity.supportFragmentManager.findFragmentById(R.id.player_container) is LiveDetailsPremiumFragment
        }
        val screen = activity.supportFragmentManager.findFragmentById(R.id.player_container)!!.requireView()
        // The live episode's enable_chat shows the chat button; the chat name button stands in the chat, not yet shown.
        waitFor("the chat button") { screen.findViewById<View>(R.id.btn_open_chat).isShown }
        assertFalse(screen.findViewById<View>(R.id.btn_cancel_user_name).isShown)
        tap(screen.findViewById(R.id.btn_open_chat))
        assertTrue(screen.findViewById<View>(R.id.chat_panel).isShown)
        return screen
    }

    /** A finger's tap: down and up at the centre of what can be seen of the view. */
    private fun tap(view: View) {
        val seen = Rect()
        // Laid out as the clock moves on.
        repeat(100) { if (!view.getGlobalVisibleRect(seen) || seen.isEmpty) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue(view.getGlobalVisibleRect(seen) && !seen.isEmpty)
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0))
        // The click runs as posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun openingALiveProgramShowsItsTitleAndFirstPageOfComments() {
        val screen = openLiveChat()
        assertEquals("News Live", screen.findViewById<TextView>(R.id.program_id).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the comments") { comments(list).size >= 3 }
        assertEquals(
            listOf("The weather looks fine today", "Good afternoon from Osaka", "Welcome to the live chat"),
            comments(list).takeLast(3)
        )
        // The chat area shows the newest (layout passes run as the clock moves on).
        val newest = comments(list).first()
        repeat(100) { if (newest !in texts(list)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue(texts(list).contains(newest))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.height > 0) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun adminActionsPostedToTheStandInTakeEffectInTheChat() {
        val subscribed = server.adminSubscriptions()
        val screen = openLiveChat()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the admin subscription") { server.adminSubscriptions() > subscribed }
        // Another viewer's comment, which an admin pins and then deletes.
        val posted = JsonParser.parseString(post("chat/comment", "live_episode_id=801&content=Buy+now"))
        val id = posted.asJsonObject["data"].asJsonObject["pin_comment"].asJsonArray[0].asJsonObject["comment_id"].asString
        waitFor("the viewer's comment") { comments(list).firstOrNull() == "Buy now" }
        post("_control/admin-action", "live_episode_id=801&action=PIN_COMMENT&comment_id=$id")
        waitFor("the pinned comment") { screen.findViewById<TextView>(R.id.unText).text.toString() == "Buy now" }
        post("_control/admin-action", "live_episode_id=801&action=DELETE_COMMENT&comment_id=$id")
        waitFor("the deleted comment to go") { "Buy now" !in comments(list) }
        assertTrue(comments(list).contains("Good afternoon from Osaka"))
    }

    // Logged in, with the chat name the viewer registered: the posted comment arrives with that author, and its menu deletes it.
    @Test
    fun aPostedCommentArrivesThroughTheSubscriptionAndItsMenuDeletesIt() {
        AccountByTokenUseCase(AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository()))
            .result(CredentialsParam("user1", "pass1"))
        val subscribed = server.commentSubscriptions()
        val screen = openLiveChat()
        waitFor("the subscription") { server.commentSubscriptions() > subscribed }
        // The chat's Edit opens the name panel in the chat's place.
        screen.findViewById<View>(R.id.cancel_edit).performClick()
        assertTrue(screen.findViewById<View>(R.id.et_message).isShown)
        screen.findViewById<EditText>(R.id.et_message).setText("Taro")
        screen.findViewById<View>(R.id.btn_save_user_name).performClick()
        waitFor("the chat name") { screen.findViewById<TextView>(R.id.tvUserNameLive).text.toString() == "Taro" }
        // Left by its Chat name button and opened again, the chat keeps one subscription, so a comment arrives once.
        val open = server.commentSubscriptions()
        screen.findViewById<View>(R.id.btn_cancel_user_name).performClick()
        tap(screen.findViewById(R.id.btn_open_chat))
        repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(open, server.commentSubscriptions())
        screen.findViewById<EditText>(R.id.et_comment_live).setText("Hello from the test")
        screen.findViewById<View>(R.id.issendLive).performClick()
        assertEquals("", screen.findViewById<EditText>(R.id.et_comment_live).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the posted comment") { comments(list).firstOrNull() == "Hello from the test" }
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(1, comments(list).count { it == "Hello from the test" })
        assertEquals("Taro", ((list.adapter as FastAdapter<*>).getItem(0) as CommentItem).comment.user_info?.user_name)
        // One's own comment has a menu (its row is laid out as the clock moves on).
        repeat(100) { if (list.findViewHolderForAdapterPosition(0) == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.menuButton))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_comment))
        waitFor("the deleted comment to go") { "Hello from the test" !in comments(list) }
    }

    @Test
    fun anEmptyCommentIsRefused() {
        val screen = openLiveChat()
        val field = screen.findViewById<EditText>(R.id.et_comment_live)
        val send = screen.findViewById<View>(R.id.issendLive)
        field.setText("   ")
        assertFalse(send.isEnabled)
        field.setText("x".repeat(201))
        assertFalse(send.isEnabled)
        field.setText("ok")
        assertTrue(send.isEnabled)
        // Sent empty, nothing goes to the server (which would answer "content is empty" with an error dialog).
        field.setText("")
        send.performClick()
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
