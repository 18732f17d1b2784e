package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.params.EpisodeListParam
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity

/**
 * A special without the rich template: its page (the special's spom_url) shown in a WebView under
 * the special's title. Opened with EXTRA_ID, the special id (an Int from the Home tab, a String
 * from a deep link). A special with the rich template has no page: it goes on to its episodes'
 * page (richFocusDetailsFragment), in its place.
 */
class SpecialDetailFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_special_detail

    private lateinit var viewModel: TopListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSpecialDetail(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[TopListViewModel::class.java]
        observe(viewModel.specialDetailData, ::render)
        observe(viewModel.failureEvent, ::handleFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<WebView>(R.id.webview)?.webViewClient = WebViewClient()
        val specialId = arguments?.get("EXTRA_ID")?.toString()?.toIntOrNull() ?: return
        showProgress()
        viewModel.refreshSpecialDetail(EpisodeListParam("", specialId))
    }

    private fun render(entity: EpisodeListEntity) {
        if (entity.program.richFlag == 1) {
            hideProgress()
            val specialId = arguments?.get("EXTRA_ID")?.toString()?.toIntOrNull()
            return findNavController().navigate(R.id.action_special_detail_rich, bundleOf("EXTRA_ID" to specialId))
        }
        setToolbarTitle(findFragmentView<Toolbar>(R.id.toolbar), entity.program.title)
        entity.program.spomUrl?.takeIf { it.isNotEmpty() }?.let {
            findFragmentView<WebView>(R.id.webview)?.loadUrl(it)
        }
        hideProgress()
    }

    private fun handleFailure(failure: Failure) {
        failure.showErrorDialog(this)
        hideProgress()
    }
}
