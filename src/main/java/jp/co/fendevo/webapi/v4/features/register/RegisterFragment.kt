/*
 * Runs the subscription sign-up screen, from plan choice through purchase and server check to
 * closing the activity. The purchase buttons stay disabled until the agreement box is checked. A
 * tap checks connectivity and then starts the billing flow for the monthly or yearly product.
 * Purchases come back through the skuFlow observer, which logs analytics, asks billingVM to
 * verify, and either finishes the host with RESULT_OK or clears the login state. Remote config
 * strings can replace the price labels, and the TYPE_REGISTER_BACK argument decides whether back
 * navigates up or closes the activity.
 */
package jp.co.fendevo.webapi.v4.features.register

import jp.co.fendevo.webapi.v4.core.exception.Failure
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.ui.BaseActivity
import app.ui.BaseFragment
import billing.PurchaseFlow
import com.android.billingclient.api.Purchase
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.clearLoginState
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.isOffline
import jp.co.fendevo.webapi.v4.core.extension.loadRegisterImage
import jp.co.fendevo.webapi.v4.core.extension.logAppsFlyerEvent
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeLiveData
import jp.co.fendevo.webapi.v4.core.extension.openUrl
import jp.co.fendevo.webapi.v4.core.extension.sendEvent
import jp.co.fendevo.webapi.v4.core.extension.sendProductListEvent
import jp.co.fendevo.webapi.v4.core.extension.sendScreenEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.repo.BillingRepository
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import environment.EnvironmentRegistry

class RegisterFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated before any click listener that uses it is attached, so
     * purchaseProduct and handlePurchased cannot run while it is still uninitialized.
     */
    lateinit var billingVM: PurchaseFlow

    override fun getLayoutResId(): Int {
        return R.layout.fragment_register
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so it happens before onViewCreated reads viewModelFactory.
        appComponent.injectRegister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sendScreenEvent("sign_up", "新規会員登録ページ")
        // Both buttons start disabled whatever the checkbox shows, and only the checkbox listener
        // below enables them again.
        findFragmentView(R.id.payMonthText)?.isEnabled = false
        findFragmentView(R.id.payAnnuallyText)?.isEnabled = false
        setUpListeners()

        val vm = ViewModelProvider(this, viewModelFactory).get(PurchaseFlow::class.java)
        observeLiveData(vm.skuFlow, this::handlePurchased)
        // Every emission shows the same message, whatever value it carries.
        observeLiveData(vm.purchasesFlow) { showMessageResId(R.string.dev_purchase_none) }
        observeFailure(vm.failureEvent, this::handleFailure)

        billingVM = vm

        // Requires the host to be a BaseActivity, because the non-null cast throws for any other
        // host or for a detached fragment.
        billingVM.setActivity(activity as BaseActivity)

        findFragmentChildView<CheckBox>(R.id.checkAgreeConfirmed)?.setOnCheckedChangeListener { _, isChecked ->
            findFragmentView(R.id.payMonthText)?.isEnabled = isChecked
            findFragmentView(R.id.payAnnuallyText)?.isEnabled = isChecked
        }


        findFragmentView(R.id.payMonthText)?.setOnSafeClick {
            // An offline tap only shows a message and never reaches the billing flow.
            if (isOffline(activity)) {
                showMessageResId(R.string.app_error_msg_network_connection_failed)
            } else {
                purchaseProduct(0)
            }
        }
        findFragmentView(R.id.payAnnuallyText)?.setOnSafeClick {
            if (isOffline(activity)) {
                showMessageResId(R.string.app_error_msg_network_connection_failed)
            } else {
                purchaseProduct(1)
            }
        }

        val registerBgUrl = EnvironmentRegistry.getBaseUrl() + "info/app/signup/bg_image.png"
        findFragmentChildView<ImageView>(R.id.ivRegisterBg)?.let { iv ->
            iv.loadRegisterImage(registerBgUrl)
        }

        // Each remote config key below overrides its label only when non-empty, so an unset key
        // keeps the text from the layout.
        val freePeriodRedText =
            Firebase.remoteConfig.getString("free_period_red_text")
        if (freePeriodRedText.isNotEmpty()) {
            findFragmentChildView<TextView>(R.id.tvSubMonthPriceSpecial)?.text = freePeriodRedText
        }

        val subScMonPriceDescText =
            Firebase.remoteConfig.getString("subsc_mon_price_desc_text")
        if (subScMonPriceDescText.isNotEmpty()) {
            findFragmentChildView<TextView>(R.id.tvSubMonthPriceTaxInclude)?.text = subScMonPriceDescText
        }

        val subScMonPriceText =
            Firebase.remoteConfig.getString("subsc_mon_price_text")
        if (subScMonPriceText.isNotEmpty()) {
            findFragmentChildView<TextView>(R.id.tvSubMonthPrice)?.text = subScMonPriceText
        }

        val subScYearlyPriceDescText =
            Firebase.remoteConfig.getString("subsc_year_price_desc_text")
        if (subScYearlyPriceDescText.isNotEmpty()) {
            // Turns a literal backslash-n into a real line break, so a remote value such as "a\nb"
            // shows on two lines.
            findFragmentChildView<TextView>(R.id.tvSubYearlyPriceTaxInclude)?.text =
                subScYearlyPriceDescText.replace("\\n", "\n")
        }

        val subScYearlyPriceText =
            Firebase.remoteConfig.getString("subsc_year_price_text")
        if (subScYearlyPriceText.isNotEmpty()) {
            findFragmentChildView<TextView>(R.id.tvSubYearlyPrice)?.text = subScYearlyPriceText
        }

        // Must follow the overrides above so the bottom line repeats the final monthly price,
        // followed by the suffix string.
        findFragmentChildView<TextView>(R.id.tvMonthToMonthPrice)?.text =
            findFragmentChildView<TextView>(R.id.tvSubMonthPrice)?.text.toString() + getString(R.string.dev_subscribe_bottom_mon)

        findFragmentChildView<TextView>(R.id.tvYearToYearPrice)?.text =
            findFragmentChildView<TextView>(R.id.tvSubYearlyPrice)?.text.toString() + getString(R.string.dev_subscribe_bottom_year)
    }

    /**
     * A null purchase is ignored. Analytics are sent before verification, so they fire even when
     * the server later rejects the purchase.
     */
    private fun handlePurchased(purchase: Purchase?) {
        if (purchase != null) {
            val bundle = Bundle()
            bundle.putStringArrayList("product_id", purchase.skus)
            logEventWithBundle("in_app_purchase_complete", bundle)

            sendProductListEvent("in_app_purchase_complete", purchase.skus)
            sendEvent("product_name", purchase.skus)

            logAppsFlyerEvent(
                context,
                if (isMonthlyPurchase(purchase.skus)) "Purchase_Month" else "Purchase_Year"
            )

            // The progress indicator stays up until the verify callback or handleFailure hides it.
            showProgress()
            billingVM.verifyPurchase(purchase) {
                hideProgress()
                // Success needs both status 200 and available, so a 200 with available false falls
                // to the last branch. Status 404 or 406 shows the user-not-found message, and any
                // other status shows the not-registered message.
                if (it.status == 200 && it.available) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else if (it.status == 404 || it.status == 406) {
                    clearLoginState()
                    showMessage(getString(R.string.text_register_user_not_found_message))
                } else {
                    clearLoginState()
                    showMessage(getString(R.string.show_message_not_registered_user))
                }
            }
        }
    }

    // Monthly products; any other purchase counts as yearly
    private fun isMonthlyPurchase(it: ArrayList<String>): Boolean {
        // A purchase with several skus counts as monthly if any one of them matches.
        return it.contains(BillingRepository.ProductType.TF_MON500_TAX10.id)
                || it.contains(BillingRepository.ProductType.DEV_MONTHLY.id)
                || it.contains(BillingRepository.ProductType.LIVE_MON500_TAX10.id)
    }

    private fun handleFailure(failure: Failure) {
        // The dialog is shown before the progress indicator is hidden, covering a failure that
        // arrives while verification is pending.
        failure.showErrorDialog(this)
        hideProgress()
    }

    private fun setUpListeners() {
        /*When TYPE_REGISTER_BACK is 2, back closes the activity instead of navigating up*/
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With no arguments or no such key the value is null or 0, which is not 2, so the
                // screen navigates up.
                if(arguments?.getInt("TYPE_REGISTER_BACK") != 2) {
                    NavHostFragment.findNavController(this@RegisterFragment).navigateUp()
                } else {
                    activity?.finish()
                }
            }
        })
        // The on-screen back button uses the same rule as the system back callback.
        findFragmentView(R.id.iblBack)?.setOnSafeClick {
            if(arguments?.getInt("TYPE_REGISTER_BACK") != 2) {
                Navigation.findNavController(it).navigateUp()
            } else {
                activity?.finish()
            }
        }

        findFragmentChildView<TextView>(R.id.register_help)?.setOnSafeClick {
            activityContext.openUrl(
                EnvironmentRegistry.getBaseUrl() + "hc/ja?utm_source=bodapp&utm_medium=android&utm_campaign=helpcenter"
            )
        }

        findFragmentView(R.id.tvSystemRequirement)?.setOnSafeClick {
            // The web view screen gets the tapped label's own text as its title and a page under
            // the environment base URL.
            it.findNavController()?.navigate(
                R.id.webview_graph,
                bundleOf(
                    Pair("EXTRA_TITLE", findFragmentChildView<TextView>(R.id.tvSystemRequirement)?.text),
                    Pair("EXTRA_URL", EnvironmentRegistry.getBaseUrl() + "info/help/android/requirement.html")
                )
            )
        }
        findFragmentView(R.id.tvPrivacyPolicy)?.setOnSafeClick {
            it.findNavController()?.navigate(
                R.id.webview_graph,
                bundleOf(
                    Pair("EXTRA_TITLE", findFragmentChildView<TextView>(R.id.tvPrivacyPolicy)?.text),
                    Pair("EXTRA_URL", EnvironmentRegistry.getBaseUrl() + "info/help/android/personal.html")
                )
            )
        }
        findFragmentView(R.id.tvTermsOfUse)?.setOnSafeClick {
            it.findNavController()?.navigate(
                R.id.webview_graph,
                bundleOf(
                    Pair("EXTRA_TITLE", findFragmentChildView<TextView>(R.id.tvTermsOfUse)?.text),
                    Pair("EXTRA_URL", EnvironmentRegistry.getBaseUrl() + "info/kiyaku/app/kiyaku_a.html")
                )
            )
        }
    }

    /**
     * Index 0 buys LIVE_MON500_TAX10 and index 1 buys LIVE_YEAR5500_TAX10, and any other index
     * does nothing.
     */
    private fun purchaseProduct(index: Int) {
        when (index) {
            0 -> billingVM.launchBillingFlow(BillingRepository.ProductType.LIVE_MON500_TAX10)
            1 -> billingVM.launchBillingFlow(BillingRepository.ProductType.LIVE_YEAR5500_TAX10)
        }
    }

    companion object {
    }
}
