/*
 * Lets the user replace, crop or report one image of the working item, and hands the chosen image
 * path back when the screen is left with Back. A new image can come from the web search screen,
 * the camera (after a permission request) or the system content picker. Each route decodes a
 * bitmap, shrinks it with Helper.resizeBitmap, writes it to a new temporary JPEG through
 * saveBitmap and shows it in ivImage. All routes share currentPhotoPath, which createImageFile
 * repoints at every new file, so steps that can be cancelled keep the previous path to restore it.
 * toolbarButtonSetup has to run after each change of that path so the crop and report buttons
 * match it.
 */
package com.elnedex.videogame.infoeditviews.editimage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.AttrRes
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.color.MaterialColors
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityEditImageBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.helper.setVisible
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.core.content.FileProvider

class EditImageActivity : BaseActivity() {

    lateinit var binding : ActivityEditImageBinding

    /**
     * Path or address of the image being edited: it starts as the "url" extra and becomes a
     * temporary JPEG after any edit; the empty string marks no usable image and disables crop and
     * report.
     */
    var currentPhotoPath: String = ""
    private var cropDestinationPath: String = ""
    // The image shown before the camera was opened, kept for a capture that is cancelled.
    private var cameraSourcePath: String = ""

    /**
     * Receives the result of WebImageSearchActivity; a result other than OK leaves the current
     * image untouched.
     */
    private val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            intent?.let {
                // Only results tagged with request code WEB_IMAGE_SEARCH carry an image_url to load.
                if(intent.getIntExtra("request", 0) == Constants.WEB_IMAGE_SEARCH) {
                    // Glide fetches the remote image, but the listener below decides what ends up
                    // in ivImage.
                    Glide.with(this)
                        .load(intent.getStringExtra("image_url"))
                        .placeholder(R.drawable.placeholder)
                        .listener(object : RequestListener<Drawable> {
                            // Clearing the path makes toolbarButtonSetup disable crop and report;
                            // returning false lets Glide go on with its own failure handling on
                            // the target.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                println(e!!.localizedMessage)
                                Helper.showSimpleAlert("Image Error", "There was a problem loading this image. Please choose a different one.", this@EditImageActivity)
                                currentPhotoPath = ""
                                this@EditImageActivity.invalidateOptionsMenu()
                                toolbarButtonSetup()
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // An animated result gives only its first frame; any other
                                // drawable type yields null, and the load is then ignored without
                                // a message.
                                val bitmap: Bitmap? = when (resource) {
                                    is BitmapDrawable -> resource.bitmap
                                    is GifDrawable -> resource.firstFrame
                                    else -> null
                                }

                                // The resized bitmap is saved to a new temp file and decoded back
                                // from that file, so the view shows exactly the JPEG that was
                                // written.
                                bitmap?.let {
                                    val resizedBm = Helper.resizeBitmap(it)
                                    saveBitmap(resizedBm)
                                    val bm = BitmapFactory.decodeFile(currentPhotoPath)
                                    binding.ivImage.setImageBitmap(bm)
                                    this@EditImageActivity.invalidateOptionsMenu()
                                    toolbarButtonSetup()
                                }

                                // Returning true tells Glide the resource is handled, so it does
                                // not also put the full-size drawable into ivImage.
                                return true
                            }
                        })
                        .into(binding.ivImage)
                }
            }
        }
    }

    // Cropping section
    private var currentUri: Uri? = null
    private var cropSourceUri: Uri? = null

    /**
     * Receives the UCrop result; both branches change currentPhotoPath, so the menu and buttons
     * are refreshed afterwards.
     */
    private val cropImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if(it.resultCode == Activity.RESULT_OK) {
            // The output points at the destination file made in cropImage; processUri decodes it,
            // then saveBitmap deletes that file and writes the cropped image to yet another temp
            // file.
            currentUri = UCrop.getOutput(it.data!!)
            currentUri?.let { output -> processUri(output) }
        } else {
            // Cropping cancelled or failed, restore original photo path (a local file by its path)
            currentPhotoPath = if (cropSourceUri?.scheme == "file") cropSourceUri?.path ?: "" else cropSourceUri.toString()
        }
        invalidateOptionsMenu()
        toolbarButtonSetup()
    }

    /**
     * If the permission is refused nothing happens and the current image stays.
     */
    private val requestCameraPermission =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // The authority must match the FileProvider declared for this app, or
                // getUriForFile throws. createImageFile also sets currentPhotoPath to the empty
                // capture file here, so the path before it is kept for a cancelled capture.
                cameraSourcePath = currentPhotoPath
                val uri = FileProvider.getUriForFile(
                    applicationContext,
                    "com.elnedex.videogame.provider",
                    createImageFile()
                )
                currentUri = uri
                takePicture.launch(uri)
            }
        }
    /**
     * TakePicture writes the photo into the file behind currentUri and reports only whether that
     * worked.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            Glide.with(this)
                .load(currentUri)
                .placeholder(R.drawable.placeholder)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        println(e!!.localizedMessage)
                        Helper.showSimpleAlert("Image Error", "There was a problem loading this image. Please try again.", this@EditImageActivity)
                        currentPhotoPath = ""
                        this@EditImageActivity.invalidateOptionsMenu()
                        toolbarButtonSetup()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The capture is a JPEG file, so the drawable is cast straight to
                        // BitmapDrawable; unlike the web route, the resized bitmap in memory is
                        // shown rather than the file reread.
                        val bitmap = with(resource as BitmapDrawable) { bitmap }
                        val resizedBm = Helper.resizeBitmap(bitmap)
                        // saveBitmap deletes the capture file that currentPhotoPath still names
                        // and writes the resized copy to a new file.
                        saveBitmap(resizedBm)
                        binding.ivImage.setImageBitmap(resizedBm)
                        this@EditImageActivity.invalidateOptionsMenu()
                        toolbarButtonSetup()
                        return true
                    }
                })
                .into(binding.ivImage)
        } else {
            // Restores the image shown before the camera, so an aborted capture does not leave
            // currentPhotoPath on the empty capture file.
            currentPhotoPath = cameraSourcePath
        }
    }
    private val photoLibrary =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            // Handle the returned Uri
            if (uri != null) {
                processUri(uri)
            }
        }

    /**
     * Shared by the picker and the crop result: decodes the uri, applies its EXIF orientation,
     * shrinks it, saves it as the new current image and shows it. Any exception on the way ends in
     * a general alert.
     */
    private fun processUri(uri: Uri) {
        try
        {
            // ImageDecoder exists from API 28; older versions use the MediaStore helper.
            var bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.contentResolver, uri))
            } else {
                MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
            }
            if(bitmap != null) {
                // Rotates or mirrors as the source's EXIF orientation tag says before resizing,
                // since the JPEG written by Bitmap.compress does not carry the source's tags.
                bitmap = modifyOrientation(bitmap, uri)
                val bm = Helper.resizeBitmap(bitmap)
                saveBitmap(bm)
                binding.ivImage.setImageBitmap(bm)
                invalidateOptionsMenu()
                toolbarButtonSetup()
            } else {
                invalidateOptionsMenu()
                toolbarButtonSetup()
                Helper.showSimpleAlert(
                    getString(R.string.edit_image_loading_error_title),
                    getString(R.string.edit_image_loading_error_message),
                    this
                )
            }
        } catch(exception: Exception) {
            Helper.showSimpleAlert(
                "Apologies",
                "We can't process this image for some reason. Please choose a different one.",
                this
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_edit_image_top, getString(R.string.toolbar_edit_image))

        binding.btnReport.setOnClickListener {
            reportImage()
        }

        binding.btnCrop.setOnClickListener {
            cropImage()
        }

        binding.btnWebSearch.setOnClickListener {
            webImageSearch()
        }

        binding.btnPhotoLibrary.setOnClickListener {
            photoLibrary.launch("image/*")
        }

        binding.btnCamera.setOnClickListener {
            requestCameraPermission.launch(Manifest.permission.CAMERA)
        }

        // spaceCamera copies the button's visibility, so the spacer goes away together with the
        // camera button on devices without a camera.
        binding.btnCamera.setVisible(this.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        binding.spaceCamera.visibility = binding.btnCamera.visibility

        // Set up image viewer
        currentPhotoPath = intent.getStringExtra("url") ?: ""
        // Only a starting value: the camera and a successful crop replace currentUri, and here it
        // is just the "url" extra parsed as a string.
        currentUri = Uri.parse(currentPhotoPath)

        Config.glideLoadImage(currentPhotoPath, this)
            .into(binding.ivImage)

        toolbarButtonSetup()
    }

    /**
     * Looks only at whether currentPhotoPath is empty, not at whether the file exists, so it must
     * run after every change of that path.
     */
    fun toolbarButtonSetup() {
        if(currentPhotoPath == "") {
            binding.btnCrop.isEnabled = false
            binding.btnReport.isEnabled = false
            binding.btnCrop.setColorFilter(Color.GRAY)
            binding.btnReport.setColorFilter(Color.GRAY)
        } else {
            binding.btnCrop.isEnabled = true
            binding.btnReport.isEnabled = true
            // Resolves the whiteDayColorNight theme attribute, falling back to white when the
            // theme does not define it.
            val tint = MaterialColors.getColor(this, R.attr.whiteDayColorNight, Color.WHITE)
            binding.btnCrop.setColorFilter(tint)
            binding.btnReport.setColorFilter(tint)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_image_top_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home goes to the base handling; every other item deletes the current file and finishes
     * without setResult, so nothing is written to workingItem.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                super.onOptionsItemSelected(item)
            }
            else -> {
                // For a web address or other path that is no local file, delete just returns
                // false.
                File(currentPhotoPath).delete()
                finish()
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Back stores the current path, even an empty one, in the working item before the activity
     * closes.
     */
    override fun onBackPressed() {
        val position = intent.getIntExtra("image_number", 0)
        // image_number counts from zero while the keys count from one, so image_number 0 writes
        // image_url_1; a missing extra also maps to image_url_1.
        workingItem["image_url_${position + 1}"] = currentPhotoPath
        val intent = Intent().apply {
            putExtra("position", position)
        }
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * Runs the report on the main dispatcher in a new scope, with currentPhotoPath as it is at the
     * time of the click.
     */
    private fun reportImage() {
        val context = this
        CoroutineScope(Dispatchers.Main).launch {
            Item.reportImage(currentPhotoPath, context)
        }
    }

    /**
     * Member extension on Context so it can be called inside UCrop.Options().apply; returns
     * typedValue.data, which holds the color int once the attribute resolves to a color, with
     * resolveRefs following references to the final value.
     */
    fun Context.getColorFromAttr(
        @AttrRes attrColor: Int,
        typedValue: TypedValue = TypedValue(),
        resolveRefs: Boolean = true
    ): Int {
        theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }

    /**
     * Launches UCrop with the current image as source and a fresh temp file as destination, its
     * screen colored from this theme's attributes.
     */
    private fun cropImage() {
        val file = File(currentPhotoPath)
        cropSourceUri = if(file.exists()) {
            Uri.fromFile(file)
        } else {
            Uri.parse(currentPhotoPath)
        }

        if(cropSourceUri == null) {
            Helper.showSimpleAlert(
                getString(R.string.edit_image_loading_error_title),
                getString(R.string.edit_image_loading_error_message),
                this
            )
        } else {
            // createImageFile also repoints currentPhotoPath at the crop destination, which is why
            // a cancelled or failed crop has to restore it from cropSourceUri.
            val destinationUri = Uri.fromFile(createImageFile())
            cropDestinationPath = destinationUri.path ?: ""

            val uCropOptions = UCrop.Options().apply {
                setToolbarWidgetColor(getColorFromAttr(R.attr.whiteDayColorNight))
                setActiveControlsWidgetColor(getColorFromAttr(androidx.appcompat.R.attr.colorPrimary))
                setToolbarColor(getColorFromAttr(R.attr.toolbarBackgroundColor))
                setStatusBarColor(getColorFromAttr(R.attr.toolbarBackgroundColor))
            }

            // The result returns to the cropImage launcher above, which either processes the
            // output or restores the path from cropSourceUri.
            val intent = UCrop.of(cropSourceUri!!, destinationUri).withOptions(uCropOptions).getIntent(this)
            cropImage.launch(intent)
        }
    }

    private fun webImageSearch() {
        val intent = Intent(this, WebImageSearchActivity::class.java)
        startForResult.launch(intent)
    }

    /**
     * Returns the bitmap turned or mirrored to match the EXIF orientation read from the same uri;
     * if the metadata cannot be opened it returns the input unchanged.
     */
    private fun modifyOrientation(bitmap: Bitmap, imageUri: Uri): Bitmap {
        var bitmap = bitmap
        val ei: ExifInterface?
        try {
            val inputStream = contentResolver.openInputStream(imageUri)
            // use closes the stream once ExifInterface has read the tags; a null stream leaves ei
            // null, and the bitmap is then returned as it is.
            ei = inputStream?.use { ExifInterface(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            return bitmap
        }
        if(ei != null) {
            return when (ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate(bitmap, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate(bitmap, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate(bitmap, 270f)
                // TRANSVERSE and TRANSPOSE combine a quarter turn with a horizontal mirror: the
                // bitmap is rotated first and the rotated result is then flipped.
                ExifInterface.ORIENTATION_TRANSVERSE -> flip(rotate(bitmap, 270f), true, false)
                ExifInterface.ORIENTATION_TRANSPOSE -> flip(rotate(bitmap, 90f), true, false)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> flip(bitmap, true, false)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> flip(bitmap, false, true)
                else -> bitmap
            }
        }
        return bitmap
    }

    private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // createBitmap sizes the result to the rotated bounds, so a 4000x3000 bitmap turned 90
        // degrees comes back 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        val matrix = Matrix()
        // A scale of -1 mirrors along that axis, and createBitmap moves the mirrored content back
        // into positive coordinates, so no translate is needed.
        matrix.preScale((if (horizontal) -1 else 1).toFloat(), (if (vertical) -1 else 1).toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes the bitmap as JPEG at quality 50 to a new temp file, which createImageFile makes the
     * new currentPhotoPath, after deleting whatever local file the old path named, including a
     * file passed in through the intent.
     */
    fun saveBitmap(bitmap: Bitmap?) {
        // The old file has to be captured before createImageFile repoints currentPhotoPath, or it
        // could not be found again to delete it.
        val oldFile = File(currentPhotoPath)

        if (oldFile.exists()) {
            oldFile.delete()
        }

        val fos = FileOutputStream(createImageFile())

        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, fos)
        fos.close()
    }

    /**
     * Makes a new empty .jpg in the default temporary directory, named JPEG_ plus a
     * yyyyMMdd_HHmmss stamp, an underscore and random digits added by createTempFile. It also
     * points currentPhotoPath at the new file, so callers that can be cancelled save the previous
     * path first.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val imageFile = File.createTempFile(imageFileName, ".jpg")
        currentPhotoPath = imageFile.absolutePath
        return imageFile
    }
}
