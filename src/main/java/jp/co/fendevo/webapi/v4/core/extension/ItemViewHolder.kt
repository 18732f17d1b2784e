/*
 * Gives each RecyclerView row holder a DownloadButtonController bound to the row's
 * download_button_container view and the application's download manager, created on first use.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadButtonController
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R

abstract class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * lazy defers creation until first access, after itemView exists, and keeps one controller per
     * holder instance.
     */
    val binding: DownloadButtonController by lazy {
        createBinding(view, this)
    }

    companion object {
        private fun createBinding(
            view: View,
            viewHolder: ItemViewHolder
        ): DownloadButtonController {
            val application = view.context.applicationContext as AndroidApplication

            val downloadButtonContainer: ViewGroup =
                viewHolder.itemView.findChildView(R.id.download_button_container) as ViewGroup

            // !! throws if the application has no download manager.
            return DownloadButtonController(application.downloadManager!!, downloadButtonContainer)
        }
    }
}
