// Stand-in for Firebase Crashlytics (it needs a FirebaseApp config and a reachable back end):
// the user id and keys the app sets are dropped.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    fun setUserId(identifier: String) {
    }

    fun setCustomKey(key: String, value: String) {
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
