/*
 * Shows the list of programs loaded by SearchResultViewModel, with a back button. onCreate builds
 * the view model and observes its programData and failureEvent. onViewCreated reuses programData
 * if it already holds a value; otherwise it shows progress and calls getProgram, whose result
 * comes back through the observers. Both renderProgramMaster and handleFailure hide the progress
 * indicator.
 */
package jp.co.fendevo.webapi.v4.features.search

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.ui.items.FetchEpisodeByKey
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.ProgramEntity

class SearchProgramFragment : BaseFragment() {

    /**
     * Scoped to this fragment by ViewModelProvider(this, ...), so its data outlives view
     * recreation within the fragment.
     */
    private lateinit var searchResultViewModel: SearchResultViewModel

    private val adapter = ItemAdapter<FetchEpisodeByKey>()

    override fun getLayoutResId(): Int =
        R.layout.fragment_search_program

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSearchProgram(this)
        searchResultViewModel = ViewModelProvider(this, viewModelFactory).get(SearchResultViewModel::class.java)

        // Observers are registered once in onCreate and receive both the fresh load and later
        // updates.
        observeData(searchResultViewModel.programData, ::renderProgramMaster)
        observeFailure(searchResultViewModel.failureEvent, ::handleFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomBar()
        hidePlayerBar()
        setupAdapter()
        setupBackButton()
        // If programs are already held, they are rendered at once without another request, for
        // example after the view is recreated.
        searchResultViewModel.programData.value?.run {
            renderProgramMaster(this)
        } ?: kotlin.run {
            showProgress()
            searchResultViewModel.getProgram()
        }
        sendNamedEvent("search_results_narrowdown", "検索の絞り込み")
    }

    /**
     * Hides the progress shown before getProgram, then shows the error dialog for the failure.
     */
    private fun handleFailure(failure: Failure) {
        hideProgress()
        failure.showErrorDialog(this)
    }

    /**
     * 番組一覧設定
     */
    private fun renderProgramMaster(programEntity: ProgramEntity) {
        // Replaces the list with one FetchEpisodeByKey item per program.
        hideProgress()
        // 番組一覧をセット
        adapter.set(programEntity.programs!!.map { program -> FetchEpisodeByKey(program) })
    }

    /**
     * 戻るボタン
     */
    private fun setupBackButton() {
        findFragmentChildView<View>(R.id.iv_search_program_back)?.setOnSafeClick {
            Navigation.findNavController(it).navigateUp()
        }
    }

    /**
     * RecyclerViewの初期化設定
     */
    private fun setupAdapter() {
        findFragmentView<RecyclerView>(R.id.rv_search_program_list)?.run {
            // The qualifier is needed because inside run, a bare adapter refers to the
            // RecyclerView's own adapter property.
            adapter = FastAdapter.with(this@SearchProgramFragment.adapter)
        }
    }
}
