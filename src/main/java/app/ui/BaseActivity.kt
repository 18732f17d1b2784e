/*
 * Base activity for the app's screens: it injects its dependencies from the application component,
 * inflates a layout with a toolbar and adds a content fragment, and offers shared dialogs, an
 * episode bottom sheet, an episode snackbar and a progress dialog to subclasses and their
 * fragments. Injection in onCreate has to finish before navigator or postMyList is read. The
 * progress dialog and the last selected episode are the only state kept between calls.
 */
package app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.component.FragmentInjector
import sheet.EpisodeDetailSheet
import app.dialog.ProgressDialogFragment
import app.session.AppSession
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findActivityView
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.core.extension.sendScreenEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase
import jp.co.fendevo.webapi.v4.core.repo.BillingRepository
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import kotlin.LazyThreadSafetyMode

abstract class BaseActivity : AppCompatActivity() {
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var navigator: AppSession

    @Inject
    lateinit var postMyList: AccountByKeyUseCase

    /**
     * Built on first access from the application's component; onCreate reads it once to inject
     * this activity.
     */
    private val appComponent: FragmentInjector by lazy(LazyThreadSafetyMode.NONE) {
        createAppComponent(this)
    }

    /**
     * Remembers the last episode shown in the bottom sheet, so showBottomSheetMenu() with no
     * argument reopens it.
     */
    private var selectedEpisode: EpisodeDetail? = null

    /** Sends each screen the user sees to KARTE as a "view" event named after the activity. */
    val analyticsManager = ScreenAnalytics()

    class ScreenAnalytics {
        // Sends a "view" screen event labelled with the runtime class's simple name, so each
        // subclass reports under its own name.
        fun trackScreen(activity: android.app.Activity) = activity.sendScreenEvent("view", activity.javaClass.simpleName)
    }

    /** The store's purchase flow; it follows this activity's lifecycle (connects on create, ends on destroy). */
    val purchaseManager: BillingRepository by lazy(LazyThreadSafetyMode.NONE) {
        // getInstance is called and the observer added only once, on first access, because the
        // value is lazy.
        BillingRepository.getInstance(application).also { lifecycle.addObserver(it) }
    }

    /** Asks before the store's purchase of [productId] starts; OK runs [purchase]. */
    fun showPurchaseDialog(productId: String, purchase: () -> Unit) {
        // Logs the product before asking; the Cancel button only closes the dialog.
        logInfoMessage("showPurchaseDialog", productId)
        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setMessage(R.string.live_purchase_message)
            .setPositiveButton(R.string.ok) { _, _ -> purchase() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun getAndroidApplication(): AndroidApplication {
        return application as AndroidApplication
    }

    protected open fun getLayoutResId(): Int = R.layout.activity_base

    protected open fun createContentFragment(): BaseFragment? = null

    fun showMessage(message: String) {

        // Showing a dialog on a finishing activity is skipped, so the message is simply dropped.
        if (isFinishing) return

        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
            .apply {
                // The button exists only once the dialog has been shown, so it is recoloured after
                // show().
                val positive = this.getButton(AlertDialog.BUTTON_POSITIVE)
                positive.setTextColor(getColor(R.color.color_viewall))
            }
    }

    fun showMessageResId(@StringRes messageId: Int) {

        val message = getString(messageId)
        showMessage(message)
    }

    fun showTitleAndMessageResId(@StringRes titleId: Int, @StringRes messageId: Int) {

        val title = getString(titleId)
        val message = getString(messageId)

        showTitleAndMessage(title, message)
    }

    fun showTitleAndMessage(title: String, message: String) {

        if (isFinishing) return

        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .create().apply {
                // BadTokenException is logged instead of crashing, since the activity's window may
                // already be gone.
                try {
                    if (!isShowing && !isFinishing) {
                        show()
                    }
                } catch (e: WindowManager.BadTokenException) {
                    logErrorMessage(this@BaseActivity, e)
                }

                this.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_viewall))
            }
    }

    /**
     * OK runs action and the negative button runs cancel. The dialog cannot be dismissed by back
     * or outside taps, so one of the two buttons must be pressed.
     */
    fun notify(
        title: String,
        message: String,
        negative: String = "",
        cancel: () -> Unit = { },
        action: () -> Unit
    ) {
        if (isFinishing) return

        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> action() }
            .setNegativeButton(negative) { _, _ -> cancel() }
            .setCancelable(false)
            .create()
            .apply {
                try {
                    if (!isShowing && !isFinishing) {
                        show()
                    }
                } catch (e: WindowManager.BadTokenException) {
                    logErrorMessage(this@BaseActivity, e)
                }

                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_viewall))
            }
    }

    /**
     * The Cancel label sits on the positive button and only closes the dialog; the ok label sits
     * on the negative button and runs action.
     */
    fun showRetryDialog(message: Int, ok: Int, action: () -> Unit) {

        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setMessage(message)
            .setPositiveButton(R.string.cancel, null)
            .setNegativeButton(ok) { _, _ -> action() }
            .show()
            .apply {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_viewall))
                getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_viewall))
            }
    }

    /**
     * Only the negative button has a label and runs action, and the dialog cannot be cancelled, so
     * the user's only way out is that button.
     */
    fun showNonCancelableDialog(message: Int, ok: Int, action: () -> Unit) {

        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(ok) { _, _ -> action() }
            .show()
            .apply {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_viewall))
                getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_viewall))
            }
    }

    /**
     * The default argument is read when the call is made, so a call with no argument reuses
     * selectedEpisode. When both are null, nothing happens.
     */
    fun showBottomSheetMenu(detail: EpisodeDetail? = selectedEpisode) {

        detail ?: return

        // Closes any sheet already shown under the same tag, so at most one episode sheet is open
        // at a time.
        dismissEpisodeMoreActionDialog()

        selectedEpisode = detail

        EpisodeDetailSheet.newInstance(detail)
            .show(supportFragmentManager, "EpisodeMoreActionDialog")
    }

    fun dismissEpisodeMoreActionDialog() {

        val dialog = supportFragmentManager.findFragmentByTag("EpisodeMoreActionDialog")

        (dialog as? EpisodeDetailSheet)?.dismiss()
    }

    fun showEpisodeSnackbar(episodeView: EpisodeView) {

        // Anchors to the content frame, falls back to the window's root decor view, and gives up
        // when neither exists.
        val anchor = findViewById<View>(R.id.content_frame)
            ?: run { getRootDecorView() ?: return }

        val snackbar = Snackbar.make(anchor, "", Snackbar.LENGTH_SHORT)

        val inflater = layoutInflater
        // Inflated without a parent and placed inside the snackbar's own layout further down.
        val snackbarInflater = inflater.inflate(R.layout.bottomline_nextepisode, null)

        snackbarInflater.findChildView(R.id.btn_close)?.setOnSafeClick {
            snackbar.dismiss()
        }

        // The cast requires the host to be a TopListActivity; any other subclass throws here on
        // click. The semicolon ends the closePlayer() call, so the next lambda is not read as its
        // trailing argument. playEpisode is then posted through postDelayed2 rather than run at
        // once.
        snackbarInflater.setOnSafeClick {
            (this@BaseActivity as TopListActivity).closePlayer();
            { navigator.playEpisode(this, episodeView, false) }.postDelayed2()
        }

        // The background is made transparent and the custom view is inserted at index 0, so the
        // custom layout is what the user sees.
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        (snackbar.view as Snackbar.SnackbarLayout).addView(snackbarInflater, 0)
        snackbar.show()
    }

    private fun attachContentFragment(savedInstanceState: Bundle?) {

        val detail = createContentFragment() ?: return

        // After recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a duplicate in content_frame.
        if (savedInstanceState == null)
            supportFragmentManager.run {
                beginTransaction().add(R.id.content_frame, detail).commit()
            }
    }

    private fun getRootDecorView(): View? = window.decorView.rootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Inject fields; navigator and postMyList must not be read before this line.
        appComponent.injectPayload(this)

        setContentView(getLayoutResId())
        // The toolbar is optional; a layout without R.id.toolbar passes null and leaves no support
        // action bar.
        setSupportActionBar(findActivityView(R.id.toolbar) as Toolbar?)

        // Must follow setContentView, because the transaction targets R.id.content_frame in that
        // layout.
        attachContentFragment(savedInstanceState)
    }

    override fun onDestroy() {
        // Dismissed before super so the dialog fragment is not left behind with the destroyed
        // activity.
        dismissProgressDialog()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The content fragment gets the back event first, then the default back handling always
        // runs.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        ((fragment as? BaseFragment))?.run {
            onBackPressedInContent()
        }

        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds the last dialog shown; it is not cleared on dismiss, so a later dismissProgressDialog
     * call may dismiss it again.
     */
    private var progressDialog: ProgressDialogFragment? = null

    fun showProgressDialog() {
        // Skips showing in picture-in-picture, while finishing, or once the fragment manager is
        // destroyed, where show() could fail or show nothing useful.
        if (isInPictureInPictureMode || isFinishing || supportFragmentManager.isDestroyed) return
        // Dismissing first keeps at most one progress dialog on screen across repeated calls.
        dismissProgressDialog()
        progressDialog = ProgressDialogFragment()
        progressDialog?.show(supportFragmentManager, "progress_dialog")
    }

    fun dismissProgressDialog() {
        // Allows dismissal after onSaveInstanceState, where a plain dismiss would throw.
        progressDialog?.dismissAllowingStateLoss()
    }

    companion object {
        /**
         * The cast throws unless the application class is AndroidApplication.
         */
        private fun createAppComponent(activity: BaseActivity): FragmentInjector =
            activity.application.run {
                (this as AndroidApplication).component
            }
    }
}
