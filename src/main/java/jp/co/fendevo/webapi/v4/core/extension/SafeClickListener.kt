/*
 * Click listener that ignores any click arriving less than minIntervalMillis after the last
 * accepted one, measured with elapsedRealtime; for example, with 500 a second tap after 300 ms is
 * dropped.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.os.SystemClock
import android.view.View

class SafeClickListener(private var minIntervalMillis: Int, private val onSafeCLick: (View) -> Unit) : View.OnClickListener {
    companion object SafeClickCompanion
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < minIntervalMillis) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
