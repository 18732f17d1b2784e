/*
 * Wraps a billing repository for a screen: it creates the repository on construction and destroys
 * it when the view model is cleared. Product, purchase and history events are read straight from
 * the repository. Purchases arrive through an observed list, and the first one is sent as receipt
 * JSON plus signature to a token use case, which yields the authenticated user. A separate check
 * asks the default account use case and clears login state when the response code is not 1.
 */
package billing

import app.ui.BaseViewModel
import app.ui.BaseActivity
import app.ui.SingleLiveEvent
import com.android.billingclient.api.Purchase
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.clearLoginState
import jp.co.fendevo.webapi.v4.core.interactor.AccountByIdUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountDefaultUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.core.repo.BillingRepository

class PurchaseFlow(app: AndroidApplication,
                   private val getToken: AccountByIdUseCase,
                   private val checkPurchase: AccountDefaultUseCase) : BaseViewModel() {

    /**
     * Must be assigned through setActivity before launchBillingFlow; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: BaseActivity

    private val billingRepository: BillingRepository = BillingRepository.getInstance(app)
    /**
     * Each event is fetched from the repository only on first access, and later reads reuse that
     * same object.
     */
    val purchasesFlow: SingleLiveEvent<String> by lazy { fetchPurchasesFlow() }
    val skuFlow: SingleLiveEvent<Purchase> by lazy { fetchSkuFlow() }
    val historyFlow: SingleLiveEvent<Boolean> by lazy { fetchHistoryFlow() }

    init {
        billingRepository.create()
    }

    private fun fetchPurchasesFlow(): SingleLiveEvent<String> {
        return billingRepository.getProductIdLiveData()
    }

    private fun fetchSkuFlow(): SingleLiveEvent<Purchase> {
        return billingRepository.getPurchaseLiveData()
    }

    private fun fetchHistoryFlow(): SingleLiveEvent<Boolean> {
        return billingRepository.getMultiplePurchasesLiveData()
    }

    // Only the first purchase in the list is verified
    private fun handlePurchases(function: (AuthUserEntity) -> Unit, fail: () -> Unit, list: List<Purchase>?) {
        // A null list and an empty list both go to fail, and no verification request is made.
        if (list.isNullOrEmpty()) {
            fail()
        } else {
            verifyPurchase(list[0], function)
        }
    }

    fun launchBillingFlow(productType: BillingRepository.ProductType) {
        billingRepository.launchPurchaseFlow(activity, productType.id)
    }

    fun queryPurchases(activity: BaseActivity, function: (AuthUserEntity) -> Unit, fail: () -> Unit) {
        // Every emission while the activity is active reruns handlePurchases, and each call to
        // this method adds another observer.
        billingRepository.getPurchaseListLiveData().observe(activity) {
            handlePurchases(function, fail, it)
        }
    }

    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    fun verifyPurchase(purchase: Purchase, success: (AuthUserEntity) -> Unit) {
        val receipt: String = purchase.originalJson
        val signature: String = purchase.signature
        getToken(CredentialsParam(receipt, signature)) {
            // A left result goes to handleFailure and never reaches success; a right result, the
            // authenticated user, is passed to success.
            it.fold({ handleFailure(it) }, success)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the repository created in init, so nothing in this class should use it
        // afterwards.
        billingRepository.destroy()
    }

    fun checkAuthorization(function: (AuthUserEntity) -> Unit) {
        checkPurchase(UseCase.EmptyParams()) {
            // A failed check is ignored, so function is not called at all on failure.
            it.fold({}, {
                // Any code other than 1 clears login state, yet function still receives the entity
                // afterwards.
                if (it.responseCode != 1) {
                    clearLoginState()
                }
                function(it)
            })
        }
    }

    companion object {

    }
}
