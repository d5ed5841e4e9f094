/*
 * Checks that both fields are filled, then posts them to login.php in a coroutine on the main
 * thread. The reply's result picks the path: "PASS" stores the account, "NO" shows a
 * wrong-credentials alert, and anything else shows a generic error. On "PASS", the User fields are
 * written before finish().
 */
package com.elnedex.videogame.login

import android.content.Intent
import android.os.Bundle
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityLoginBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Screen that logs in with an e-mail and password checked by the server. On success the account
 * replaces the current one and the screen ends with RESULT_OK; the caller then reloads the
 * account's collection.
 */
class LoginActivity : BaseActivity() {

    private lateinit var binding : ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_log_in, getString(R.string.toolbar_log_in))

        binding.linkForgot.setOnClickListener {
            startActivity(Intent(this, ForgotLoginActivity::class.java))
        }

        binding.btnLogin.setOnClickListener {
            // Only the e-mail is trimmed; spaces in the password are sent as typed.
            val email = binding.etEmail.text.toString().trim()
            val password = binding.etPassword.text.toString()

            if (email.isEmpty() || password.isEmpty()) {
                Helper.showSimpleAlert(getString(R.string.title_error_missing_fields), "Please enter your e-mail address and password.", this)
                return@setOnClickListener
            }

            val params = mapOf(
                "user" to email,
                "password" to password
            )

            CoroutineScope(Dispatchers.Main).launch {
                // When this check is false, the tap ends here without calling the server.
                if (Network.onlineCheck(this@LoginActivity)) {
                    val result = Network.callServer(Constants.url + "/login.php", params)
                    when (result["result"].asString()) {
                        "PASS" -> {
                            // The purchases setter compares the pro state before and after the
                            // write and posts a listener call only on a change. For example, going
                            // from "{}" to a reply with a pro tier above 0 notifies true.
                            User.user = result["user"].asString()
                            // A reply without user_id stores -1, the same value as after log-out.
                            User.user_id = result["user_id"].asInt(-1)
                            User.purchases = result["purchases"].asString("{}")
                            // Forces the account's collection to be downloaded in place of the
                            // one on this device.
                            User.dataTimeStamp = "12345"
                            // This flag is kept in Paper, so it survives restarts until something
                            // overwrites it.
                            Paper.book().write("after_log_in_show_dialog", true)
                            setResult(RESULT_OK)
                            finish()
                        }
                        "NO" -> Helper.showSimpleAlert("Log In Failed", "The e-mail address or password is incorrect.", this@LoginActivity)
                        else -> Helper.showSimpleAlert(getString(R.string.title_error), getString(R.string.login_something_went_wrong), this@LoginActivity)
                    }
                }
            }
        }
    }
}
