/*
 * Base for the app's screens. It sets up Paper storage and the network config, applies the theme
 * from Config, and locks portrait mode. It also recreates the screen on resume if the theme
 * changed meanwhile. Toolbar helpers put titles into tb_global_title instead of the action bar's
 * built-in title.
 */
package com.elnedex.videogame.helper

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.elnedex.videogame.R
import com.kknirmale.networkhandler.config.NetworkConfig

import io.paperdb.Paper

open class BaseActivity : AppCompatActivity() {
    /**
     * The theme name in effect when this activity was created, compared against Config in
     * onResume.
     */
    private var activityTheme = "Red"
    override fun onCreate(savedInstanceState: Bundle?) {
        Paper.init(this)
        activityTheme = Config.currentTheme
        // The theme is set before super.onCreate so that views created from then on use it.
        setTheme(Config.themeId)
        super.onCreate(savedInstanceState)
        NetworkConfig.initNetworkConfig(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        if (activityTheme != Config.currentTheme) {
            recreate()
        }
    }

    fun setupToolbar(toolbarId: Int, title: String = "") {
        val toolbar: Toolbar = findViewById(toolbarId)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            findViewById<TextView>(R.id.tb_global_title).text = title
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow acts like Back; the event is still passed to super afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setActionBarTitle(title: String) {
        supportActionBar?.apply {
            findViewById<TextView>(R.id.tb_global_title).text = title
        }
    }
}
