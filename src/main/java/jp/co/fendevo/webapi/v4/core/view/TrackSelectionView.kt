package jp.co.fendevo.webapi.v4.core.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import androidx.media3.common.C
import androidx.media3.common.Format
import jp.co.fendevo.webapi.v4.core.R
import jp.co.fendevo.webapi.v4.core.extension.getQualityPlay
import jp.co.fendevo.webapi.v4.core.extension.getQualityPlayLive
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.ui.DefaultTrackNameProvider
import androidx.media3.ui.TrackNameProvider
import androidx.media3.common.util.Assertions
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap

/**
 * View for video, audio and text track selection.
 */
class TrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * A listener for changes to the selected tracks.
     */
    interface OnTrackSelectedListener {
        /**
         * Called when the selected tracks changed.
         *
         * @param isDisabled    Whether the renderer should be disabled.
         * @param overrides     List of selected track selection overrides for the renderer.
         * @param selectedIndex The selected index of these overrides.
         */
        fun onTrackSelected(
            isDisabled: Boolean,
            overrides: List<DefaultTrackSelector.SelectionOverride>,
            selectedIndex: Int
        )
    }

    private val selectableBackgroundResId: Int
    private val inflater: LayoutInflater
    private val defaultTrackView: CheckedTextView
    private val trackNameProvider: TrackNameProvider
    private val clickListener: TrackClickListener

    private var trackGroups: TrackGroupArray = TrackGroupArray.EMPTY
    private lateinit var trackViews: ArrayList<ArrayList<CheckedTextView>>
    private var mappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = null
    private var rendererIndex = 0
    private var isDisabled = false
    private var trackFormatComparator: Comparator<TrackInfo>? = null
    private var listener: OnTrackSelectedListener? = null
    /**
     * 4 is the "no fixed quality" value: the auto row counts as checked only while selectedIndex
     * or forcedIndex is 4, and resetSelection puts selectedIndex back to 4.
     */
    private var selectedIndex = 4
    private var forcedIndex = 4
    private var requestedQuality = 4


    private val overrides = HashMap<Int, DefaultTrackSelector.SelectionOverride>()
    private var allowAdaptiveSelections = false
    private var allowMultipleOverrides = false
    private var isLive = false

    /**
     * Read on each access, so it follows isLive. setTrackSelection assigns isLive before
     * rebuildViews, so the first rebuild uses the right source.
     */
    private val quality: Int
        get() = if (isLive) getQualityPlayLive() else getQualityPlay()

    init {
        orientation = VERTICAL
        // The parent does not save or restore this view's state. The rows are built only from what
        // setTrackSelection passes in.
        isSaveFromParentEnabled = false
        // Resolves the theme's selectableItemBackground once. The id falls back to 0 when the
        // theme lacks it, and the TypedArray is recycled right after.
        val attributeArray: TypedArray = context.theme
            .obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        selectableBackgroundResId = attributeArray.getResourceId(0, 0)
        attributeArray.recycle()
        inflater = LayoutInflater.from(context)
        clickListener = TrackClickListener()
        trackNameProvider = DefaultTrackNameProvider(resources)
        // The label is added before the auto row, so these two always lead the child list.
        addView(
            inflater.inflate(R.layout.view_label, this, false)
        )
        defaultTrackView = inflater
            .inflate(R.layout.view_checktextview, this, false) as CheckedTextView
        defaultTrackView.setBackgroundResource(selectableBackgroundResId)
        defaultTrackView.setText(R.string.exo_track_selection_auto)
        defaultTrackView.isEnabled = false
        defaultTrackView.isFocusable = true
        defaultTrackView.setOnClickListener(clickListener)
        addView(defaultTrackView)
    }

    /**
     * Shows a track selection view.
     *
     * @param mappedTrackInfo    Mapped track information.
     * @param rendererIndex      The index of the renderer to which this view should be attached.
     * @param isDisabled         Whether the renderer should be initially shown as disabled.
     * @param overrides          List of initial overrides for this renderer.
     * @param trackFormatComparator An optional [Comparator] to sort the rendered tracks.
     * @param listener           An optional listener for track selection updates.
     * @param quality            Quality apply for this view
     * @param isLive             This view is display with live content or VOD
     */
    fun setTrackSelection(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo?,
        rendererIndex: Int,
        isDisabled: Boolean,
        overrides: List<DefaultTrackSelector.SelectionOverride>,
        trackFormatComparator: Comparator<Format>?,
        listener: OnTrackSelectedListener?,
        quality: Int,
        isLive: Boolean
    ) {
        this.mappedTrackInfo = mappedTrackInfo
        this.rendererIndex = rendererIndex
        this.isDisabled = isDisabled
        this.isLive = isLive
        // Wraps the Format comparator so rows sort by their format while keeping group and track
        // indices in the tag.
        this.trackFormatComparator = trackFormatComparator?.let { comparator ->
            Comparator<TrackInfo> { o1, o2 -> comparator.compare(o1?.format, o2?.format) }
        }
        this.listener = listener
        this.requestedQuality = quality
        val overrideCount = if (allowMultipleOverrides) overrides.size else Math.min(overrides.size, 1)
        for (i in 0 until overrideCount) {
            val override: DefaultTrackSelector.SelectionOverride = overrides[i]
        }

        // Runs after every field above is assigned, because rebuildViews and the quality getter
        // read them.
        rebuildViews()
    }

    /**
     * Returns the list of track selection overrides for the renderer.
     *
     * @return The list of overrides.
     */
    fun getOverrides(): List<DefaultTrackSelector.SelectionOverride> {
        val result = ArrayList<DefaultTrackSelector.SelectionOverride>(overrides.size)
        for (i in 0 until overrides.size) {
            val override: DefaultTrackSelector.SelectionOverride? = overrides[i]
        }
        return result
    }

    /**
     * Sets whether adaptive selections (consisting of multiple tracks) can be made using the view.
     * The default value is false.
     *
     * @param allowAdaptiveSelections Whether adaptive selections can be made.
     */
    fun setAllowAdaptiveSelections(allowAdaptiveSelections: Boolean) {
        // Rebuilds only when the value actually changes.
        if (this.allowAdaptiveSelections != allowAdaptiveSelections) {
            this.allowAdaptiveSelections = allowAdaptiveSelections
            rebuildViews()
        }
    }

    /**
     * Sets whether multiple override selections are supported. The default value is false.
     */
    fun setAllowMultipleOverrides(allowMultipleOverrides: Boolean) {
        if (this.allowMultipleOverrides != allowMultipleOverrides) {
            this.allowMultipleOverrides = allowMultipleOverrides
            // Removes keys from size-1 down to 1, so only key 0 can stay when single overrides are
            // enforced.
            if (!allowMultipleOverrides && overrides.size > 1) {
                for (i in overrides.size - 1 downTo 1) {
                    overrides.remove(i)
                }
            }
            rebuildViews()
        }
    }

    private fun rebuildViews() {
        /* remove old track views, keeping the first two children (the label and the auto row) */
        for (i in childCount - 1 downTo 2) {
            removeViewAt(i)
        }
        // With no mapped info, only the label and a disabled auto row remain.
        if (mappedTrackInfo == null) {
            defaultTrackView.isEnabled = false
            return
        }
        defaultTrackView.isEnabled = true
        // Must be assigned before hasMultipleGroups and isAdaptiveGroup, which both read
        // trackGroups.
        trackGroups = mappedTrackInfo!!.getTrackGroups(rendererIndex)

        val enableMultipleTracksForSingleRenderer = hasMultipleGroups()
        trackViews = ArrayList()
        for (trackGroupIndex in 0 until trackGroups.length) {
            val trackGroup = trackGroups[trackGroupIndex]
            val enableAdaptiveSelectionsForTrackGroup = isAdaptiveGroup(trackGroupIndex)
            trackViews.add(ArrayList())
            val trackInfos = ArrayList<TrackInfo>()
            for (trackIndex in 0 until trackGroup.length) {
                // Formats with an unsupported crypto type get no row, so a group can show fewer rows than it
                // has tracks.
                if (trackGroup.getFormat(trackIndex).cryptoType != C.CRYPTO_TYPE_UNSUPPORTED
                ) {
                    trackInfos.add(TrackInfo(trackGroupIndex, trackIndex, trackGroup.getFormat(trackIndex)))
                }
            }

            if (trackFormatComparator != null && trackInfos.isNotEmpty()) {
                trackInfos.sortWith(trackFormatComparator!!)
            }
            for (trackInfoIndex in trackInfos.indices) {
                val trackView: CheckedTextView = inflater
                    .inflate(R.layout.view_checktextview, this, false) as CheckedTextView
                trackView.setBackgroundResource(selectableBackgroundResId)
                val trackLabel = getTrackLabel(trackInfos, trackInfoIndex)
                // Shows the format height followed by the kbs string, for example a height of 720
                // after the positional label.
                trackView.text = "$trackLabel (${getTrackQuality(trackInfos[trackInfoIndex])}${getContext().getString(R.string.kbs)})"
                trackView.setTag(trackInfos[trackInfoIndex])
                // Depends only on the list size, so repeated calls within one group give the same
                // result.
                updateForcedIndex(trackInfos)
                if (mappedTrackInfo!!.getTrackSupport(rendererIndex, trackGroupIndex, trackInfos[trackInfoIndex].trackIndex)
                    == C.FORMAT_HANDLED
                ) {
                    trackView.isFocusable = true
                    trackView.setOnClickListener(clickListener)
                } else {
                    trackView.isFocusable = false
                    trackView.isEnabled = false
                }
                trackViews[trackGroupIndex].add(trackView)
                addView(trackView)
            }
        }
        updateViews()
    }

    /**
     * Maps requestedQuality to a track index by row count. 1 row gives 0. 2 rows give 0 for
     * quality 0 or 1 and 1 for quality 2. 3 rows take the quality as is. Any other count, or
     * quality 4, leaves forcedIndex unchanged.
     */
    private fun updateForcedIndex(trackInfos: ArrayList<TrackInfo>) {
        if (requestedQuality == 4) return
        when (trackInfos.size) {
            1 -> {
                forcedIndex = 0
            }
            2 -> {
                when (requestedQuality) {
                    0 -> forcedIndex = 0
                    1 -> forcedIndex = 0
                    2 -> forcedIndex = 1
                }
            }
            3 -> {
                forcedIndex = requestedQuality
            }
            else -> {

            }
        }
    }

    /**
     * Labels are positional. 1 row is low; 2 rows are high, low; 3 rows are auto, high, low. Any
     * other count gives an empty label.
     */
    private fun getTrackLabel(trackInfo: ArrayList<TrackInfo>, index: Int): CharSequence {
        var res = ""
        when (trackInfo.size) {
            1 -> {
                res = getContext().getString(R.string.exo_track_selection_low)
            }
            2 -> {
                if (index == 0) {
                    res = getContext().getString(R.string.exo_track_selection_high)
                } else if (index == 1) {
                    res = getContext().getString(R.string.exo_track_selection_low)
                }
            }
            3 -> {
                if (index == 0) {
                    res = getContext().getString(R.string.track_selection_auto)
                } else if (index == 1) {
                    res = getContext().getString(R.string.exo_track_selection_high)
                } else if (index == 2) {
                    res = getContext().getString(R.string.exo_track_selection_low)
                }
            }
            else -> {
            }
        }
        return res
    }

    private fun updateViews() {
        defaultTrackView.isChecked = !isDisabled && overrides.size == 0 && forcedIndex == 4
        for (i in trackViews.indices) {
            if (trackViews[i].isNotEmpty()) {
                setUpView(i)
            }
        }
    }

    private fun setUpView(groupIndex: Int) {
        for (i in 0 until trackViews[groupIndex].size) {
            val trackView = trackViews[groupIndex][i]
            val trackInfo = trackView.tag as TrackInfo
            // Compared with trackIndex, the track's index within its group, not the row position
            // after sorting.
            if (forcedIndex == trackInfo.trackIndex) {
                selectTrackView(trackViews[groupIndex][i])
                // The forced row is checked only when the selection it sets matches the index for
                // the configured quality. For example, with 3 rows and quality 2 both are 2.
                trackViews[groupIndex][i].isChecked = selectedIndex == getSelectionIndex(trackViews[groupIndex].size)
            } else {
                trackViews[groupIndex][i].isChecked = false
            }
        }
    }

    /**
     * The height stands in as the quality figure in the row text. Each call logs the full format.
     */
    private fun getTrackQuality(trackInfo: TrackInfo): Int {
        logInfoMessage(this, "getTrackQuality: ${trackInfo.format}")
        return trackInfo.format.height
    }

    /**
     * Returns the track index matching the configured quality
     *
     * @param trackInfosSize current track info size
     */
    private fun getSelectionIndex(trackInfosSize: Int): Int {
        // depends on the configured quality and the current list track size
        var index = 0
        // Only 2 or 3 rows map a quality. Every other count, and any unlisted quality with 2 rows,
        // gives 0.
        when (trackInfosSize) {
            2 -> {
                index = when (quality) {
                    0 -> 0
                    1 -> 0
                    2 -> 1
                    else -> {
                        0
                    }
                }
            }
            3 -> {
                index = quality
            }
            else -> {

            }
        }
        return index
    }

    /**
     * State changes first, then the checkmarks, then the listener hears selectedIndex, which is 4
     * after the auto row.
     */
    private fun onTrackViewClick(view: View) {
        if (view === defaultTrackView) {
            resetSelection()
        } else {
            selectTrackView(view)
        }
        updateCheckedViews()
        listener?.onTrackSelected(isDisabled, getOverrides(), selectedIndex)
    }

    private fun resetSelection() {
        selectedIndex = 4
        isDisabled = false
        overrides.clear()
    }

    private fun selectTrackView(view: View) {
        isDisabled = false
        // Every track row gets its TrackInfo tag in rebuildViews. checkNotNull throws for a view
        // without one.
        val trackInfo = Assertions.checkNotNull(view.tag) as TrackInfo
        val groupIndex = trackInfo.groupIndex
        // Stores the index within the group. updateCheckedViews compares it with each row's track index.
        selectedIndex = trackInfo.trackIndex
    }

    private fun isAdaptiveGroup(trackGroup: Int): Boolean {
        // Adaptive only when allowed, when the group has more than one track, and when the
        // renderer reports nonzero adaptive support.
        return allowAdaptiveSelections
                && trackGroups[trackGroup].length > 1
                && mappedTrackInfo!!.getAdaptiveSupport(
            rendererIndex,
            trackGroup,
            false
        ) != 0
    }

    private fun hasMultipleGroups(): Boolean {
        return allowMultipleOverrides && (trackGroups.length > 1)
    }

    private fun updateCheckedViews() {
        // Mirrors updateViews but uses selectedIndex rather than forcedIndex.
        defaultTrackView.isChecked = (!isDisabled && overrides.size == 0
                && selectedIndex == 4)
        for (i in trackViews.indices) {
            val trackGroupViews: List<CheckedTextView> = trackViews[i]
            for (j in trackGroupViews.indices) {
                // Exactly one row per group can be checked, the one whose track index is selectedIndex.
                // None is checked when it is 4.
                trackGroupViews[j].isChecked = (trackGroupViews[j].tag as TrackInfo).trackIndex == selectedIndex
            }
        }
    }

    private inner class TrackClickListener : OnClickListener {
        override fun onClick(view: View) {
            onTrackViewClick(view)
        }
    }

    private class TrackInfo(
        val groupIndex: Int,
        val trackIndex: Int,
        val format: Format
    )
}
