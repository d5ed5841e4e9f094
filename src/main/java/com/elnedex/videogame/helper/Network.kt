package com.elnedex.videogame.helper

import android.content.Context
import android.net.ConnectivityManager
import com.elnedex.videogame.R
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Server calls. Every call is a JSON POST whose reply is a JSON object with at least "result".
 * The Java system property server.url (e.g. http://127.0.0.1:8765) replaces the scheme, host and
 * port of every URL, keeping its path; without it each URL is called as written.
 */
object Network {
    /** Set by the network listener in MainActivity, and to true by a passing onlineCheck. */
    var internetConnected = true

    private val mapper = ObjectMapper()

    /**
     * Posts the parameters as JSON and returns the reply as a map. Any failure (no connection, an
     * error status, a reply that is not JSON) gives result "FAILED" and a message.
     */
    suspend fun callServer(urlString: String, parameters: Map<String, Any?>): Map<String, Any?> = withContext(Dispatchers.IO) {
        try {
            val connection = URL(serverUrl(urlString)).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 15000
                connection.readTimeout = 60000
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")
                connection.outputStream.use { it.write(mapper.writeValueAsBytes(parameters)) }
                val code = connection.responseCode
                if (code !in 200..299) {
                    return@withContext failed("Server error $code")
                }
                val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                mapper.readValue<Map<String, Any?>>(body)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            failed(e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Downloads the user's collection (get_user_collection.php) and inserts its items into the
     * local table; on PASS the reply's items are all stored before it returns.
     */
    suspend fun callServerAndStoreItems(url: String, params: Map<String, Any?>, context: Context): Map<String, Any?> {
        val response = callServer(url, params)
        if (response["result"].asString() == "PASS") {
            withContext(Dispatchers.IO) {
                val rows = response["items"].asMapList().map { CollectionRow(it, it["id"].asInt()) }
                AppDataBase.getInstance(context).itemDao().insertAll(rows)
            }
        }
        return response
    }

    /**
     * Checks for a network, an internet connection and a reachable server, in that order, and sets
     * Config.isOnline. When showAlert is set, the first failed step shows its alert.
     */
    suspend fun onlineCheck(activity: Context, showAlert: Boolean = true): Boolean {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val networkAvailable = connectivity.activeNetworkInfo?.isConnected == true
        val failure = when {
            !networkAvailable -> R.string.offline_network_title to R.string.offline_network_message
            !internetConnected -> R.string.offline_internet_title to R.string.offline_internet_message
            !serverReachable() -> R.string.offline_server_title to R.string.offline_server_message
            else -> null
        }
        val online = failure == null
        Config.isOnline = online
        // Reaching the server proves the connection; only the network listener reports a loss.
        if (online) internetConnected = true
        if (failure != null && showAlert) {
            Helper.showErrorAlert(activity.getString(failure.first), activity.getString(failure.second), activity)
        }
        return online
    }

    /** GET of the health check URL; only status 200 counts. */
    private suspend fun serverReachable(): Boolean = withContext(Dispatchers.IO) {
        try {
            val connection = URL(serverUrl(Constants.urlHealthCheck)).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.responseCode == 200
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            false
        }
    }

    /** The URL with its origin replaced by the server.url property, when that is set. */
    internal fun serverUrl(urlString: String): String {
        val origin = System.getProperty("server.url")?.trim()?.trimEnd('/')
        if (origin.isNullOrEmpty()) return urlString
        val path = URL(urlString).file
        return origin + path.ifEmpty { "/" }
    }

    private fun failed(message: String): Map<String, Any?> = mapOf("result" to "FAILED", "message" to message)
}
