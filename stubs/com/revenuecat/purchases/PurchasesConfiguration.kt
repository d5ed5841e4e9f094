// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): the settings
// Purchases.configure takes.
package com.revenuecat.purchases

import android.content.Context

class PurchasesConfiguration private constructor(builder: Builder) {
    val context: Context = builder.context
    val apiKey: String = builder.apiKey

    class Builder(internal val context: Context, internal val apiKey: String) {
        fun build(): PurchasesConfiguration = PurchasesConfiguration(this)
    }
}
