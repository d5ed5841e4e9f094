// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): answers UNPAID.
// Offerings come from the table below, every purchase ends in its error callback, and restore and
// log-in find no active entitlement.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [block] on the main thread after the current call returns, as the SDK's callbacks do. */
    internal fun callback(block: () -> Unit) {
        mainHandler.post(block)
    }

    private val packages: List<Package>
        get() = PRICES.map { (id, price) -> Package(id, StoreProduct(id, Price(price))) }

    internal val offerings: Offerings
        get() = Offerings(packages.associate { it.identifier to Offering(it.identifier, listOf(it)) })

    /** Active entitlements are the table's packages that [testPurchaser] accepts; none by default. */
    internal val customerInfo: CustomerInfo
        get() = CustomerInfo(EntitlementInfos(
            packages.filter { testPurchaser?.invoke(it) == true }
                .associate { it.identifier to EntitlementInfo(it.identifier, true) }
        ))

    companion object {
        /**
         * One offering per product id, each with one package of the same id: the collection types
         * (the table_prefix values of stubs/data/configs.json), the three "everything" tiers and
         * the yearly Pro purchase (ProConstants.userPro).
         */
        private val PRICES: Map<String, String> =
            listOf("videogame", "movie", "book", "music", "comic").associateWith { "$4.99" } + mapOf(
            "everything_high" to "$19.99",
            "everything_middle" to "$14.99",
            "everything_low" to "$9.99",
            "user_pro" to "$19.99"
        )

        /** Stored only. */
        var logLevel: LogLevel = LogLevel.INFO

        lateinit var sharedInstance: Purchases
            private set

        /**
         * For tests only, set by test code and never by the app: decides whether a package counts
         * as bought. Null (the default) means every purchase fails and nothing is entitled.
         */
        var testPurchaser: ((Package) -> Boolean)? = null

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            sharedInstance = Purchases(configuration)
            return sharedInstance
        }
    }
}
