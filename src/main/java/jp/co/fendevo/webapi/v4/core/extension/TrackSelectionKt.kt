/*
 * Builds a list of labelled track groups from renderer 0 of a DefaultTrackSelector's current
 * mapping. buildTrackList first asks hasTracksOfType whether that renderer has groups and a
 * renderer type of 1, 2 or 3, then asks collectTracksInGroup to keep the tracks whose support is 4
 * and to label each one with its bitrate.
 */
package jp.co.fendevo.webapi.v4.core.extension

import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.MappingTrackSelector

fun DefaultTrackSelector.buildTrackList(): ArrayList<Pair<String, TrackGroup>> {
    var result = ArrayList<Pair<String, TrackGroup>>()
    val mapped = currentMappedTrackInfo
    // Renderer index 0 is fixed here and in collectTracksInGroup, so tracks of other renderers are
    // never listed.
    if(hasTracksOfType(mapped, 0)) {

        val groups = mapped?.getTrackGroups(0)
        // hasTracksOfType returns true only when mapped is not null, so groups is not null at this
        // point.
        val total = groups!!.length

        for (groupIndex in 0 until total) {
            // This holds the whole TrackGroupArray; collectTracksInGroup picks the group at
            // groupIndex itself.
            val trackGroup = groups

            // Each group replaces the previous result, so the last group's list is returned
            result = collectTracksInGroup(trackGroup, groupIndex, mapped!!)
        }
    }
    return result
}

fun collectTracksInGroup(
    trackGroups: TrackGroupArray,
    groupIndex: Int,
    renderTrack: MappingTrackSelector.MappedTrackInfo,
): ArrayList<Pair<String, TrackGroup>> {
    val list = ArrayList<Pair<String, TrackGroup>>()
    val count = trackGroups.get(groupIndex).length

    for (trackIndex in 0 until count) {
        val status = renderTrack.getTrackSupport(0, groupIndex, trackIndex)
        // A track is kept only if its support is 4 (FORMAT_HANDLED) and its bitrate is not 1.
        if (status == 4) {
            val group = trackGroups.get(groupIndex)
            val language = group.getFormat(trackIndex).bitrate
            if (language != 1) {
                // The label is the bitrate as text, so a format with bitrate 128000 is added as
                // "128000" paired with its whole group.
                val languageTitle = group.getFormat(trackIndex).bitrate
                val rateTitle = group.getFormat(trackIndex).selectionFlags
                list.add(Pair(languageTitle.toString(), group))
            }
        }
    }
    return list
}

fun hasTracksOfType(mapped: MappingTrackSelector.MappedTrackInfo?, rendererIndex: Int): Boolean {
    val trackGroups = mapped?.getTrackGroups(rendererIndex)
    // When mapped is null this takes the else branch, and every clause there requires mapped !=
    // null, so the result is false.
    return if (trackGroups != null && trackGroups.length == 0) {
        false
    } else {
        // In media3 these renderer types correspond to C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO and
        // C.TRACK_TYPE_TEXT.
        mapped != null && mapped.getRendererType(rendererIndex) == 2 ||
                mapped != null && mapped.getRendererType(rendererIndex) == 1 ||
                mapped != null && mapped.getRendererType(rendererIndex) == 3
    }
}
