/*
 * Shows the first pickup entry as an embedded YouTube player, with its date and episode title,
 * read from the parent TopFragment's view model. On view creation it extracts a video id from the
 * entry's URL, initializes the player manually with controls shown, and resets the activity's
 * pickup-playing flag. Once ready, the player loads the video from second 0. Each progress tick
 * goes to playVideo, which forwards to the activity only once until the flag is reset. The player
 * is released when the view is destroyed.
 */
package app.home.pickup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.extractVideoId
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.top.TopFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

class VideoPlayerFragment : Fragment(R.layout.fragment_top_video) {
    override fun onDestroyView() {
        // Releasing the player while its view still exists frees its web view.
        findFragmentView<YouTubePlayerView?>(R.id.myYoutubePlayer)?.release()
        super.onDestroyView()
    }

    /**
     * The activity flag works as a one-shot latch. The first tick after initialization sets it and
     * passes the current second, for example 3.2f, to playPickupVideo; later ticks find it set and
     * do nothing. Nothing happens while the fragment has no context.
     */
    private fun playVideo(
        videoId: String,
        currentSecond: Float
    ) {
        context?.let {
            val activity = (this.activity as TopListActivity)
            if (!activity.isPickupVideoPlaying()) {
                activity.setPickupVideoPlaying(true)
                activity.playPickupVideo(it, videoId, currentSecond)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val topFragment = (requireParentFragment() as TopFragment)
        val pickupData = topFragment.viewModel.pickupList.value
        if (pickupData != null) {
            // Only index 0 is shown, whatever the pager position.
            val pickupDetail = pickupData.getOrNull(0)
            if (pickupDetail != null) {
                findFragmentView<TextView?>(R.id.youtube_date)?.text =
                    pickupDetail.detailData?.getBroadcastDateFormat(true)
                findFragmentView<TextView?>(R.id.pickup_item_title)?.text =
                    pickupDetail.detailData?.episodeName

                // videoId is null when the URL is missing. The player still initializes but never
                // loads a video, and ticks are not forwarded.
                val videoId = pickupData[0].detailData?.url?.let { extractVideoId(it) }
                val youTubePlayerListener = object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        videoId?.let { youTubePlayer.loadVideo(it, 0f) }
                    }

                    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                        if (videoId != null) {
                            playVideo(videoId, second)
                        }
                    }
                }
                // controls(1) shows the player's own controls.
                val options = IFramePlayerOptions.Builder().controls(1).build()
                try {
                    val youtubePlayer =
                        findFragmentView<YouTubePlayerView?>(R.id.myYoutubePlayer)
                    // Automatic initialization is switched off before the explicit initialize
                    // call. An IllegalStateException from this setup is logged under
                    // "PickupYoutubeItem" and leaves the playing flag unchanged.
                    youtubePlayer?.enableAutomaticInitialization = false
                    findFragmentView<YouTubePlayerView?>(R.id.myYoutubePlayer)?.initialize(
                        youTubePlayerListener,
                        options
                    )
                    (activity as TopListActivity).setPickupVideoPlaying(false)
                } catch (e: IllegalStateException) {
                    logErrorMessage(this, "PickupYoutubeItem", e)
                }
            }
        }
    }
}
