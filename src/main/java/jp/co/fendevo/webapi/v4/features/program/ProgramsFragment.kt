/*
 * Shows the program groups as a grid in which each group name is a full-width header row followed
 * by its programs as cells, and opens a program when its cell is tapped. onCreate links the view
 * model's program-group data to renderPrograms and its failure event to handleFailure.
 * onViewCreated then builds the grid and calls loadPrograms, which either renders groups the view
 * model already holds or shows progress and asks the view model to fetch them. Both the render
 * path and the failure path end by hiding the progress, and each tap is passed on to the hosting
 * TopListActivity.
 */
package jp.co.fendevo.webapi.v4.features.program

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.params.DataProgram
import app.pickup.ProgramListAdapter
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.ProgramGroupEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity

class ProgramsFragment : BaseFragment() {
    /**
     * Lazy cast of the host activity, used only when a program is tapped; it throws
     * ClassCastException on first use if any other activity hosts the fragment.
     */
    val topListActivity: TopListActivity by lazy {
        activityContext as TopListActivity
    }

    private lateinit var viewModel: ProgramListViewModel
    private lateinit var programsAdapter: ProgramListAdapter

    override fun getLayoutResId(): Int {
        return R.layout.fragment_program_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inject dependencies
        appComponent.injectPrograms(this)
        // Create View Model reference
        viewModel = ViewModelProvider(this, viewModelFactory).get(ProgramListViewModel::class.java).apply {
            observeData(this@ProgramsFragment, programGroups) { renderPrograms(it) }
            observeFailure(this@ProgramsFragment, failureEvent) { handleFailure(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the tab logs the view again.
        logEvent("view_tv_program_list")
        sendNamedEvent("programs_list", "TV番組タブ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<TextView>(R.id.tv_center_title)?.text = getString(R.string.program_list_title)

        findFragmentView<View>(R.id.btn_show_program_watch_dialog)?.setOnSafeClick {
            findFragmentView<View>(R.id.tv_center_title)?.findNavController()?.navigate(R.id.action_programs_to_how_to_watch)
        }
        prepareViews()

        // setupRecyclerView must run before loadPrograms, because loadPrograms may call
        // renderPrograms at once with cached groups, and that reads the lateinit programsAdapter.
        setupRecyclerView()
        loadPrograms()
    }

    /** The Programs tab is a top-level tab: the bottom navigation shows with it. */
    private fun prepareViews() {
        showBottomBar()
    }

    /**
     * Must match getColumnCount so that a type-1 header fills the whole row. On a phone the grid
     * has 2 columns, a header takes span 2 and each program cell takes span 1, which gives two
     * cells per row.
     */
    private fun getItemSpanCount() = if (isTablet(activityContext)) 3 else 2

    private fun getColumnCount() = if (isTablet(activityContext)) 3 else 2

    private fun renderPrograms(programGroups: List<ProgramGroupEntity.ProgramGroup>) {
        val list = arrayListOf<DataProgram>()
        // Flattens the groups in order. For example, group A with 3 programs and group B with 1
        // give header A, 3 cells, header B, 1 cell, plus the trailing row below: 7 entries.
        programGroups.forEach { programGroup ->
            // View type 1: group title row
            list.add(DataProgram(1, programGroup.programGroupName, null, null, null))
            // View type 2: program grid cell
            val items = programGroup.programItem!!.map { program ->
                DataProgram(
                    2,
                    null,
                    program.programName,
                    program.logoUrlMain,
                    program.programId
                )
            }
            list.addAll(items)
        }
        // Adds one more full-width header row with an empty title after the last group.
        list.add(DataProgram(1, "", null, null, null))
        programsAdapter.replacePrograms(list)
        programsAdapter.notifyDataSetChanged()
        hideProgress()
    }

    /** A failure shows its error dialog and hides the progress, on phones and tablets alike. */
    private fun handleFailure(failure: Failure) {
        failure.showErrorDialog(this)
        hideProgress()
    }

    private fun setupRecyclerView() {
        // Header rows carry no programId, so tapping them does nothing. A cell opens only when it
        // has both an id and a name, and the id is converted to Int for openTopList.
        programsAdapter = ProgramListAdapter(arrayListOf()) {
            val programId = it.programId
            if (programId != null) {
                val title = it.textProgram
                if (title != null) {
                    openTopList(title, programId.toInt())
                }
            }
        }
        val columnCount = getColumnCount()
        val itemSpanCount = getItemSpanCount()
        val lm = GridLayoutManager(activity, columnCount).apply {
            spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (programsAdapter.getItemViewType(position)) {
                        1 -> itemSpanCount
                        2 -> 1
                        else -> -1
                    }
                }
            }
        }
        findFragmentView<RecyclerView>(R.id.rv_programs)?.layoutManager = lm
        findFragmentView<RecyclerView>(R.id.rv_programs)?.adapter = programsAdapter
    }

    private fun loadPrograms() {
        findFragmentChildView<View>(R.id.sv_program_info)?.hide()
        findFragmentView<RecyclerView>(R.id.rv_programs)?.show()

        // A non-null value means the view model kept groups from an earlier load, for example
        // after the view was recreated, so no new request is sent.
        val listProgramGroup = viewModel.programGroups.value
        if (listProgramGroup != null) {
            renderPrograms(listProgramGroup)
        } else {
            showProgress()
            viewModel.getListProgramGroup("group")
        }
    }

    private fun openTopList(title: String, programId: Int) {
        topListActivity.openProgram(programId, title)
    }
}
