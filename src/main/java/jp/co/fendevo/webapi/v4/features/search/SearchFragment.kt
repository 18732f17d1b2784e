/*
 * Shows the search screen, where the user types a query or picks a recent one, and then opens the
 * search result screen with that text. onViewCreated loads the stored history into searchHistory
 * and wires the back button, the history list and the text field, then draws the list. Typed text
 * is captured by the TextWatcher into searchText and is only used when the keyboard's search
 * action fires. Tapping a history row's icon runs the same executeSearch path, while its delete
 * button goes through removeFromHistory, which writes the stored history back and redraws the list
 * from searchHistory.
 */
package jp.co.fendevo.webapi.v4.features.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.items.HeaderItem
import app.ui.items.HistoryItem
import jp.co.fendevo.webapi.v4.core.extension.buildStringBundle
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hasSearchHistory
import jp.co.fendevo.webapi.v4.core.extension.getSearchHistory
import jp.co.fendevo.webapi.v4.core.extension.setSearchHistory
import jp.co.fendevo.webapi.v4.core.extension.clearSearchSort
import jp.co.fendevo.webapi.v4.core.extension.clearSearchSortType
import jp.co.fendevo.webapi.v4.core.extension.clearSearchProgramIds
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendSearchEvent
import jp.co.fendevo.webapi.v4.core.extension.hideKeyboardFromView
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.hide
import kotlin.math.min

/**
 * 検索画面
 */
class SearchFragment : BaseFragment() {

    /**
     * Latest text of the search field, set only by the TextWatcher; it stays null until the first
     * edit, and executeSearch returns early on null or blank.
     */
    private var searchText: String? = null
    /**
     * Backs the history RecyclerView; it holds one HeaderItem followed by HistoryItems and is
     * replaced as a whole by updateHistoryList.
     */
    private val itemAdapter = ItemAdapter<GenericItem>()
    /**
     * In-memory copy of the stored history, filled once in onViewCreated and edited by
     * removeFromHistory; executeSearch appends each query at the end, so the last element is the
     * most recent.
     */
    private var searchHistory = emptyList<String>()

    override fun getLayoutResId(): Int =
        R.layout.fragment_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSearch(this)
    }

    /**
     * Restores the bottom bar that onViewCreated hid, before the view is torn down.
     */
    override fun onDestroyView() {
        showBottomBar()
        super.onDestroyView()
    }

    /**
     * Clears the stored sort, sort type and program id filters every time this screen resumes, so
     * returning here resets them.
     */
    override fun onResume() {
        super.onResume()
        clearSearchSort()
        clearSearchSortType()
        clearSearchProgramIds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomBar()
        hidePlayerBar()
        // When nothing is stored, searchHistory keeps its empty default and the list stays hidden.
        if (hasSearchHistory()) {
            searchHistory = getSearchHistory()
        }
        showKeyboard()
        setupBackButton()
        setupHistoryList()
        // Runs after setupHistoryList, which attaches itemAdapter to the RecyclerView that this
        // call fills or hides.
        updateHistoryList()
        setupTextWatcher()
        setupEditorActionListener()
        sendNamedEvent("search", "検索画面")
    }

    // Private Methods

    /**
     * 戻るボタン
     */
    private fun setupBackButton() {
        // Hides the keyboard before navigating up so it does not stay open over the previous
        // screen.
        findFragmentChildView<View>(R.id.iv_search_back)?.setOnSafeClick {
            findFragmentView<EditText>(R.id.et_search_edit_text)?.hideKeyboardFromView()
            Navigation.findNavController(it).navigateUp()
        }
    }

    /**
     * 履歴のデータがある場合は表示する。ない場合は表示しない。
     */
    private fun updateHistoryList() {
        // The list shows only when history is stored and the in-memory copy is non-empty, so
        // removing the last entry hides it.
        if (hasSearchHistory() && searchHistory.isNotEmpty()) {
            findFragmentView<RecyclerView>(R.id.rv_search_history_list)?.show()

            val items = mutableListOf<GenericItem>()
            items.add(HeaderItem(resources.getString(R.string.search_word_header)))
            // Reversal puts the newest query first, then at most 10 rows are kept: with 14
            // entries, min(14, 10) = 10 rows follow the header; with 3 entries, all 3 are shown.
            items.addAll(searchHistory.reversed().map { HistoryItem(it) }.subList(0, min(searchHistory.size, 10)))
            itemAdapter.set(items)
        } else {
            findFragmentView<RecyclerView>(R.id.rv_search_history_list)?.hide()
        }
    }

    /**
     * 履歴の中から一つ消す
     */
    private fun removeFromHistory(historySearch: String?) {
        // Removes the entry from the in-memory list, writes it back to storage and redraws the
        // list whether or not anything was stored.
        if (hasSearchHistory()) {
            // Reversing does not change the membership check, and remove deletes only the first
            // equal entry.
            if (searchHistory.reversed().contains(historySearch)) {
                (searchHistory as MutableList<String>).remove(historySearch)
            }
            setSearchHistory(searchHistory)
        }

        updateHistoryList()
    }

    /**
     * 検索を実行
     */
    private fun executeSearch(searchHistory: String?) {
        // A null or blank query returns before anything is stored, navigated or logged.
        var histories = mutableListOf<String>()
        if (searchHistory.isNullOrBlank()) return

        // Reads the stored list fresh and moves a repeated query to the end: stored [a, b, c]
        // searched with a becomes [b, c, a], which updateHistoryList later shows first.
        if (hasSearchHistory()) {
            histories.clear()
            histories = getSearchHistory().toMutableList()
            if (histories.contains(searchHistory)) {
                histories.remove(searchHistory)
            }
            histories.add(searchHistory)
        } else {
            histories.add(searchHistory)
        }
        // History is saved before navigating, so the result screen is opened with the query
        // already recorded.
        setSearchHistory(histories)

        // 検索実行
        findFragmentView<EditText>(R.id.et_search_edit_text)?.run {
            hideKeyboardFromView()
        }

        // Clearing the field fires the TextWatcher, which resets searchText to an empty string.
        findFragmentView<EditText>(R.id.et_search_edit_text)?.setText(null)
        // Passes the query to the result screen under the "SEARCH_STRING_DATA" key.
        findFragmentView<RecyclerView>(R.id.rv_search_history_list)?.findNavController()
            ?.navigate(R.id.action_search_fragment_to_search_result_fragment, bundleOf("SEARCH_STRING_DATA" to searchHistory))
        logEventWithBundle("search", buildStringBundle("search_item", searchHistory))
        sendSearchEvent("search_results", searchHistory, "検索結果画面")
    }

    /**
     * 編集中の文字を保持
     */
    private fun setupTextWatcher() {
        findFragmentView<EditText>(R.id.et_search_edit_text)?.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // This is the only place searchText is set, so the keyboard search action
                    // always uses the text as of the last change.
                    searchText = editable.toString()
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int,
                                               count: Int, after: Int) {
                    // no-op
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int,
                                           before: Int, count: Int) {
                    // no-op
                }
            }
        )
    }

    /**
     * キーボード上の検索ボタンを押したときにリテラル検索を実行
     */
    private fun setupEditorActionListener() {
        // Returns true only for IME_ACTION_SEARCH to consume it; other actions return false and
        // get default handling.
        findFragmentView<EditText>(R.id.et_search_edit_text)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                executeSearch(searchText)
                true
            } else false
        }
    }

    /**
     * 履歴のリスト
     */
    private fun setupHistoryList() {
        findFragmentView<RecyclerView>(R.id.rv_search_history_list)?.run {
            // One click hook on the FastAdapter handles every row type.
            adapter = FastAdapter.with(itemAdapter).apply {
                addEventHook(object : ClickEventHook<GenericItem>() {
                    // Binds the hook to every row's root view; onBindMany adds more views for
                    // history rows.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return viewHolder.itemView
                    }

                    // For history rows, the hook is also bound to the icon and the delete button;
                    // other rows use the library default.
                    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                        return if (viewHolder is HistoryItem.HistoryViewHolder) {
                            listOf(
                                viewHolder.itemView.findViewById<View>(R.id.iv_history_item_icon),
                                viewHolder.itemView.findViewById<View>(R.id.iv_history_item_delete_button)
                            )
                        } else super.onBindMany(viewHolder)
                    }

                    override fun onClick(
                        v: View, position: Int,
                        fastAdapter: FastAdapter<GenericItem>, item: GenericItem
                    ) {
                        // Only clicks on a HistoryItem's icon or delete button act; clicks on a
                        // row body or on the header match neither branch and do nothing.
                        when(item) {
                            is HistoryItem -> {
                                when (v.id) {
                                    R.id.iv_history_item_delete_button -> {
                                        removeFromHistory(item.history)
                                    }
                                    R.id.iv_history_item_icon -> {
                                        executeSearch(item.history)
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * キーボードを表示する
     */
    private fun showKeyboard() {
        // Focuses the field before asking the input method to show, because showSoftInput targets
        // the focused view.
        val keyboard = (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
        findFragmentView<EditText>(R.id.et_search_edit_text)?.requestFocus()
        keyboard?.showSoftInput(findFragmentView<View>(R.id.et_search_edit_text), InputMethodManager.SHOW_IMPLICIT)
    }

    companion object
}
