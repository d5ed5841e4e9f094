package com.elnedex.videogame.helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Helper {
    /**
     * Holds the latest dialog from showDialog or showSupportDialog; it is lateinit, so check
     * isInitialized before reading it.
     */
    lateinit var currentDialog: AlertDialog
    var passedItems: String = ""

    //Show a dialog with the specified title, message, positive button text, negative button text, and context
    fun showDialog(
        title: String,
        message: String,
        positiveText: String,
        negativeText: String? = "",
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // A dialog needs a live Activity window; for any other context nothing is shown and the
        // callback never runs.
        if (context is Activity && !context.isFinishing) {
            val builder = MaterialAlertDialogBuilder(
                context,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
            )

            builder.setTitle(title)
            builder.setMessage(message)
            // Back presses and outside taps do nothing, so the callback runs only from a button.
            builder.setCancelable(false)

            builder.setPositiveButton(positiveText) { _, _ ->
                callback(true)
            }

            builder.setNegativeButton(negativeText) { _, _ ->
                callback(false)
            }
            // Only one dialog is tracked, so the visible one is closed before the reference is
            // replaced.
            if (::currentDialog.isInitialized && currentDialog.isShowing) {
                dismissWithCheck(currentDialog)
            }
            currentDialog = builder.create()
            currentDialog.show()
        }
    }

    //Dismiss a dialog only if the activity it belongs to is still alive.
    private fun dismissWithCheck(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) {
            // The cast throws if the dialog's context is not a ContextWrapper; the activity sits
            // in its base context.
            val baseContext = (dialog.context as ContextWrapper).baseContext
            if (baseContext is Activity) {
                if (!baseContext.isFinishing && !baseContext.isDestroyed) {
                    dismissWithTryCatch(dialog)
                }
            } else {
                dismissWithTryCatch(dialog)
            }
        }
    }
    //Dismiss a dialog with a try-catch block to safely close the dialog.
    private fun dismissWithTryCatch(dialog: Dialog?) {
        try {
            // Any exception from dismiss is swallowed silently.
            dialog!!.dismiss()
        } catch (e: Exception) {

        }
    }

    //Show a simple alert dialog with the specified title and message.
    fun showSimpleAlert(title: String, message: String, context: Context) {
        showDialog(title = title, message = message, positiveText = "OK", context = context) {}
    }

    //Show an error alert dialog with the specified title and message.
    suspend fun showErrorAlert(title: String, message: String, context: Context) {
        // Dialogs must be built on the main thread, so this can be called from background
        // coroutines.
        withContext(Dispatchers.Main) {
            showDialog(title = title, message = message, positiveText = "OK", context = context) {}
        }
    }

    //Show a support dialog with the specified title, message, subject, and context to prompt for
    //contacting support.
    fun showSupportDialog(
        title: String,
        message: String,
        subject: String,
        extraBody: String = "",
        context: Context
    ) {
        if (context is Activity && !context.isFinishing) {
            val builder = MaterialAlertDialogBuilder(
                context,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
            )
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setCancelable(false)

            builder.setPositiveButton(context.getString(R.string.dialog_cancel)) { _, _ -> }

            builder.setNegativeButton(context.getString(R.string.dialog_contact_support)) { _, _ ->
                val androidVersion = Build.VERSION.SDK_INT
                val device = Build.DISPLAY
                // The Error line is added only when extraBody is not empty.
                val body =
                    if (extraBody.isNotEmpty()) "App Version: 8004\n" +
                            "Device: $device\n" +
                            "Android Version: $androidVersion\n" +
                            "User: ${User.user}\n" +
                            "\n" +
                            "Error: $extraBody\n" +
                            "\n" +
                            "Please add any additional information about this error below..." else
                        "App Version: 8004\n" +
                                "Device: $device\n" +
                                " Android Version: $androidVersion\n" +
                                "User: ${User.user}\n" +
                                "\n" +
                                "Please add any additional information about this error below..."
                showEmailChooser(subject = subject, body = body, context = context)
            }
            // This path dismisses without checking whether the owning activity is still alive.
            if (::currentDialog.isInitialized && currentDialog.isShowing) {
                dismissWithTryCatch(currentDialog)
            }
            currentDialog = builder.create()
            currentDialog.show()
        }
    }

    //Save a map as JSON to app_data/json.json.
    @Throws(JsonProcessingException::class)
    fun saveJsonLocally(data: Map<String, Any>, context: Context): Boolean {
        val mapper = ObjectMapper()
        // Serializing happens outside the try, so a JsonProcessingException reaches the caller;
        // file errors are printed and return false.
        val jsonData = mapper.writeValueAsString(data)
        return try {
            val directory = File(context.filesDir, "app_data")
            if (!directory.exists()) {
                // Creates only the single app_data level; filesDir already exists.
                directory.mkdir()
            }
            val file = File(directory.absolutePath, "json.json")
            // An existing json.json is overwritten; use closes the stream even when the write
            // fails.
            FileOutputStream(file).use { outputStream ->
                outputStream.write(jsonData.toByteArray())
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    //Get a File object for a local file with the specified file name.
    fun getLocalFile(fileName: String, context: Context): File {
        val directory = File(context.filesDir, "app_data")
        // The file may not exist; callers check before using it.
        return File(directory.absolutePath, fileName)
    }
    //Delete local JSON file with the specified collection name.
    fun deleteLocalCollection(collectionName: String, context: Context) {
        // For example, "games" maps to app_data/games_collection.json.
        val file = getLocalFile(collectionName + "_collection.json", context)
        if (file.exists()) {
            file.delete()
        }
    }
    //Delete the app_data directory and everything in it.
    fun deleteAllLocalFiles(context: Context) {
        val directory = File(context.filesDir, "app_data")
        if (directory.exists()) {
            directory.deleteRecursively()
        }
    }
    //Delete all temporary files within the cache directory.
    fun deleteTempFiles(context: Context) {
        // listFiles returns null when the cache directory cannot be read; delete fails on
        // non-empty subdirectories, leaving them in place.
        val files = context.cacheDir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                file.delete()
            }
        }
    }
    //Delete a directory and all of its contents by recursively deleting its subdirectories
    // and files.
    fun deleteDirectoryTree(fileOrDirectory: File) {
        // Children are removed first because File.delete only removes empty directories.
        if (fileOrDirectory.isDirectory) {
            val files = fileOrDirectory.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    deleteDirectoryTree(file)
                }
            }
        }
        fileOrDirectory.delete()
    }
    //Get the total allowed item count for the current configuration from the stored purchases JSON.
    //Returns 10000000 if the configuration is paid, or the free item count otherwise.
    fun totalAllowedItemCountForConfig(): Int {
        val mapper = ObjectMapper()
        // A parse failure of User.purchases is not caught here.
        val purchased = mapper.readValue(User.purchases, object : TypeReference<Map<String, Any>>() {})
        return if (purchased[Config.configType].asInt() > 0) 10000000 else Config.freeItemCount
    }
    //Show an email chooser dialog with the specified subject, body, and context to allow the user
    // to select an email app to send an email.
    fun showEmailChooser(subject: String, body: String = "", context: Context) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        context.startActivity(Intent.createChooser(intent, "Select an email client"))
    }
    //Resize a bitmap image to a maximum width and height of 1000 pixels, maintaining its aspect ratio.
    fun resizeBitmap(image: Bitmap): Bitmap {
        val maxWidth = 1000f
        val maxHeight = 1000f

        // Images within bounds are returned as the same instance, not copied.
        if (image.width <= maxWidth && image.height <= maxHeight) {
            return image
        }

        val aspectRatio = image.width.toFloat() / image.height.toFloat()

        var newWidth = maxWidth
        var newHeight = maxHeight

        // For example, 2000x1000 (ratio 2.0) becomes 1000x500, and 1000x3000 becomes 333x1000.
        if (maxWidth / maxHeight > aspectRatio) {
            newWidth = maxHeight * aspectRatio
        } else {
            newHeight = maxWidth / aspectRatio
        }
        // toInt truncates, so a side can be one pixel under the exact scaled value.
        return Bitmap.createScaledBitmap(image, newWidth.toInt(), newHeight.toInt(), true)
    }
}
