package com.elnedex.videogame

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (`mvn test -Pstart`, README "Start"): starts the server replacement on a loopback
 * port, runs the app from its manifest (the Application, then the launcher activity), lets it settle,
 * prints the texts on screen and writes target/screen.png. The flavour is the build's (-Dapp.type=...);
 * -Dstart.seed="Title A,Title B" first saves those items through the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val port = TestServer.reset()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        println("Server: http://127.0.0.1:$port  app: ${app.javaClass.name}  launcher: ${launcher.name}")
        var activity = Robolectric.buildActivity(launcher, launch).setup().get()
        var texts = settle(activity)
        // -Dstart.seed="A,B": saves those titles through the app's save call, then reloads the collection from the server.
        val titles = System.getProperty("start.seed").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (titles.isNotEmpty() && activity is MainActivity) {
            println("Saved: " + titles.map { seed(activity, it) })
            activity.menuItemSelected("reload_collection")
            texts = settle(activity)
        }
        // A screen the app opened on top (e.g. the collection select of the Everything build) is shown instead.
        shadowOf(activity).nextStartedActivity?.let { next ->
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            texts = settle(activity)
        }
        println("Screen (${activity.javaClass.simpleName}):")
        texts.forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${png.absolutePath}")
    }

    companion object {
        /**
         * Runs the main looper (and lets the app's background work finish) until the screen's texts
         * stay the same for a while with no "...ing..." loading text, or 30 s pass. Returns the texts.
         */
        fun settle(activity: Activity): List<String> {
            var last = emptyList<String>()
            var same = 0
            repeat(300) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
                val now = screenTexts(activity)
                same = if (now == last) same + 1 else 0
                last = now
                if (same >= 8 && now.none { it.endsWith("...") }) return now
            }
            return last
        }

        /** Saves one item with that title through the app's own save call (as the add flow does); returns its result. */
        fun seed(activity: Activity, title: String, wishlist: Boolean = false): String {
            CollectionData.isWishlist = wishlist
            workingItem = mutableMapOf("title" to title, "image_url_1" to "delete")
            var result = ""
            CoroutineScope(Dispatchers.Main).launch { result = CollectionData.saveItemToServer(activity) }
            repeat(600) {
                if (result.isNotEmpty()) return result.also { CollectionData.isWishlist = false }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(25)
            }
            return "timed out"
        }

        /** Visible texts of the window (toolbar title, lists, buttons) and of any dialog shown over it. */
        fun screenTexts(activity: Activity): List<String> {
            val texts = mutableListOf<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { dialog ->
                texts.add("[dialog]")
                dialog.window?.decorView?.let { walk(it) }
            }
            return texts
        }
    }
}
