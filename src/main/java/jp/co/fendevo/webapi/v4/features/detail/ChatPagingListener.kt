/*
 * Forwards each page request from the chat list's endless scrolling to the live details fragment's
 * requestChatPage, passing the page number unchanged.
 */
package jp.co.fendevo.webapi.v4.features.detail

import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.scroll.EndlessRecyclerOnScrollListener

class ChatPagingListener(
    private val fragment: LiveDetailsFragment,
    adapter: ItemAdapter<*>
): EndlessRecyclerOnScrollListener(adapter) {
    override fun onLoadMore(page: Int) = fragment.requestChatPage(page)
}
