/*
 * Feeds a hand-built MappedTrackInfo for one video renderer to TrackSelectionView twice and checks
 * the result: one row per listed track, rows enabled by format support, and a row's click
 * reporting its track index to OnTrackSelectedListener, not its row position.
 */
package jp.co.fendevo.webapi.v4.core.view

import android.widget.CheckedTextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackSelectionViewTest {

    /** One video renderer whose group holds [formats], each with its player support. */
    private fun mappedTrackInfo(vararg formats: Pair<Format, Int>): MappedTrackInfo {
        // All formats go into one TrackGroup, the single group of renderer 0.
        val groups = TrackGroupArray(TrackGroup(*formats.map { it.first }.toTypedArray()))
        // The constructor is reached by reflection and made accessible; single() expects the class
        // to declare exactly one constructor.
        val constructor = MappedTrackInfo::class.java.declaredConstructors.single().apply { isAccessible = true }
        // Arguments in order: renderer names, track types, track groups per renderer, mixed-MIME
        // adaptive support (0), per renderer/group/track format support taken from the pairs, and
        // no unmapped groups.
        return constructor.newInstance(
            arrayOf("video"), intArrayOf(C.TRACK_TYPE_VIDEO), arrayOf(groups), intArrayOf(0),
            arrayOf(arrayOf(formats.map { it.second }.toIntArray())), TrackGroupArray.EMPTY
        ) as MappedTrackInfo
    }

    /**
     * Builds an H.264 video format differing only in height and crypto type, which is enough to
     * tell rows apart.
     */
    private fun video(height: Int, cryptoType: Int = C.CRYPTO_TYPE_NONE) =
        Format.Builder().setSampleMimeType("video/avc").setHeight(height).setCryptoType(cryptoType).build()

    @Test
    fun aSecondRebuildKeepsOneRowPerTrackAndEachRowStandsForItsOwnTrack() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), androidx.appcompat.R.style.Theme_AppCompat)
        val view = TrackSelectionView(context)
        // The first track has no row (unsupported crypto), so rows and track indices differ by one.
        val info = mappedTrackInfo(
            video(1080, C.CRYPTO_TYPE_UNSUPPORTED) to C.FORMAT_EXCEEDS_CAPABILITIES,
            video(720) to C.FORMAT_HANDLED,
            video(360) to C.FORMAT_EXCEEDS_CAPABILITIES
        )
        val selected = mutableListOf<Int>()
        val listener = object : TrackSelectionView.OnTrackSelectedListener {
            override fun onTrackSelected(isDisabled: Boolean, overrides: List<DefaultTrackSelector.SelectionOverride>, selectedIndex: Int) {
                selected.add(selectedIndex)
            }
        }
        // Calling it twice catches a rebuild that adds rows to the old ones instead of replacing
        // them.
        repeat(2) { view.setTrackSelection(info, 0, false, emptyList(), null, listener, 4, false) }

        // The label, the auto row and the two track rows.
        assertEquals(4, view.childCount)
        // Rows 2 and 3 stand for the 720 and 360 tracks.
        val rows = (2 until view.childCount).map { view.getChildAt(it) as CheckedTextView }
        // 720 is FORMAT_HANDLED and enabled; 360 exceeds capabilities and is disabled.
        assertEquals(listOf(true, false), rows.map { it.isEnabled })

        rows[0].performClick()
        // Row 0 is track 1, because track 0 (1080, unsupported crypto) got no row.
        assertEquals(listOf(1), selected)
        // Clicking checks the clicked row and leaves the other unchecked.
        assertEquals(listOf(true, false), rows.map { it.isChecked })
    }
}
