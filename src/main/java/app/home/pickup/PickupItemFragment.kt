/*
 * Renders one page of the home pickup carousel and handles taps on it. The page reads its entry
 * from the parent TopFragment's view model list, using the index stored in its arguments.
 * onViewCreated sets the badges from paidFlag and the login state, loads the image, and fills or
 * hides the text rows according to categoryType, then calls bindClickListener. A tap first logs an
 * analytics event through trackPickupTap, then opens a program, a navigation destination or an
 * episode depending on categoryType. If the list has no entry at that index, the views keep their
 * layout state and a tap only logs.
 */
package app.home.pickup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.formatArticleBroadcast
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.logReadingsEvent
import jp.co.fendevo.webapi.v4.core.extension.setGone
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.model.PickupDetailEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import jp.co.fendevo.webapi.v4.features.top.TopFragment

class PickupItemFragment : Fragment(R.layout.fragment_top_pickup) {

    companion object {
        /**
         * Only the position is stored, so the entry is looked up again from the parent's view
         * model each time the view is created, and the page shows whatever the list holds at that
         * moment.
         */
        fun newInstance(position: Int): Fragment {
            return PickupItemFragment().apply {
                arguments = Bundle().apply { putInt("ARG_POSITION", position) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            val position = it.getInt("ARG_POSITION")
            // The cast requires this fragment to be a child of TopFragment; under any other parent
            // it throws ClassCastException.
            val topFragment = (requireParentFragment() as TopFragment)
            val pickupData = topFragment.viewModel.pickupList.value

            // getOrNull turns an out-of-range position or a null list into null, and every step
            // below tolerates that through safe calls.
            val pickupDetail = pickupData?.getOrNull(position)

            // With paidFlag "1", the member badge shows only to logged-out users. With "2", the
            // premium badge shows to anyone who is not both logged in and a member, and the
            // premium content layout is always removed. Any other value leaves both badges as the
            // layout defines them.
            if (pickupDetail?.detailData?.paidFlag == "1") {
                findFragmentChildView(R.id.pickup_item_member_badge)?.setVisibleOrGone(!isLoggedIn())
            } else if (pickupDetail?.detailData?.paidFlag == "2") {
                findFragmentChildView(R.id.pickup_item_premium_badge)?.setVisibleOrGone(!isLoggedIn() || !isMemberShip())
                findFragmentChildView(R.id.premium_content_layout)?.setGone()
            }

            val categoryType = pickupDetail?.categoryType
            val imgView = findFragmentView<ImageView?>(R.id.pickup_item_image)
            imgView?.let {
                // READING images keep their proportions inside the view; every other category is
                // stretched to fill it.
                it.scaleType =
                    if (categoryType == "READING") ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.FIT_XY
                // VIDEO and READING images load through loadCasterImage; all other categories,
                // including a null entry, load through loadProgramImage.
                if (pickupDetail?.categoryType == "VIDEO" || pickupDetail?.categoryType == "READING")
                    imgView.loadCasterImage(pickupDetail.categoryImg)
                else
                    imgView.loadProgramImage(pickupDetail?.categoryImg)
            }
            findFragmentView<TextView?>(R.id.pickup_item_title)?.text =
                pickupDetail?.categoryTitle

            // For VIDEO, the time row shows playTime through formatSeconds, falling back to 0 when
            // it is absent, and the subtitle shows the broadcast date.
            if (categoryType == "VIDEO") {
                findFragmentChildView(R.id.pickup_item_secondary_text)?.setGone()
                findFragmentChildView(R.id.item_info_layout)?.setGone()
                findFragmentChildView(R.id.pickup_item_secondary_text)?.setGone()
                findFragmentChildView(R.id.pickup_item_icon)?.hide()
                findFragmentView<TextView?>(R.id.pickup_item_secondary_text)?.text =
                    pickupDetail?.detailData?.getSecondaryText()
                findFragmentView<TextView?>(R.id.pickup_time)?.text =
                    formatSeconds(pickupDetail?.detailData?.playTime ?: 0)
                findFragmentView<TextView?>(R.id.pickup_youtube_sub_title)?.text =
                    pickupDetail?.detailData?.getBroadcastDateFormat()
            } else if (categoryType == "READING") {
                // For READING, the subtitle is built from detailReading and stays null when there
                // is none. The time and secondary text use hide, not setGone.
                findFragmentChildView(R.id.item_info_layout)?.setGone()
                findFragmentChildView(R.id.pickup_item_icon)?.setGone()
                findFragmentView<TextView?>(R.id.pickup_youtube_sub_title)?.text =
                    pickupDetail?.detailReading?.let { formatArticleBroadcast(it) }
                findFragmentView<TextView?>(R.id.pickup_time)?.hide()
                findFragmentChildView(R.id.pickup_item_secondary_text)?.hide()
            } else {
                // Any other category, or a null entry, hides the secondary text, the info layout
                // and the icon.
                findFragmentChildView(R.id.pickup_item_secondary_text)?.hide()
                findFragmentChildView(R.id.item_info_layout)?.hide()
                findFragmentChildView(R.id.pickup_item_icon)?.hide()
            }

            // The listener is bound even when pickupDetail is null; a tap then only logs and
            // matches no branch.
            bindClickListener(pickupDetail, position)
        }
    }

    private fun bindClickListener(
        pickupDetail: PickupDetailEntity?,
        position: Int?
    ) {
        // Logging runs before the when, so each tap is recorded, including taps on unknown
        // categories.
        findFragmentChildView(R.id.pickup_item)?.setOnSafeClick {
            trackPickupTap(pickupDetail, position)
            // Navigate according to the kind of content the pickup points to
            when (pickupDetail?.categoryType) {
                "PROGRAM" -> {
                    // PROGRAM, SERIAL, CASTER and SPECIAL require a numeric categoryCode, because
                    // toInt throws otherwise. EVENT and READING pass the code as a string. PROGRAM
                    // and VIDEO also require the host activity to be a TopListActivity.
                    if (context != null) {
                        (activity as TopListActivity).openProgram(
                            pickupDetail.categoryCode.toInt(),
                            pickupDetail.categoryTitle
                        )
                    }
                }

                "SERIAL" ->
                    it.findNavController().navigate(
                        R.id.serial_detail_screen,
                        bundleOf("SERIAL_ID_DATA" to pickupDetail.categoryCode.toInt())
                    )

                "CASTER" ->
                    it.findNavController().navigate(
                        R.id.caster_screen,
                        bundleOf("CASTER_ID_DATA" to pickupDetail.categoryCode.toInt())
                    )

                "EVENT" ->
                    it.findNavController().navigate(
                        R.id.event_screen,
                        bundleOf(
                            "EVENT_ID_DATA" to pickupDetail.categoryCode,
                            "EVENT_TITLE_DATA" to pickupDetail.categoryTitle
                        )
                    )

                "VIDEO" -> {
                    val activity = (this.activity as TopListActivity)
                    // VIDEO requires detailData, because the !! throws otherwise. When
                    // isNewEpisode reports true for the bound episode, the current episode is
                    // closed and then cleared before playEpisode starts the new one.
                    if (activity.getAndroidApplication().isNewEpisode(EpisodeView().bindEpisodeDetail(pickupDetail.detailData!!))) {
                        activity.closeCurrentEpisode()
                        activity.clearCurrentEpisode()
                    }
                    activity.playEpisode(EpisodeView().bindEpisodeDetail(pickupDetail.detailData!!))
                }

                "SPECIAL" ->
                    it.findNavController().navigate(
                        R.id.extra_page_screen,
                        bundleOf(
                            "EXTRA_ID" to pickupDetail.categoryCode.toInt()
                        )
                    )

                "READING" -> {
                    // READING passes categoryCode as the URL argument, together with the title.
                    it.findNavController().navigate(
                        R.id.book_detail_screen,
                        bundleOf(
                            "EXTRA_TITLE" to pickupDetail.categoryTitle,
                            "EXTRA_URL" to pickupDetail.categoryCode
                        )
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * For PROGRAM, the logged title and id come from the category fields. toIntOrNull maps a code
     * of "42" to 42 and "abc" to null instead of throwing. Other types use detailData's program
     * fields, and the type is lowercased, so "VIDEO" logs as "video".
     */
    private fun trackPickupTap(
        it: PickupDetailEntity?,
        position: Int?
    ) {
        val (programTitle, programId) = when {
            it?.categoryType == "PROGRAM" -> it.categoryTitle to it.categoryCode.toIntOrNull()
            else -> it?.detailData?.programName to it?.detailData?.programId
        }
        logReadingsEvent(
            "tap_home_pickup",
            it?.categoryType?.lowercase(),
            it?.detailData?.episodeId,
            it?.detailData?.episodeName,
            programId,
            programTitle,
            it?.detailReading?.id,
            it?.detailReading?.title,
            position
        )
    }
}
