/*
 * Registers the live fragment's player view as the activity's picture-in-picture animation hint,
 * and returns at once when there is no player view.
 */
package jp.co.fendevo.webapi.v4.features.detail

import androidx.activity.trackPipAnimationHintView

suspend fun loadLivePipHint(fragment: LiveDetailsFragment) {
    val playerView = fragment.playerView ?: return
    val activity = fragment.topListActivity
    activity.trackPipAnimationHintView(playerView)
}
