/*
 * Lets a user ask for a password reset by e-mail. The submit button first checks the address on
 * the device. If a connection is available, it then posts the address to the recovery endpoint
 * inside a coroutine on the Main dispatcher. One of three alerts is shown depending on the
 * server's reply.
 */
package com.elnedex.videogame.login

import android.os.Bundle
import android.util.Patterns
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityForgotLoginBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.asString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgotLoginActivity : BaseActivity() {

    private lateinit var binding : ActivityForgotLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityForgotLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_forgot_log_in)

        binding.btnSubmit.setOnClickListener{

            // An invalid address stops here, and nothing is sent; validate has already put the
            // error message on the e-mail field.
            if (!validate()) {
                return@setOnClickListener
            }
            else{

                // The server reads the address under the key "user", so the key has to match what
                // the recovery endpoint expects.
                val params = mutableMapOf<String, Any>()
                params["user"] = binding.etEmail.text.toString()
                val url = "https://www.collector-app.example/mobile/password_recovery_step_1.php"

                CoroutineScope(Dispatchers.Main).launch {
                    // When onlineCheck returns false, this block sends nothing and shows no alert
                    // of its own.
                    if (Network.onlineCheck(this@ForgotLoginActivity)) {
                        val result = Network.callServer(url, params)
                        // The reply's "result" value picks the alert. "SUCCESS" means a reset link
                        // was sent and "NO" means the address is unknown. Any other value falls
                        // through to the generic error alert with code PWR1.
                        if (result["result"].asString() == "SUCCESS") {
                            Helper.showSimpleAlert("Password Reset Link Sent", "You should receive an e-mail to reset your password within the next 5 minutes. If you don't get one, please check your Junk/Spam folders.", this@ForgotLoginActivity)
                        } else if (result["result"].asString() == "NO") {
                            Helper.showSimpleAlert("Email Not Found", "We can't find that e-mail address in our system. Please double check that you have typed it correctly.", this@ForgotLoginActivity)
                        } else {
                            Helper.showSimpleAlert("Error", "Something went wrong. Please contact support@collector-app.example with error code: PWR1", this@ForgotLoginActivity)
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns false and sets an error on the e-mail field when the text is empty or fails
     * Android's EMAIL_ADDRESS pattern; for example, "abc@" fails. A passing entry clears any
     * earlier error so that an old message does not stay on screen.
     */
    private fun validate(): Boolean {

        val email = binding.etEmail.text.toString()
        var valid = true

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.etEmail.error = "Enter a valid email address."
            valid = false
        } else {
            binding.etEmail.error = null
        }
        return valid
    }
}
