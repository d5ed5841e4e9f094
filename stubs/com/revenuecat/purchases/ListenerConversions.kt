// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): the lambda forms
// of its calls the app uses. Each answers on the main thread.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreTransaction

fun Purchases.getOfferingsWith(
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (offerings: Offerings) -> Unit
) {
    callback { onSuccess(offerings) }
}

/** Fails with an error (not a user cancel) unless a test's [Purchases.testPurchaser] accepts the package. */
fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (error: PurchasesError, userCancelled: Boolean) -> Unit = { _, _ -> },
    onSuccess: (purchase: StoreTransaction?, customerInfo: CustomerInfo) -> Unit
) {
    val pkg = purchaseParams.packageToPurchase
    callback {
        if (Purchases.testPurchaser?.invoke(pkg) == true) {
            onSuccess(StoreTransaction(listOf(pkg.product.id)), customerInfo)
        } else {
            onError(PurchasesError("Purchases are not available in this build."), false)
        }
    }
}

fun Purchases.restorePurchasesWith(
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (customerInfo: CustomerInfo) -> Unit
) {
    callback { onSuccess(customerInfo) }
}

fun Purchases.logInWith(
    appUserID: String,
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (customerInfo: CustomerInfo, created: Boolean) -> Unit
) {
    callback { onSuccess(customerInfo, false) }
}
