package com.elnedex.videogame

import android.app.Application
import android.os.Looper
import com.elnedex.videogame.helper.AppDataBase
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.workingItem
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/**
 * Starts the server replacement from stubs/ once for the test run, on a free loopback port, and points
 * Network at it through the server.url setting. The app's singletons outlive a Robolectric test, so
 * reset() also closes the Room database that the previous test's files held, starts Paper on the
 * application with its default book emptied, and points java.io.tmpdir (File.createTempFile's folder)
 * at the application's cacheDir, as on a device.
 */
object TestServer {
    val port: Int by lazy {
        StubServer.start(0).also { System.setProperty("server.url", "http://127.0.0.1:$it") }
    }

    fun reset(): Int {
        AppDataBase.destroyInstance()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("java.io.tmpdir", app.cacheDir.path)
        Paper.init(app)
        Paper.book().destroy()
        return port
    }

    /**
     * The start many tests share: reset(), the [displayName] collection's tab with an empty
     * working item, then the app's own start calls (online check, anonymous account, config). Returns the app.
     */
    fun newAccount(displayName: String = "Video Games"): Application {
        reset()
        val app = RuntimeEnvironment.getApplication()
        Config.displayName = displayName
        CollectionData.isWishlist = false
        workingItem = mutableMapOf()
        await {
            Network.onlineCheck(app, false)
            User.createAccount(app)
            Config.setupApp(app)
        }
        return app
    }
}

/**
 * Runs the main looper and sleeps a little (for the app's background threads) until [condition] holds;
 * fails after 15 s naming [what]. With [advanceMs] the looper's clock moves on that much each round, so
 * delayed posts (debounces, animations, frames) come due.
 */
fun waitUntil(what: String = "the condition", advanceMs: Long = 0, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        if (advanceMs == 0L) shadowOf(Looper.getMainLooper()).idle()
        else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs))
        Thread.sleep(10)
    }
}

/** Runs a suspend call off the main thread while the main looper serves what it posts there; its result. */
fun <T> await(block: suspend () -> T): T {
    var result: Result<T>? = null
    CoroutineScope(Dispatchers.IO).launch { result = runCatching { block() } }
    waitUntil("call") { result != null }
    return result!!.getOrThrow()
}
