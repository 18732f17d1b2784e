/*
 * Base fragment that inflates its subclass's layout, hooks an optional swipe-to-refresh view, and
 * forwards toolbar, bar visibility, progress and message calls to its host. The host must be a
 * BaseActivity, captured in onCreate; most helpers go through it. The player and bottom bar calls
 * act only when the host is a TopListActivity.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.component.FragmentInjector
import app.session.AppSession
import javax.inject.Inject
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.features.TopListActivity
import kotlin.LazyThreadSafetyMode

abstract class BaseFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var navigator: AppSession

    /**
     * activity is null while detached, so reading this then makes the cast throw; read it only
     * while attached.
     */
    val appComponent: FragmentInjector by lazy(LazyThreadSafetyMode.NONE) {
        createAppComponent(this)
    }

    lateinit var activityContext: BaseActivity

    fun getAndroidApplication(): AndroidApplication {
        return activityContext.application as AndroidApplication
    }

    abstract fun getLayoutResId(): Int

    open fun onBackPressedInContent() {
        // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires a BaseActivity host. activityContext is lateinit and throws if read before onCreate.
        activityContext = requireActivity() as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only layouts with R.id.swipe_container get pull-to-refresh; this fragment receives the
        // refresh through onRefresh.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            ?.setOnRefreshListener(this)
    }

    open fun setToolbar(toolbar: Toolbar?, @StringRes title: Int = R.string.app_name) {
        // The toolbar set as action bar is found by id in the fragment's views; the toolbar
        // parameter only receives the title.
        val toolbarFragment = findFragmentView(R.id.toolbar) as Toolbar?

        activityContext.setSupportActionBar(toolbarFragment)

        activityContext.supportActionBar?.setDisplayShowTitleEnabled(true)
        activityContext.supportActionBar?.setHomeButtonEnabled(true)
        activityContext.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar?.title = getString(title)
    }

    open fun setToolbarTitle(toolbar: Toolbar?, title: String) {
        // setToolbar first writes the default app name, which the given title then replaces.
        setToolbar(toolbar)
        toolbar?.title = title
    }

    open fun setHomeIndicator(toolbar: Toolbar) {
        setToolbar(toolbar)
        activityContext.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    /**
     * Has no effect when the host is not a TopListActivity; the three methods below do the same.
     */
    fun showPlayerBar() {
        (activity as? TopListActivity)?.showPlayerBar()
    }

    fun hidePlayerBar() {
        (activity as? TopListActivity)?.hidePlayerBar()
    }

    fun hideBottomBar() {
        (activity as? TopListActivity)?.hideBottomBar()
    }

    fun showBottomBar() {
        (activity as? TopListActivity)?.showBottomBar()
    }

    fun showProgress() {
        if (!activityContext.isFinishing) activityContext.showProgressDialog()
    }

    /**
     * The dialog cannot be cancelled and has no buttons, so it closes only on its own after 30000
     * ms, that is 30 seconds.
     */
    fun showTimedLoadingDialog(message: String) {
        AlertDialog.Builder(activityContext, R.style.AlertDialogStyle)
            .setMessage(message)
            .setCancelable(false)
            .show()
            .apply {
                // The semicolon keeps the dismiss lambda from being read as a trailing argument to
                // setTextColor.
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this@BaseFragment.activityContext.getColor(R.color.color_viewall));
                { dismiss() }.postDelayed2(30000L)
            }
    }

    fun hideProgress() {
        activityContext.dismissProgressDialog()
    }

    fun showMessage(message: String) {
        activityContext.showMessage(message)
    }

    fun showMessageResId(@StringRes message: Int) {
        activityContext.showMessageResId(message)
    }

    /**
     * Delegates to showNonCancelableDialog, so the user gets only the action button and cannot
     * dismiss otherwise.
     */
    fun showRetryDialog(message: Int, ok: Int, action: () -> Unit) {
        activityContext.showNonCancelableDialog(message, ok, action)
    }

    override fun onRefresh() {
        // By default this only stops the spinner straight away; subclasses that reload data
        // override it.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.run { isRefreshing = false }
    }

    companion object {
        private fun createAppComponent(fragment: BaseFragment): FragmentInjector =
            (fragment.activity?.application as AndroidApplication).component
    }
}
