/*
 * Shows a bottom sheet where the user picks a playback quality from the tracks of renderer 0 of a
 * DefaultTrackSelector. onCreateView inflates the layout and binds a TrackSelectionView to the
 * selector's mapped track info, passing the requested quality and live flag and this fragment as
 * the listener. When a row is clicked, onTrackSelected passes the chosen index to the callback and
 * then schedules the sheet's dismissal. The selector must already have mapped track info when the
 * view is created.
 */
package jp.co.fendevo.webapi.v4.core.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import jp.co.fendevo.webapi.v4.core.R
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.common.util.Assertions
import java.util.ArrayList

/**
 * A dialog to select video quality.
 */
class TrackSelectionDialogFragment(
    private val quality: Int,
    private val isLive: Boolean,
    private val trackSelector: DefaultTrackSelector,
    private val callback: (
        Int
    ) -> Unit,
) :

    BottomSheetDialogFragment(), TrackSelectionView.OnTrackSelectedListener{

    /**
     * onCreateView passes the fragment's own trackSelector as player, so both names refer to the
     * same selector.
     */
    private fun bindTrackSelection(
        dialogFragmentView: View,
        player: DefaultTrackSelector,
        quality: Int
    ) {
        val savedTrackSelector = trackSelector
        // Binding fails here if the selector has no mapped track info yet, that is, before any
        // tracks have been mapped.
        val mappedTrackInfo = Assertions.checkNotNull(savedTrackSelector.currentMappedTrackInfo)
        val newTrackSelector = savedTrackSelector.buildUponParameters()

        val trackGroupArray = mappedTrackInfo.getTrackGroups(0)
        player.buildUponParameters().clearSelectionOverride(0, trackGroupArray)
        newTrackSelector.clearSelectionOverride(0, trackGroupArray)


        val trackSelectionView = dialogFragmentView.findViewById<TrackSelectionView>(R.id.track_selection_view)

        trackSelectionView.setAllowMultipleOverrides(false)
        trackSelectionView.setAllowAdaptiveSelections(false)
        val overrides = ArrayList<DefaultTrackSelector.SelectionOverride>()
        // Only renderer 0 is used. The overrides list is empty and no comparator is given, so rows
        // keep group order. The disabled flag comes from the selector's current parameters.
        trackSelectionView.setTrackSelection(
            mappedTrackInfo,
            0,
            player.getParameters().getRendererDisabled(0),
            overrides,
            null,
            this,
            quality,
            isLive
        )
        // The title view is looked up as nullable, so a layout without it simply gets no title.
        val txtTitle = dialogFragmentView.findViewOrNull(R.id.txt_title) as TextView?
        txtTitle?.text = if (isLive) {
            getString(R.string.live_title_quality)
        } else {
            getString(R.string.screen_title_quality)
        }

        dialogFragmentView.findChildView(R.id.btn_back)?.also { view ->
            view.setOnSafeClick {
                dismiss()
            }
        }

    }

    override fun onTrackSelected(
        isDisabled: Boolean,
        overrides: List<DefaultTrackSelector.SelectionOverride>,
        selectedIndex: Int
    ) {
        // selectedIndex is the clicked row's track index within its group, for example 2 for the
        // third track. It is 4 when the auto row was clicked.
        callback(
            selectedIndex
        )
        val dismissLater: () -> Unit = { dismiss() }
        // The callback runs first. Dismissal is then scheduled through postDelayed2 with 500
        // instead of happening inside the click.
        dismissLater.postDelayed2(500)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dialogFragmentView = inflater.inflate(R.layout.fragment_track_layout, container, false)
        bindTrackSelection(dialogFragmentView,  trackSelector, quality)
        return dialogFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet).let {
            // The sheet opens fully expanded instead of at its collapsed peek height.
            BottomSheetBehavior.from(it as FrameLayout).state = BottomSheetBehavior.STATE_EXPANDED
        }

    }
}
