/*
 * Drives a DoubleTapPlayerView with hand-built touch events and checks what its DoubleTapListener
 * receives. newView builds the view under an AppCompat theme and attaches a Recorder; doubleTap
 * then sends two down/up pairs straight to onTouchEvent. One test expects the tap's position to be
 * reported once, and the other expects nothing once double tap is switched off.
 */
package jp.co.fendevo.webapi.v4.features.detail.doubletap

import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoubleTapPlayerViewTest {

    /**
     * Only onGestureMove positions are kept, so a test compares the exact list of reported points.
     */
    private class Recorder : DoubleTapListener {
        val moves = mutableListOf<Pair<Float, Float>>()
        override fun onGestureMove(x: Float, y: Float) {
            moves.add(x to y)
        }

        override fun onGestureScroll(distanceX: Float, distanceY: Float) {}
    }

    private fun doubleTap(view: DoubleTapPlayerView, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(
            t to MotionEvent.ACTION_DOWN, t + 50 to MotionEvent.ACTION_UP,
            t + 150 to MotionEvent.ACTION_DOWN, t + 200 to MotionEvent.ACTION_UP
        ).forEach { (time, action) ->
            val downTime = if (time < t + 150) t else t + 150
            // Each pair's events carry that pair's own downTime: t for the first tap and t + 150
            // for the second. For example, the final ACTION_UP at t + 200 reports a downTime of t
            // + 150.
            view.onTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0))
        }
    }

    private fun newView(): Pair<DoubleTapPlayerView, Recorder> {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), androidx.appcompat.R.style.Theme_AppCompat)
        val view = DoubleTapPlayerView(context)
        val recorder = Recorder()
        view.doubleTapListener = recorder
        return view to recorder
    }

    @Test
    fun doubleTapIsReportedWhereItHappened() {
        val (view, recorder) = newView()
        doubleTap(view, 300f, 40f)
        assertEquals(listOf(300f to 40f), recorder.moves)
    }

    @Test
    fun disabledDoubleTapReportsNothing() {
        val (view, recorder) = newView()
        // The flag is switched off before any event arrives, so the whole two-tap sequence is sent
        // to a disabled view.
        view.setDoubleTapEnabled(false)
        doubleTap(view, 300f, 40f)
        assertEquals(emptyList<Pair<Float, Float>>(), recorder.moves)
    }
}
