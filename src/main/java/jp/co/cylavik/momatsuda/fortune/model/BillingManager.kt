/*
 * Wraps the billing client to buy one product at a time and to check whether a monthly
 * subscription is still active. initialize must run before startPurchase, because startPurchase
 * uses the client that initialize builds. checkSubscription builds its own short-lived client and
 * needs no setup.
 */
package jp.co.cylavik.momatsuda.fortune.model

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult

/**
 * Purchases through the store's billing client. A finished purchase reaches the success callback
 * that initialize was given; a cancelled or failed one reaches the failure callback.
 */
class BillingManager {
    private var billingClient: BillingClient? = null

    fun initialize(activity: Activity, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // A response counts as a success only with code OK and at least one purchase;
        // cancellation, errors and an empty list all go to onFailure.
        billingClient = BillingClient.newBuilder(activity).setListener { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.isNotEmpty()) onSuccess() else onFailure()
        }.enablePendingPurchases().build().also { it.startConnection(ConnectionListener) }
    }

    fun startPurchase(activity: Activity, productId: String, isSubscription: Boolean) {
        // Subscriptions and one-time products need different SKU types in the flow params.
        val type = if (isSubscription) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        billingClient!!.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(productId).setType(type).build())
    }

    /**
     * Keeps the stored contract only while the store reports a monthly subscription, then calls
     * onEnd.
     */
    fun checkSubscription(activity: Activity, spm: SharedPreferencesManager, isMonthlyContracted: Boolean, onEnd: () -> Unit) {
        val client = BillingClient.newBuilder(activity).setListener { _, _ -> }.enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Any subscription whose SKU ends in ".monthly" counts; for example, "app.monthly"
                // matches and "app.yearly" does not.
                val subscribed = client.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.orEmpty().any { it.sku.endsWith(".monthly") }
                // A subscription that is found changes nothing. A lapsed one clears the stored
                // contract date, which marks the user as no longer a member.
                if (isMonthlyContracted && !subscribed) spm.contractDate = ""
                client.endConnection()
                onEnd()
            }

            override fun onBillingServiceDisconnected() {
                // On disconnect the stored contract is left as it is, and the caller still
                // proceeds.
                onEnd()
            }
        })
    }

    private object ConnectionListener : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {}
        override fun onBillingServiceDisconnected() {}
    }
}
