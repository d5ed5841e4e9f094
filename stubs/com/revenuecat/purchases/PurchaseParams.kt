// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): what to buy.
package com.revenuecat.purchases

import android.app.Activity

class PurchaseParams private constructor(builder: Builder) {
    val packageToPurchase: Package = builder.packageToPurchase

    class Builder(internal val activity: Activity, internal val packageToPurchase: Package) {
        fun build(): PurchaseParams = PurchaseParams(this)
    }
}
