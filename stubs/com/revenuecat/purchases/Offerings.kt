// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): offerings, their
// packages, the customer's entitlements and the error type the callbacks hand over.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Offerings(private val all: Map<String, Offering>) {
    operator fun get(identifier: String): Offering? = all[identifier]

    fun getOffering(identifier: String): Offering? = all[identifier]
}

class Offering(val identifier: String, val availablePackages: List<Package>) {
    /** Throws NoSuchElementException when the offering has no such package. */
    fun getPackage(identifier: String): Package = availablePackages.first { it.identifier == identifier }
}

class Package(val identifier: String, val product: StoreProduct)

class CustomerInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo(val identifier: String, val isActive: Boolean)

class PurchasesError(val message: String)
