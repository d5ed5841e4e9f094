/*
 * Checks the e-mail and password typed in, then sends them with the stored User.user_id to
 * convert_user.php. Everything runs from the create button's click handler in this order: local
 * field checks, an online check, then the server call in a main-dispatcher coroutine. Only a PASS
 * reply writes anything locally: User.user becomes the e-mail, and the other stored User fields
 * are not touched here.
 */
package com.elnedex.videogame.login

import android.os.Bundle
import android.util.Patterns
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCreateUserBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Screen that turns the current anonymous account into one named by an e-mail and password. The
 * account keeps its id, so its items stay. Ends with RESULT_OK once the server has renamed it.
 */
class CreateUserActivity : BaseActivity() {

    private lateinit var binding : ActivityCreateUserBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityCreateUserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_create_account, getString(R.string.toolbar_create_account))

        binding.btnCreate.setOnClickListener {
            // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
            val email = binding.etEmail.text.toString().trim()
            val password = binding.etPassword.text.toString()

            // Empty fields produce an alert, while a malformed address below only puts an inline
            // error on the e-mail field.
            if (email.isEmpty() || password.isEmpty()) {
                Helper.showSimpleAlert(getString(R.string.title_error_missing_fields), "Please enter an e-mail address and a password.", this)
                return@setOnClickListener
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.etEmail.error = "Enter a valid email address."
                return@setOnClickListener
            }

            // user_id is read at tap time, so it reflects whatever account is stored at that
            // moment.
            val params = mapOf(
                "user_id" to User.user_id,
                "user" to email,
                "password" to password
            )

            // The alerts below touch the UI, so this scope runs on the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                // If onlineCheck returns false, the coroutine ends with no server call and no
                // result set, and the screen stays open.
                if (Network.onlineCheck(this@CreateUserActivity)) {
                    val result = Network.callServer(Constants.url + "/convert_user.php", params)
                    // Any result string other than PASS or EXISTS shows the generic error, and the
                    // screen stays open for another try.
                    when (result["result"].asString()) {
                        "PASS" -> {
                            User.user = email
                            // The result is set before finish so that the caller receives
                            // RESULT_OK in its result callback.
                            setResult(RESULT_OK)
                            finish()
                        }
                        "EXISTS" -> Helper.showSimpleAlert("Account Exists", "An account with this e-mail address already exists. Please log in instead.", this@CreateUserActivity)
                        else -> Helper.showSimpleAlert(getString(R.string.title_error), getString(R.string.login_something_went_wrong), this@CreateUserActivity)
                    }
                }
            }
        }
    }
}
