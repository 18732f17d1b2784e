/*
 * Shows one pickup entry as a pager page and routes a tap on it to the matching screen.
 * newInstance packs the entry and its position into the arguments. onViewCreated reads them back
 * and sets the overlays, image and title, plus timing text for videos only, then wires the
 * category row. A tap first logs an analytics event with the position. It then dispatches on
 * categoryType to a navigation destination, or to TopListActivity methods for videos and programs.
 */
package app.pickup

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.logReadingsEvent
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.model.PickupDetailEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class PickupFragment : Fragment(R.layout.fragment_premium_pickup) {
    companion object {
        /**
         * Stores only the entry at position, not the whole list. An index outside the list throws
         * here, and a null entry is stored as null and later fails the !! in onViewCreated.
         */
        fun newInstance(position: Int, pickupList: List<PickupDetailEntity?>): Fragment {
            val fragment = PickupFragment()
            fragment.arguments = Bundle().apply {
                putInt("ARG_POSITION", position)
                putParcelable("ARG_PICKUP", pickupList[position])
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // API 33 and up use the typed getParcelable overload and older releases use the deprecated
        // one; the trailing !! throws if there are no arguments or no entry under ARG_PICKUP.
        val pickup = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("ARG_PICKUP", PickupDetailEntity::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<PickupDetailEntity>("ARG_PICKUP")
        }!!

        // With paidFlag "1" the free overlay gets true when the user is logged out; with "2" the
        // premium overlay gets true when logged out or not a member. Any other value, or a null
        // detailData, leaves both overlays as laid out.
        if(pickup.detailData?.paidFlag == "1") {
            view.findViewById<View?>(R.id.viewAlphaFree)?.apply {
                setVisibleOrGone(!isLoggedIn())
            }
        } else if(pickup.detailData?.paidFlag == "2") {
            view.findViewById<View?>(R.id.viewAlphaPremium)?.apply {
                setVisibleOrGone(!isLoggedIn() || !isMemberShip())
            }
            view.findViewById<View?>(R.id.imagePremiumFeatures)?.apply {
                setInvisibleIf()
            }
        }

        view.findViewById<ImageView?>(R.id.imagePickup)?.apply {
            // Videos and readings load their picture through the caster loader; every other
            // category type, unknown ones included, uses the program loader.
            if (pickup.categoryType == "VIDEO" || pickup.categoryType == "READING") {
                loadCasterImage(pickup.categoryImg)
            } else {
                loadProgramImage(pickup.categoryImg)
            }

        }

        view.findViewById<TextView?>(R.id.textTitle)?.apply {
            text = pickup.categoryTitle
        }
        // Only videos fill the timing texts; for other types the date line and info button are
        // hidden, while textTotalTime and textPlayDate keep their layout text.
        if (pickup.categoryType == "VIDEO") {
            view.findViewById<View?>(R.id.textDateInfo)?.apply {
                setInvisibleIf(false)//visible
            }
            view.findViewById<View?>(R.id.imageBtnInforDialog)?.apply {
                setInvisibleIf(false)//visible
            }
            view.findViewById<TextView?>(R.id.textDateInfo)?.apply {
                text = pickup.detailData?.getSecondaryText(false)
            }
            view.findViewById<TextView?>(R.id.textTotalTime)?.apply {
                // A missing detailData or playTime shows as 0 seconds.
                text = this@PickupFragment.formatSeconds( pickup.detailData?.playTime?:0)
            }
            view.findViewById<TextView?>(R.id.textPlayDate)?.apply {
                text = pickup.detailData?.getBroadcastDateFormat()
            }
        } else {
            view.findViewById<View?>(R.id.textDateInfo)?.hide()
            view.findViewById<View?>(R.id.imageBtnInforDialog)?.hide()
        }

        setupCategoryClick(activity,pickup)

    }
    private fun setupCategoryClick(activity: FragmentActivity?, pickup: PickupDetailEntity) {
        view?.findViewById<View?>(R.id.linearCategory)?.apply {
            setOnSafeClick { view ->
                navigateToCategory(pickup, activity, view)
            }

        }
    }
    private fun navigateToCategory(entity: PickupDetailEntity, activity: FragmentActivity?, clickedView: View) {
        // Logged before dispatching, so the tap is recorded even for types with no branch below or
        // when navigation throws. The position is 0 if the key is absent and null only when there
        // are no arguments.
        trackPickupClick(entity,arguments?.getInt("ARG_POSITION"))
        // SERIAL, SPECIAL, PROGRAM and CASTER parse categoryCode with toInt, which throws
        // NumberFormatException on a non-numeric code, while EVENT passes the raw string with its
        // title. A null NavController skips navigation without error.
        when (entity.categoryType) {
            "SERIAL" -> {
                clickedView.findNavController()?.navigate(
                    R.id.serialDetailFragment,
                    bundleOf("SERIAL_ID_DATA" to entity.categoryCode.toInt())
                )
            }
            "SPECIAL" -> {
                clickedView.findNavController()?.navigate(
                    R.id.specialDetailFragment,
                    bundleOf("EXTRA_ID" to entity.categoryCode.toInt())
                )
            }
            "EVENT" -> {
                clickedView.findNavController()?.navigate(
                    R.id.eventDetailFragment,
                    bundleOf(
                        "EVENT_ID_DATA" to entity.categoryCode,
                        "EVENT_TITLE_DATA" to entity.categoryTitle
                    )
                )
            }
            "VIDEO" -> {
                // Needs the host to be TopListActivity; any other host, or a null activity, fails
                // this cast.
                val activityPlay = activity as TopListActivity
                val cacheDetailEntity = activityPlay.getAndroidApplication()
                // When the tapped episode differs from the cached one, the current episode is
                // closed and cleared before playEpisode starts the new one. A null detailData
                // throws at either !!.
                if(cacheDetailEntity.isNewEpisode(EpisodeView().bindEpisodeDetail(entity.detailData!!))){
                    activityPlay.closeCurrentEpisode()
                    activityPlay.clearCurrentEpisode()
                }
                activityPlay.playEpisode(EpisodeView().bindEpisodeDetail(entity.detailData!!))
            }
            "PROGRAM" -> {
                (activity as TopListActivity).openProgram(entity.categoryCode.toInt(), entity.categoryTitle)
            }
            "CASTER" -> {
                clickedView.findNavController()?.navigate(
                    R.id.castDetailFragment,
                    bundleOf("CASTER_ID_DATA" to entity.categoryCode.toInt())
                )
            }
        }
    }

    private fun trackPickupClick(
        pickup: PickupDetailEntity?,
        position: Int?
    ) {
        val (prgName, prgId) =
            if (pickup?.categoryType == "PROGRAM") {
                // For programs the name and id come from the pickup itself, and toIntOrNull logs a
                // null id for a non-numeric code instead of throwing as navigation does. Other
                // types take them from detailData.
                pickup.categoryTitle to pickup.categoryCode.toIntOrNull()
            } else {
                pickup?.detailData?.programName to pickup?.detailData?.programId
            }

        // contentType is the category type lowercased, e.g. "VIDEO" becomes "video"; every field
        // is null when pickup is null.
        logReadingsEvent(
            event = "tap_nmspremium_pickup",
            contentType = pickup?.categoryType?.lowercase(),
            episodeId = pickup?.detailData?.episodeId,
            episodeName = pickup?.detailData?.episodeName,
            programId = prgId,
            programName = prgName,
            readingsId = pickup?.detailReading?.id,
            readingsTitle = pickup?.detailReading?.title,
            letPosition = position
        )
    }
}
