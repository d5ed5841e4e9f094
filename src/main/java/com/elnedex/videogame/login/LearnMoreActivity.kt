/*
 * Shows an introduction screen whose two buttons open account creation or login through one shared
 * launcher. If either of those screens finishes with RESULT_OK, this screen returns a LOGIN
 * request code to its own caller and closes. In night mode one image is drawn with its colors
 * inverted.
 */
package com.elnedex.videogame.login

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityLearnMoreBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants

class LearnMoreActivity : BaseActivity() {

    private lateinit var binding : ActivityLearnMoreBinding

    /**
     * A 4x5 ColorMatrix that maps each red, green and blue value c to 255 - c and leaves alpha
     * unchanged. For example, a channel of 200 becomes 55, which turns the image into its
     * negative.
     */
    private val negative = floatArrayOf (
        -1.0f,     0f,     0f,    0f, 255f,
        0f, -1.0f,     0f,    0f, 255f,
        0f,     0f, -1.0f,    0f, 255f,
        0f,     0f,     0f, 1.0f,   0f
    )

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires.
     */
    private val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
            // Any result other than RESULT_OK, such as the user backing out, leaves this screen
            // open.
            result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {

            val returnIntent = Intent()
            returnIntent.putExtra("request", Constants.LOGIN)
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityLearnMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_learn_more, getString(R.string.toolbar_learn_more))

        val imgView = findViewById<ImageView>(R.id.iv_cloud_sync)

        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits. A null resources or
        // configuration yields null, which never equals UI_MODE_NIGHT_YES, so no filter is
        // applied.
        val uiMode = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            // This app is running in dark mode.
            imgView.colorFilter = ColorMatrixColorFilter(negative)
        }


        binding.btnCreate.setOnClickListener {
            val intent = Intent(this, CreateUserActivity::class.java)
            startForResult.launch(intent)
        }

        binding.tvLogin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startForResult.launch(intent)
        }
    }
}
