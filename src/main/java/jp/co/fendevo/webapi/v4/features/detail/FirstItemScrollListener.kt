/*
 * Shows the fragment's scroll-to-top button only while the list is scrolled past its first item,
 * and re-evaluates this on every scroll event.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone

class FirstItemScrollListener(
    private val manager: LinearLayoutManager,
    private val fragment: LiveDetailsFragment
): RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A negative position means no item is laid out yet (RecyclerView.NO_POSITION), so the
        // button is left as it is.
        if (manager.findFirstVisibleItemPosition() < 0) return
        // Position 0 hides the button and any later position, such as 3, shows it. A null lookup
        // skips the update.
        fragment.findFragmentView<View>(R.id.buttonScrollToTop)
            ?.setVisibleOrGone(manager.findFirstVisibleItemPosition() > 0)
    }
}
