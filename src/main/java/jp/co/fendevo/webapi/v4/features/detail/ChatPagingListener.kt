package jp.co.fendevo.webapi.v4.features.detail

import adapter.ItemAdapter
import paging.PagingListener

class ChatPagingListener(
    private val fragment: LiveDetailsFragment,
    adapter: ItemAdapter
): PagingListener(adapter) {
    /**
     * Each page the paging base asks for goes to requestChatPage.
     */
    override fun onLoadMore(page: Int) = fragment.requestChatPage(page)
}
