/*
 * Shows a short toast with the Downloads_Toast_Completed string when a
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE broadcast arrives; any other action, or a null context,
 * is ignored.
 */
package jp.co.fendevo.webapi.v4.core.platform

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import jp.co.fendevo.webapi.v4.R

class DownloadBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if ((DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) && (context != null)) {
            Toast.makeText(context, context.getString(R.string.Downloads_Toast_Completed), Toast.LENGTH_SHORT).show()
        }
    }
}
