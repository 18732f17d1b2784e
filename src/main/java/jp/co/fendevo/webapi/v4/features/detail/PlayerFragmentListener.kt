package jp.co.fendevo.webapi.v4.features.detail

/**
 * What the host activity asks of the fragment that shows the player: the position to resume
 * from, pausing, and the picture-in-picture switch.
 */
interface PlayerFragmentListener {
    var savedPosition: Int

    fun pausePlayer()

    fun onPipModeChanged(isInPictureInPictureMode: Boolean)
}
