package jp.co.fendevo.webapi.v4.features.detail

import adapter.ItemAdapter
import paging.PagingListener

class PremiumChatPagingListener(
    private val fragment: LiveDetailsPremiumFragment,
    adapter: ItemAdapter
): PagingListener(adapter) {
    /**
     * Each page the paging base asks for goes to loadChatPage.
     */
    override fun onLoadMore(page: Int) = fragment.loadChatPage(page)
}
