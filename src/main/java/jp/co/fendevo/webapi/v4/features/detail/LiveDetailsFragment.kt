/*
 * Plays the host activity's episode and pages its chat comments into a reversed list. onCreate
 * must run first: it injects dependencies, builds the fragment-scoped view model and hooks its
 * failures. onViewCreated then wires the list, binds the player, starts the picture-in-picture
 * hint loop when the device supports it, and asks for page 1. requestChatPage reads each page in a
 * coroutine and keeps the server's cursor in nextToken between calls. It appends each page to
 * commentItems, while chatAdapter only holds the short-lived loading row.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.CommentItem
import app.ui.items.LoadingItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.queryListChat
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.supportsPictureInPicture
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import jp.co.fendevo.webapi.v4.features.program.ProgramListViewModel
import kotlinx.coroutines.launch

/**
 * Live player of a free live program: the non-premium twin of LiveDetailsPremiumFragment. It plays
 * the activity's current episode and lists its chat comments page by page, newest at the bottom.
 */
class LiveDetailsFragment : BaseFragment() {

    private lateinit var viewModelLive: ProgramListViewModel
    val topListActivity: TopListActivity by lazy { activityContext as TopListActivity }
    val playerView: PlayerView? get() = view?.findViewById<PlayerView>(R.id.player_view)
    /**
     * Read lazily from the activity on first use, so the player and every page request use the
     * same episode.
     */
    private val episode: EpisodeView by lazy { topListActivity.episodeView }

    // Cursor of the comment list; while it is null no further page is read.
    private var nextToken: String? = ""
    /**
     * Holds the loaded comments. chatAdapter comes after it in the FastAdapter and holds only the
     * loading row, which the reversed layout therefore draws above the comments.
     */
    private val commentItems = ItemAdapter<IItem<*>>()
    private val chatAdapter = ItemAdapter.items<IItem<*>>()
    private val scrollListener by lazy { ChatPagingListener(this, chatAdapter) }

    override fun getLayoutResId(): Int = R.layout.fragment_live_episode_premium

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectLiveDetails(this)
        viewModelLive = ViewModelProvider(this, viewModelFactory).get(ProgramListViewModel::class.java)
        observeFailure(viewModelLive.failureEvent, LiveFailureHandler(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<RecyclerView>(R.id.recyclerView)?.let { list ->
            list.adapter = FastAdapter.with(listOf(commentItems, chatAdapter))
            // reverseLayout with stackFromEnd puts index 0, the newest comment, at the bottom.
            val layoutManager = LinearLayoutManager(activityContext, RecyclerView.VERTICAL, false)
            layoutManager.reverseLayout = true
            layoutManager.stackFromEnd = true
            list.layoutManager = layoutManager
            list.addOnScrollListener(scrollListener)
            list.addOnScrollListener(FirstItemScrollListener(layoutManager, this))
        }
        findFragmentView<View>(R.id.buttonScrollToTop)?.setOnClickListener {
            // Position 0 is the newest comment, which the reversed layout draws at the bottom, so
            // this scrolls down to it.
            findFragmentView<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
        playerView?.player = getAndroidApplication().getPlayer(episode)
        if (activityContext.supportsPictureInPicture()) {
            lifecycleScope.launch {
                // The block restarts each time the fragment returns to STARTED and is cancelled
                // when it stops.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    loadLivePipHint(this@LiveDetailsFragment)
                }
            }
        }
        requestChatPage(1)
    }

    fun requestChatPage(page: Int) {
        // The log runs before the null check, so a call after the last page still leaves a log
        // entry.
        logInfoMessage("requestChat", "page", page, nextToken.toString())
        if (nextToken == null) return
        chatAdapter.add(LoadingItem())
        lifecycleScope.launch {
            // nextToken starts non-null, so page 1 is always requested; later calls pass the
            // cursor from the previous response.
            val comments = queryListChat(episode.id, nextToken)
            val items = ArrayList<IItem<*>>()
            // A missing response sets the cursor to null, which stops further paging.
            nextToken = comments?.getCommentsByLiveID?.nextToken
            comments?.getCommentsByLiveID?.comments?.forEach {
                if (it != null) {
                    items.add(CommentItem(it) { })
                }
            }
            // Removes the loading row added at the start of this call. Comments go to
            // commentItems, so each older page lands after the ones already shown, which puts it
            // higher up on screen.
            chatAdapter.clear()
            commentItems.add(items)
            if (page == 1) {
                // Only the first page jumps to the newest comment; later pages do not scroll the
                // list.
                findFragmentView<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
            }
        }
    }

    fun onLoadError(failure: Failure?) {
        hideProgress()
        failure.showErrorDialog(this)
    }
}
