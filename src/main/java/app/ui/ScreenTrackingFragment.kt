/*
 * Registers the fragment with the download tracker while resumed, removes it when paused, and
 * reports as its download id the task id given in onInitialState.
 */
package app.ui

import app.download.DownloadTracker

abstract class ScreenTrackingFragment : BaseFragment(), DownloadTracker.DownloadListener {

    /**
     * Stays -1 until onInitialState supplies a task id.
     */
    private var index = -1

    protected val tracker by lazy { createTracker(this) }

    override fun getDownloadId(): Int = index

    companion object {
        private fun createTracker(fragment: ScreenTrackingFragment) = fragment.getAndroidApplication().downloadUtil.getDownloadTracker()
    }

    override fun onInitialState(taskId: Int) {
        index = taskId
    }

    override fun onPause() {
        super.onPause()
        tracker.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        tracker.addListener(this)
    }
}
