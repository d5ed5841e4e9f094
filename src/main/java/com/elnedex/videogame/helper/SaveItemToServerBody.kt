/*
 * Uploads the shared working item after encoding up to four image slots and checking required
 * fields, and returns "success" or "fail". If required data is missing or the server rejects the
 * save, an alert is shown on the main thread instead. On a SAVED reply, the server's ids,
 * timestamp and image URLs are copied into the working item, then temp files are removed and the
 * item is saved locally.
 */
package com.elnedex.videogame.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Base64OutputStream

import com.bumptech.glide.Glide
import com.elnedex.videogame.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SaveItemToServerBody {
    suspend operator fun invoke(context: Context): String {
        // When offline, it returns right away, before any file is read.
        if (!Network.onlineCheck(context)) return "fail"

        val saveData = CollectionData.createSaveData()
        (1..4).forEach { i ->
            val imagePath: String = workingItem["image_url_$i"].asString().replace("file:", "")
            val file = File(imagePath)
            if (file.exists()) {
                // Streams the file through a Base64 encoder, which must close before toString so
                // that its final padding is flushed.
                saveData["image_data_$i"] = FileInputStream(file).use { inputStream ->
                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                        Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT).use { base64Stream ->
                            inputStream.copyTo(base64Stream)
                        }
                        byteArrayOutputStream.toString()
                    }
                }
            } else {
                // A "delete" marker uploads a 1x1 placeholder image instead
                if (imagePath == "delete") {
                    val image = BitmapFactory.decodeResource(context.resources, R.drawable.img1x1)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
                    // Encoded with NO_WRAP, unlike the DEFAULT encoding above, which inserts line
                    // breaks.
                    saveData["image_data_$i"] = Base64.encodeToString(byteArray, Base64.NO_WRAP)
                }
            }
        }
        // Validation runs after image encoding, so the encoding work is done even when the save is
        // then refused.
        val requiredDataMissing = mutableListOf<String>()
        val mainImage = workingItem["image_url_1"].asString()
        if (mainImage.isBlank()) requiredDataMissing.add("- Main Image")
        Config.requiredToSaveFields.forEach { field ->
            if (Format.detailLabelString(workingItem, field, false).isBlank()) {
                requiredDataMissing.add("- ${field.fieldName}")
            }
        }
        if (requiredDataMissing.size != 0) {
            withContext(Dispatchers.Main) {
                ShowMissingDataAlert(requiredDataMissing, context)
            }
            return "fail"
        }
        val resultMap = Network.callServer("https://www.itemvault.example/mobile/save_item_v2.php", saveData)
        if (resultMap["result"].asString() == "SAVED") {
            workingItem["id"] = resultMap["id"].asInt()
            workingItem["identity_id"] = resultMap["identity_id"].asInt()
            val configIdField = Config.configType + "_id"
            // The id key depends on Config.configType; for example, a type "game" reads and writes
            // "game_id".
            workingItem[configIdField] = resultMap[configIdField].asInt()
            User.dataTimeStamp = resultMap["new_timestamp"].toString()
            (1..4).forEach { i ->
                val newImageUrl: String = resultMap["image_url_$i"].asString()
                if (!newImageUrl.isBlank()) {
                    workingItem["image_url_$i"] = newImageUrl + "?" + User.getRandomString(7)
                    Glide.with(context).load(newImageUrl).submit()
                }
            }

            // Temp files are removed only after the server reports SAVED, so a failed save leaves
            // them in place.
            Helper.deleteTempFiles(context)
            CollectionData.saveItemLocally(context)
            return "success"

        } else {
            withContext(Dispatchers.Main) {
                ShowSaveErrorAlert(resultMap, context)
            }
            return "fail"
        }
    }

}
