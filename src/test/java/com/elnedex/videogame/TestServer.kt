package com.elnedex.videogame

import com.elnedex.videogame.helper.AppDataBase
import stubs.server.StubServer

/**
 * Starts the server replacement from stubs/ once for the test run, on a free loopback port, and points
 * Network at it through the server.url setting. The app's singletons outlive a Robolectric test, so
 * reset() also closes the Room database that the previous test's files held.
 */
object TestServer {
    val port: Int by lazy {
        StubServer.start(0).also { System.setProperty("server.url", "http://127.0.0.1:$it") }
    }

    fun reset(): Int {
        AppDataBase.destroyInstance()
        return port
    }
}
