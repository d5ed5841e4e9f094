// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): a product, its
// price and the transaction a successful purchase hands over.
package com.revenuecat.purchases.models

class StoreProduct(val id: String, val price: Price)

class Price(val formatted: String)

class StoreTransaction(val productIds: List<String>)
