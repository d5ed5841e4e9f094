/*
 * Explains importing and steers a user without an account to account creation. onCreate inflates
 * the binding and sets the toolbar, then reads User.isLoggedIn. When it is false, the
 * create-account button is shown and a dialog offers the same step. Both paths end in
 * createAccount, which starts CreateUserActivity.
 */
package com.elnedex.videogame.menu

import android.content.Intent
import android.os.Bundle
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityImportBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.login.CreateUserActivity

/**
 * Tells how to import items. Importing needs a named account, so without one the screen offers to
 * create it, in a dialog on opening and with the create-account button.
 */
class ImportActivity : BaseActivity() {
    private lateinit var binding: ActivityImportBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_import, getString(R.string.toolbar_import))

        // The button and the dialog read User.isLoggedIn only in onCreate. Creating an account and
        // returning leaves the button shown unless the screen is created again.
        binding.btnCreateAccountImport.setVisible(!User.isLoggedIn)
        binding.btnCreateAccountImport.setOnClickListener { createAccount() }

        if (!User.isLoggedIn) {
            Helper.showDialog(
                getString(R.string.import_no_account_dialog_title),
                getString(R.string.import_no_account_dialog_message),
                getString(R.string.button_create_account),
                getString(R.string.button_cancel),
                this
            ) { create ->
                if (create) {
                    createAccount()
                }
            }
        }
    }

    private fun createAccount() {
        startActivity(Intent(this, CreateUserActivity::class.java))
    }
}
