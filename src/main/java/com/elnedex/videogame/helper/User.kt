package com.elnedex.videogame.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elnedex.videogame.R
import com.elnedex.videogame.pro.ProConstants
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import io.paperdb.Paper

/**
 * The account, kept in Paper so it lasts across starts. An empty user means no account; a user
 * ending in "@random.com" is an anonymous account made on this device.
 */
object User {
    interface UserStatusListener {
        fun onShowProStatusChanged(showPro: Boolean)
    }

    var listener: UserStatusListener? = null

    var user: String
        get() = Paper.book().read("user", "")
        set(value) {
            Paper.book().write("user", value)
        }

    /** -1 after log-out. */
    var user_id: Int
        get() = Paper.book().read("user_id", -1)
        set(value) {
            Paper.book().write("user_id", value)
        }

    /**
     * JSON map of table_prefix to purchased tier, e.g. {"videogame": 1}. A change of the pro state
     * is passed to the listener on the main thread.
     */
    var purchases: String
        get() = Paper.book().read("purchases", "{}")
        set(value) {
            val wasPro = isPro
            Paper.book().write("purchases", value)
            val nowPro = isPro
            if (wasPro != nowPro) {
                Handler(Looper.getMainLooper()).post { listener?.onShowProStatusChanged(nowPro) }
            }
        }

    /** The server's timestamp of the stored collection; "12345" forces a refresh. */
    var dataTimeStamp: String
        get() = Paper.book().read("data_timestamp", "12345")
        set(value) {
            Paper.book().write("data_timestamp", value)
        }

    var unlimited: Boolean
        get() = Paper.book().read("unlimited", false)
        set(value) {
            Paper.book().write("unlimited", value)
        }

    /** A named account; an anonymous one does not count. */
    val isLoggedIn: Boolean
        get() = user.isNotEmpty() && !user.endsWith("@random.com")

    /** True when the purchases hold the pro permission. */
    val isPro: Boolean
        get() = purchasesMap()[ProConstants.userPro].asInt() > 0

    private fun purchasesMap(): Map<String, Any?> {
        return try {
            ObjectMapper().readValue(purchases, object : TypeReference<Map<String, Any?>>() {})
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Makes an anonymous account (a random "@random.com" user with no password) and keeps it.
     * Returns false, after an alert, when the server refuses.
     */
    suspend fun createAccount(activity: Context): Boolean {
        val params = mapOf(
            "user" to getRandomString(20) + "@random.com",
            "password" to ""
        )
        val response = Network.callServer(Constants.url + "/create_user.php", params)
        if (response["result"].asString() != "PASS") {
            Helper.showErrorAlert(
                activity.getString(R.string.title_error),
                response["message"].asString("Could not create an account, please try again."),
                activity
            )
            return false
        }
        user = response["user"].asString()
        user_id = response["user_id"].asInt(-1)
        purchases = "{}"
        unlimited = false
        dataTimeStamp = "12345"
        return true
    }

    /**
     * Reads the account's tiers from get_configs_and_tiers.php, whose reply carries them as
     * "purchases" (the same JSON text as login.php); without that key the stored ones stay.
     */
    suspend fun getPurchases() {
        if (user.isEmpty()) return
        val params = mapOf("user" to user)
        val response = Network.callServer(Constants.url + "/get_configs_and_tiers.php", params)
        val newPurchases = response["purchases"].asString()
        if (newPurchases.isNotEmpty()) {
            purchases = newPurchases
        }
    }

    /** Random letters and digits, e.g. for an anonymous user name or a cache-busting suffix. */
    fun getRandomString(length: Int): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..length).map { chars.random() }.joinToString("")
    }
}
