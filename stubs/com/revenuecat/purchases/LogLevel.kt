// Stand-in for RevenueCat's purchases SDK (billing back end not reachable here): the log level
// MyApp sets.
package com.revenuecat.purchases

enum class LogLevel { INFO }
