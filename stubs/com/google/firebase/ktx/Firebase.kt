// Stand-in for Firebase's Kotlin extensions (com.google.firebase.ktx): the receiver of
// Firebase.crashlytics.
package com.google.firebase.ktx

object Firebase
