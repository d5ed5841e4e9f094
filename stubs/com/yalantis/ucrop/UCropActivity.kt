// Stand-in for com.yalantis:ucrop's crop screen (the library can't link here): copies the source
// image unchanged as JPEG to the destination and returns it the way UCrop.getOutput reads it.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class UCropActivity : Activity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)!!
        val destination: Uri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)!!
        // Reading may go to the network (a web image), so the copy runs off the main thread.
        Thread {
            try {
                val bitmap = openInput(source).use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("Could not decode $source")
                openOutput(destination).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                runOnUiThread {
                    setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
                    finish()
                }
            }
        }.start()
    }

    private fun openInput(uri: Uri): InputStream = when (uri.scheme) {
        "http", "https" -> URL(uri.toString()).openStream()
        "file" -> FileInputStream(File(uri.path!!))
        else -> contentResolver.openInputStream(uri)!!
    }

    private fun openOutput(uri: Uri): OutputStream = when (uri.scheme) {
        "file" -> FileOutputStream(File(uri.path!!))
        else -> contentResolver.openOutputStream(uri)!!
    }
}
