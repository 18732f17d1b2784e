/*
 * Sends DownloadManager broadcasts under Robolectric and reads ShadowToast to check that
 * DownloadBroadcastReceiver shows "Download completed" only for a finished download with a
 * context.
 */
package jp.co.fendevo.webapi.v4.core.platform

import android.app.DownloadManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadBroadcastReceiverTest {

    @Test
    fun aFinishedSystemDownloadShowsTheCompletedToast() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // setPackage limits delivery to this app's receivers; the receiver is not called directly
        // here, so its registration is tested too.
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.packageName))
        // Broadcasts are delivered on the main looper, which must be idled before the toast
        // exists.
        ShadowLooper.idleMainLooper()
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherActionsAndAMissingContextShowNothing() {
        val receiver = DownloadBroadcastReceiver()
        receiver.onReceive(ApplicationProvider.getApplicationContext(), Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED))
        // The right action with a null context must also produce no toast and no exception.
        receiver.onReceive(null, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        assertNull(ShadowToast.getLatestToast())
    }
}
