package jp.co.fendevo.webapi.v4.core.extension

import Q.G_2
import j0.v_2
import m0.o_2
import m0.z_2

/**
 * Only index 0 is examined. The result pairs each track's i, as text, with its group, and is empty
 * when hasTracksOfType fails.
 */
fun o_2.buildTrackList(): ArrayList<Pair<String, G_2>> {
    var result = ArrayList<Pair<String, G_2>>()
    val mapped = n()
    if(hasTracksOfType(mapped, 0)) {

        val groups = mapped?.f(0)
        // When hasTracksOfType returns true, mapped is non-null.
        val total = groups!!.a

        for (groupIndex in 0 until total) {
            val trackGroup = groups

            // Each group replaces the previous result, so the last group's list is returned
            result = collectTracksInGroup(trackGroup, groupIndex, mapped!!)
        }
    }
    return result
}

fun collectTracksInGroup(
    trackGroups: v_2,
    groupIndex: Int,
    renderTrack: z_2.a_2,
): ArrayList<Pair<String, G_2>> {
    val list = ArrayList<Pair<String, G_2>>()
    val count = trackGroups.b(groupIndex).a

    for (trackIndex in 0 until count) {
        val status = renderTrack.g(0, groupIndex, trackIndex)
        // A track is kept only if its status from g is 4 and its i is not 1.
        if (status == 4) {
            val group = trackGroups.b(groupIndex)
            val language = group.a(trackIndex).i
            if (language != 1) {
                val languageTitle = group.a(trackIndex).i
                val rateTitle = group.a(trackIndex).e
                list.add(Pair(languageTitle.toString(), group))
            }
        }
    }
    return list
}

fun hasTracksOfType(mapped: z_2.a_2?, rendererIndex: Int): Boolean {
    val trackGroups = mapped?.f(rendererIndex)
    // An empty group count gives false before e is checked; otherwise e must be 1, 2 or 3.
    return if (trackGroups != null && trackGroups.a == 0) {
        false
    } else {
        mapped != null && mapped.e(rendererIndex) == 2 ||
                mapped != null && mapped.e(rendererIndex) == 1 ||
                mapped != null && mapped.e(rendererIndex) == 3
    }
}
