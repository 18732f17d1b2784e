/*
 * Wraps a Play Billing client for subscription products and reports each outcome as a one-shot
 * LiveData event. On ON_CREATE, create() builds the client and connects. When setup succeeds, the
 * product details for every ProductType id and the user's current subscriptions are loaded.
 * launchPurchaseFlow remembers the target id in pendingProductId and queries owned subscriptions
 * first; it opens the purchase screen only when that query returns an empty list. Purchase results
 * come back through onPurchasesUpdated into processPurchases, which shares pendingProductId with
 * notifyPurchased; either path clears it once an event for it has been posted.
 */
package jp.co.fendevo.webapi.v4.core.repo

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ui.SingleLiveEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import jp.co.fendevo.webapi.v4.core.extension.buildStringBundle
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.logDebug
import jp.co.fendevo.webapi.v4.core.extension.logError
import jp.co.fendevo.webapi.v4.core.extension.logInfo
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.sendProductEvent

/**
 * Built only through getInstance. It is both the billing client's purchase listener and its
 * connection listener, so every client callback lands on this object.
 */
class BillingRepository private constructor(private val application: Application) :
	LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

	/**
	 * Assigned only in create(); touching it before ON_CREATE throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var billingClient: BillingClient
	private val purchaseLiveData = SingleLiveEvent<Purchase>()
	private val productIdLiveData = SingleLiveEvent<String>()
	private val multiplePurchasesLiveData = SingleLiveEvent<Boolean>()
	private val purchaseListLiveData = SingleLiveEvent<List<Purchase>>()
	/**
	 * Read by launchBillingFlow2 at launch time, so a purchase started before the details query
	 * returns finds no entry.
	 */
	private val productDetailsLiveData = SingleLiveEvent<Map<String, ProductDetails>>()

	// ターゲットとなる購入
	private var pendingProductId: String? = null


	/**
	 * Posts the list, then looks for a purchase containing pendingProductId. Example: pending "a"
	 * with purchases [p1 {b}, p2 {a}] posts multiple=true and then p2. With [p1 {b}] it posts "a"
	 * to productIdLiveData instead. func runs only when the list is null or empty.
	 */
	private fun processPurchases(purchasesList: List<Purchase>?, func:() -> Unit = {}) {
		logDebug(TAG, "processPurchases: $purchasesList")
		purchaseListLiveData.value = purchasesList
		if (!purchasesList.isNullOrEmpty()) {
			logAcknowledgementStatus(purchasesList)
			if (purchasesList.size > 1) {
				multiplePurchasesLiveData.value = true
			}
			purchasesList.forEach {
				// A null pending id matches nothing, so the loop posts no purchase.
				if (it.products.contains(pendingProductId)) {
					notifyPurchased(it)
					// A non-local return out of processPurchases itself, which skips the
					// product-id post below.
					return
				}
			}
			pendingProductId?.let {
				productIdLiveData.value = it
				pendingProductId = null
			}
		} else {
			func()
		}
	}

	/**
	 * Asks for one SUBS entry per enum constant, so every id is queried as a subscription.
	 */
	private fun queryProductDetails() {
		val queryProductDetailsParams =
			QueryProductDetailsParams.newBuilder().setProductList(
				ProductType.entries.map {
					QueryProductDetailsParams.Product
						.newBuilder()
						.setProductId(it.id)
						.setProductType(BillingClient.ProductType.SUBS)
						.build()
				}
			).build()
		logInfo(TAG, "queryProductDetailsAsync")
		billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
			logInfo(TAG, "queryProductDetailsAsync:  $billingResult")
			logInfo(TAG, "queryProductDetailsAsync:  $productDetailsList")
			val responseCode = billingResult.responseCode
			val debugMessage = billingResult.debugMessage
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				// Keyed by productId; constants that share an id collapse into one entry here.
				val map = HashMap<String, ProductDetails>()
				productDetailsList.forEach {
					map[it.productId] = it
					logInfo(TAG, "queryProductDetailsAsync: $it")
				}
				productDetailsLiveData.value = map
				logInfo(TAG, "queryProductDetailsAsync: count ${map.size}")
			} else {
				logInfo(TAG, "queryProductDetailsAsync: $responseCode $debugMessage")
			}
		}
	}

	/**
	 * func goes through to processPurchases, so it runs only when the response is OK and the list
	 * is empty or null; on any other code nothing follows the log.
	 */
	private fun queryPurchases(func:() -> Unit = {}) {
		if (!billingClient.isReady) {
			logError(TAG, "queryPurchases: BillingClient is not ready")
		}
		logDebug(TAG, "queryPurchases: SUBS")
		val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
		billingClient.queryPurchasesAsync(params.build()) { billingResult, list ->
			val responseCode = billingResult.responseCode
			val debugMessage = billingResult.debugMessage
			logDebug(TAG, "queryPurchases: $list")
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				processPurchases(list, func)
			} else {
				logInfo(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
			}
		}
	}

	/**
	 * The result is only logged, with no retry.
	 */
	private fun acknowledgePurchase(purchaseToken: String) {
		val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
		billingClient.acknowledgePurchase(params) { billingResult ->
			logDebug(TAG, "acknowledgePurchase: responseCode=${billingResult.responseCode} ${billingResult.debugMessage}")
		}
	}

	/**
	 * Sends an acknowledge request for every purchase, already acknowledged or not; the counts
	 * reflect each purchase's state before those requests.
	 */
	private fun logAcknowledgementStatus(purchasesList: List<Purchase>) {
		var ack_yes = 0
		var ack_no = 0
		for (purchase in purchasesList) {
			if (purchase.isAcknowledged) {
				ack_yes++
			} else {
				ack_no++
			}
			acknowledgePurchase(purchase.purchaseToken)
		}
		logDebug(TAG, "logAcknowledgementStatus: acknowledged=$ack_yes unacknowledged=$ack_no")
	}

	/**
	 * Returns the launchBillingFlow response code, or 0 when no details are cached for productId.
	 */
	private fun launchBillingFlow2(activity: Activity, productId: String): Int {
		val productDetail: ProductDetails? = productDetailsLiveData.value?.get(productId)
		if (productDetail == null) {
			logError(TAG, "Could not find productDetailId to make purchase.")
			notifyPurchased(null)
			return 0
		}
		// Uses the token of the first subscription offer in the details.
		val offerToken = productDetail.subscriptionOfferDetails?.get(0)?.offerToken.toString()
		val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
			.setProductDetails(productDetail)
			.setOfferToken(offerToken)
			.build()
		val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams)).build()
		if (!billingClient.isReady) {
			logError(TAG, "launchBillingFlow: BillingClient is not ready")
			notifyPurchased(null)
		}
		logInfo(TAG, "launchBillingFlow: productId: $productId, params: $params")
		// Only opens the purchase UI; the outcome arrives later in onPurchasesUpdated.
		val billingResult = billingClient.launchBillingFlow(activity, params)
		val billingResponse = billingResult.responseCode
		logDebug(TAG, "launchBillingFlow: BillingResponse=$billingResponse ${billingResult.debugMessage}")
		return billingResponse
	}

	/**
	 * A null purchase is only logged and leaves pendingProductId set; a non-null one is posted and
	 * clears it.
	 */
	private fun notifyPurchased(purchase: Purchase?) {
		logInfoMessage("notifyPurchased purchase= $purchase")
		if (purchase == null) {
			return
		}
		purchaseLiveData.value = purchase

		// 保持していたpendingProductIdをリセット
		pendingProductId = null
	}

	/**
	 * Runs through the lifecycle observer, so the owner must register this object. The connection
	 * result comes back in onBillingSetupFinished.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	fun create() {
		logDebug(TAG, "ON_CREATE")
		billingClient = BillingClient.newBuilder(application)
			.setListener(this)
			.enablePendingPurchases()
			.build()
		if (!billingClient.isReady) {
			logDebug(TAG, "BillingClient: Start connection...")
			billingClient.startConnection(this)
		}
	}

	/**
	 * Ends the connection only while the client reports ready.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun destroy() {
		logDebug(TAG, "ON_DESTROY")
		if (billingClient.isReady) {
			logDebug(TAG, "BillingClient can only be used once -- closing connection")
			billingClient.endConnection()
		}
	}

	/**
	 * OK hands the list to processPurchases without a fallback, so an empty result launches
	 * nothing. Every other code goes to notifyPurchased(null), which only logs.
	 */
	override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
		val responseCode = billingResult.responseCode
		logInfo(TAG, "onPurchasesUpdated: $responseCode ${billingResult.debugMessage}")
		when (responseCode) {
			BillingClient.BillingResponseCode.OK -> {
				when {
					purchases == null -> {
						logDebug(TAG, "onPurchasesUpdated: null purchase list")
						processPurchases(null)
					}
					else -> {
						processPurchases(purchases)
					}
				}
			}
			BillingClient.BillingResponseCode.USER_CANCELED -> {
				logInfo(TAG, "onPurchasesUpdated: User canceled the purchase")
				notifyPurchased(null)
			}
			BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
				logInfo(TAG, "onPurchasesUpdated: The user already owns this item")
				notifyPurchased(null)
			}
			BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
				logError(
					TAG,
					"onPurchasesUpdated: Developer error means that Google Play " +
							"does not recognize the configuration. If you are just getting started, " +
							"make sure you have configured the application correctly in the " +
							"Google Play Console. The product ID must match and the APK you " +
							"are using must be signed with release keys."
				)
				notifyPurchased(null)
			}
			else -> {
				notifyPurchased(null)
			}
		}
	}

	/**
	 * Both queries start together and finish independently, so purchases may be processed before
	 * the details map is filled.
	 */
	override fun onBillingSetupFinished(billingResult: BillingResult) {
		val responseCode = billingResult.responseCode
		logDebug(TAG, "onBillingSetupFinished: $responseCode ${billingResult.debugMessage}")
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			queryProductDetails()
			queryPurchases()
		}
	}

	/**
	 * Only logs; this class does not reconnect here.
	 */
	override fun onBillingServiceDisconnected() {
		logDebug(TAG, "onBillingServiceDisconnected")
	}

	/**
	 * These getters hand out the event objects themselves; productDetailsLiveData has no getter.
	 */
	fun getProductIdLiveData(): SingleLiveEvent<String> {
		return productIdLiveData
	}

	fun getPurchaseLiveData(): SingleLiveEvent<Purchase> {
		return purchaseLiveData
	}

	fun getMultiplePurchasesLiveData(): SingleLiveEvent<Boolean> {
		return multiplePurchasesLiveData
	}

	fun getPurchaseListLiveData(): SingleLiveEvent<List<Purchase>> {
		return purchaseListLiveData
	}

	/**
	 * Example: a user who already holds some other subscription gets productId posted to
	 * productIdLiveData, and no purchase screen opens.
	 */
	fun launchPurchaseFlow(activity: Activity, productId: String) {
		logEventWithBundle("in_app_purchase_start", buildStringBundle("product_id", productId))
		sendProductEvent("in_app_purchase_start", productId)

		// ターゲットとなる購入を保持
		pendingProductId = productId
		// Launching waits on the owned-subscription query, so the purchase UI opens only when that
		// query returns no subscriptions.
		queryPurchases {
			launchBillingFlow2(activity, productId)
		}
	}

	/**
	 * Each id is sent as a SUBS product id. TF_MON500_TAX10 and LIVE_MON500_TAX10 share an id, as
	 * do TF_YEAR5500_TAX10 and LIVE_YEAR5500_TAX10.
	 */
	enum class ProductType(val id: String) {
		TF_MON500_TAX10("bod_subsc_mon550_tax10"),
		TF_YEAR5500_TAX10("bod_subsc_year5500_tax10"),
		DEV_MONTHLY("dev_bod_subsc_mon500"),
		DEV_YEAR("dev_bod_subsc_year5500"),
		DEV_YEAR_NEW("dev_bod_subsc_year5000"),
		LIVE_MONTHLY("bod_subsc_mon500"),
		LIVE_YEAR("bod_subsc_year5500"),
		LIVE_YEAR_NEW("bod_subsc_year5000"),
		LIVE_MON500_TAX10("bod_subsc_mon550_tax10"),
		LIVE_YEAR5500_TAX10("bod_subsc_year5500_tax10");
	}

	companion object {
		private const val TAG = "BillingRepository"

		@Volatile
		private var INSTANCE: BillingRepository? = null

		fun getInstance(app: Application): BillingRepository =
			INSTANCE ?: synchronized(this) {
				INSTANCE ?: BillingRepository(app).also { INSTANCE = it }
			}
	}
}
