/*
 * Runs the purchase screen that sells either unlimited access for the current collectible
 * configuration or an "everything" bundle through RevenueCat. onCreate builds the header, the
 * feature list and the footer, then setUpPurchaseButtons picks a bundle tier from how many entries
 * User.purchases holds, fetches offerings and caches the matching packages and prices. The click
 * handlers buy those cached packages. A successful purchase with an active entitlement, or a
 * restore from the menu, leads to unlockUser, which raises the stored tier, posts it to the server
 * on the IO dispatcher, and updates User only after a PASS reply. The buyAllId field is shared by
 * the offerings lookup, the buy-all entitlement check and restore.
 */
package com.elnedex.videogame.inapp

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityUnlockUnlimitedBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.login.CreateUserActivity
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnlockUnlimitedActivity : BaseActivity() {
    private lateinit var binding: ActivityUnlockUnlimitedBinding

    /**
     * Both packages stay null until the offerings callback finds them, so tapping a button earlier
     * does nothing because the handlers use ?.let.
     */
    private var singlePackage: Package? = null
    private var allPackage: Package? = null
    /**
     * Holds the tier suffix "high", "middle" or "low", which is appended to "everything_" to form
     * the offering, package and entitlement identifiers; it is empty until setUpPurchaseButtons
     * runs.
     */
    private var buyAllId = ""
    /**
     * Formatted store prices shown on the buttons; if no matching offering is found they stay
     * empty and the label ends in "()".
     */
    private var buyAllPrice = ""
    private var buySinglePrice = ""
    /**
     * This dialog is shown in onCreate and dismissed by the offerings callbacks and the purchase
     * error handlers; unlockUser and restore each create their own local dialog.
     */
    private val loadingDialog = LoadingDialog(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnlockUnlimitedBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setupToolbar(R.id.tb_unlock_unlimited)

        binding.tvHeader1.text = getString(R.string.unlock_header_1, Config.freeItemCount, Config.singularName)

        // Stays up until either callback of getOfferingsWith dismisses it.
        loadingDialog.showLoadingDialog("Loading...")

        //build the features list
        val features = getString(R.string.unlock_features)
        // Each comma-plus-space separated piece becomes one row, so a feature whose text itself
        // contains ", " would be split into two rows.
        val fSplit = features.split(", ")
        binding.rvUnlockUnlimited.apply {
            layoutManager = LinearLayoutManager(this@UnlockUnlimitedActivity)
            adapter = UnlockUnlimitedRecyclerAdapter(fSplit)
        }

        //setup the page based on number of purchases made
        val purchases = User.purchases
        val objectMapper = ObjectMapper()
        // User.purchases is parsed as a JSON object keyed by config type, and its key count picks
        // the footer; an empty map keeps the footer text from the layout.
        val userPurchase: Map<String, Any> =
            objectMapper.readValue(purchases, object : TypeReference<Map<String, Any>>() {})
        if (userPurchase.isEmpty()) {
            // They have never purchased anything
            val buyAllId = "$Constants.IN_APP_PREFIX.all.high"
        } else if (userPurchase.size == 1) {
            // They have only purchased one thing
            binding.tvFooter.text = getString(R.string.unlock_footer_single_purchase)
            val buyAllId = "$Constants.IN_APP_PREFIX.all"
        } else {
            // They have purchased more than one thing
            binding.tvFooter.text = getString(R.string.unlock_footer_multiple_purchases)
            val buyAllId = "$Constants.IN_APP_PREFIX.all.low"
        }

        binding.btnPurchaseSingle.setOnClickListener{ clickedBuySingle() }
        binding.btnPurchaseAll.setOnClickListener { clickedBuyAll() }

        // Called after the listeners are set, but the buttons only become useful once the
        // offerings callback has filled the packages.
        setUpPurchaseButtons()
    }

    private fun setUpPurchaseButtons() {
        //Make sure RevenueCat is logged in with the right user id
        Purchases.sharedInstance.logInWith(User.user_id.toString()) { _, _ ->

        }

        //pick the buy all tier based on number of purchases made
        val purchases = User.purchases
        val objectMapper = ObjectMapper()
        val userPurchase: Map<String, Any> =
            objectMapper.readValue(purchases, object : TypeReference<Map<String, Any>>() {})
        // Example: purchases {"a":1,"b":2} has size 2, giving "low" and the offering id
        // "everything_low".
        if (userPurchase.isEmpty()) {
            // They have never purchased anything
            buyAllId = "high"
        } else if (userPurchase.size == 1) {
            // They have only purchased one thing
            buyAllId = "middle"
        } else {
            // They have purchased more than one thing
            buyAllId = "low"
        }

        Purchases.sharedInstance.getOfferingsWith({ error ->
            // An error occurred
            loadingDialog.dismissDialog()
            Helper.showSimpleAlert("Error", error.message, this)
        }, { offerings ->
            offerings.get(Config.configType)?.availablePackages?.takeIf { it.isNotEmpty() }?.let { pkg ->
                singlePackage = offerings.getOffering(Config.configType)?.getPackage(Config.configType)
                singlePackage?.product?.let {
                    // The "%s" format only copies the store's already formatted price string.
                    buySinglePrice = String.format("%s", it.price.formatted)
                }
            }
            offerings.get("everything_$buyAllId")?.availablePackages?.takeIf { it.isNotEmpty() }?.let { pkg ->
                allPackage = offerings.getOffering("everything_$buyAllId")?.getPackage("everything_$buyAllId")
                allPackage?.product?.let {
                    buyAllPrice = String.format("%s", it.price.formatted)
                }
            }

            //set up the singular button
            var capitalizedPlural = Config.pluralName
            if (capitalizedPlural.isNotEmpty()) {
                // Upper-cases the first character, so "cards" becomes "Cards" and the button reads
                // "Unlimited Cards (price)".
                capitalizedPlural = capitalizedPlural.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }
            }
            binding.btnPurchaseSingle.text = "Unlimited $capitalizedPlural ($buySinglePrice)"
            //setup the all button
            if (getString(R.string.app_type) != "Everything") {
                binding.btnPurchaseAll.setVisible(false)
            } else {
                binding.btnPurchaseAll.text = getString(R.string.unlock_button_all, buyAllPrice)
            }
            loadingDialog.dismissDialog()
        })
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.unlock_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun clickedBuySingle() {
        singlePackage?.let {
            val purchaseParams = PurchaseParams.Builder(this, it).build()
            purchaseParams?.let { pp ->
                Purchases.sharedInstance.purchaseWith(
                    pp,
                    onError = { error, userCancelled ->
                        loadingDialog.dismissDialog()
                        if (!userCancelled) {
                            // A user cancellation closes the dialog without an alert; other errors
                            // show the store's message.
                            Helper.showSimpleAlert("Error", error.message, this)
                        }

                    },
                    onSuccess = { product, purchaser ->
                        purchaser.entitlements["${Config.configType}"]?.let {
                            // Only an active entitlement keyed by Config.configType unlocks; if it
                            // is missing or inactive after a success, nothing happens and the
                            // screen stays open.
                            if (it.isActive) {
                                unlockUser(false)
                            }
                        }
                    }
                )
            }
        }
    }

    private fun clickedBuyAll() {
        allPackage?.let {
            val purchaseParams = PurchaseParams.Builder(this, it).build()
            purchaseParams?.let { pp ->
                Purchases.sharedInstance.purchaseWith(
                    pp,
                    onError = { error, userCancelled ->
                        loadingDialog.dismissDialog()
                        if (!userCancelled) {
                            Helper.showSimpleAlert("Error", error.message, this)
                        }

                    },
                    onSuccess = { product, purchaser ->
                        purchaser.entitlements["everything_$buyAllId"]?.let {
                            // The entitlement id uses the tier chosen at setup, so it must match
                            // the package bought from the "everything_" offering.
                            if (it.isActive) {
                                unlockUser(true)
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Raises the purchase count for this config, and for every prefixed config on a buy-all, then
     * saves the new tier to the server before changing local User state.
     */
    private fun unlockUser(buyAll: Boolean ) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.showLoadingDialog("Saving...")

        val purchases = User.purchases
        val objectMapper = ObjectMapper()
        val userPurchase: MutableMap<String, Any> =
            objectMapper.readValue(purchases, object : TypeReference<Map<String, Any>>() {}).toMutableMap()
        // The current count is read through asInt and increased by one, e.g. 2 becomes 3.
        var newPurchaseValue = userPurchase[Config.configType].asInt()
        newPurchaseValue += 1
        userPurchase[Config.configType] = newPurchaseValue

        val buyAllDigit = if (buyAll) 1 else 0
        if (buyAll) {
            // On buy-all, every config with a non-empty table_prefix gets the same new value, e.g.
            // this config going 0 to 1 also sets each other prefixed config to 1, overwriting its
            // own count.
            for (config in Config.allConfigs) {
                if (config["table_prefix"].asString().isNotEmpty()) {
                    userPurchase[config["table_prefix"].asString()] = newPurchaseValue
                }
            }
        }

        // "tier" is the incremented count, "discount" is always 0 and "buy_all" is 1 or 0.
        val params = mutableMapOf(
            "user_id" to User.user_id,
            "config_type_id" to Config.configId,
            "tier" to userPurchase[Config.configType],
            "discount" to 0,
            "buy_all" to buyAllDigit
        )

        //Call server
        val url = "https://www.app-backend.example/mobile/save_user_tier.php"
        // The request runs on the IO dispatcher, so each branch switches back to Main before
        // touching dialogs or starting activities.
        CoroutineScope(Dispatchers.IO).launch {
            val response = Network.callServer(url, params)
            // Only a PASS result writes the new map to User.purchases; otherwise local state is
            // unchanged, so a retry increments from the same base.
            if (response["result"].toString() == "PASS") {
                val newPurchaseString = objectMapper.writeValueAsString(userPurchase)
                User.purchases = newPurchaseString
                if (buyAll) {
                    User.unlimited = true
                }
                // Users whose login ends with this suffix are asked to create an account; the
                // dialog's button closes this screen and opens CreateUserActivity.
                if (User.user.endsWith("@random.com")) {
                    CoroutineScope(Dispatchers.Main).launch {
                        loadingDialog.dismissDialog()
                        Helper.showDialog("Enable Cloud Sync", "Now that you've made a purchase, please create a free Cloud Sync account to backup your collection and purchases. This will allow you to sync them to any current and future devices that also have this app installed.", "OK" , null, this@UnlockUnlimitedActivity) {
                            finish()
                            val intent = Intent(this@UnlockUnlimitedActivity, CreateUserActivity::class.java)
                            startActivity(intent)
                        }
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        loadingDialog.dismissDialog()
                        Helper.showDialog("You're Unlocked!", "Thank you for being a loyal customer." , "OK" , null, this@UnlockUnlimitedActivity) {
                            finish()
                        }
                    }
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    loadingDialog.dismissDialog()
                    Helper.showSimpleAlert("Error", "We encountered an error trying to save your purchase to the server. Please contact us if this continues to happen.", this@UnlockUnlimitedActivity)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Restore handles only the menu_restore item; every item, including this one, is still
        // passed to super.
        if (item.itemId == R.id.menu_restore) {
            val loadingDialog = LoadingDialog(this)
            loadingDialog.showLoadingDialog("Restoring...")

            // The bundle entitlement is checked first, so a customer holding both restores as
            // buy-all; only the entitlement for the current buyAllId suffix is checked.
            Purchases.sharedInstance.restorePurchasesWith(
                onSuccess = { customerInfo ->
                    if (customerInfo.entitlements["everything_$buyAllId"]?.isActive == true) {
                        //All unlocker
                        unlockUser(true)
                    } else if (customerInfo.entitlements[Config.configType]?.isActive == true) {
                        //the customer has a single unlocker for this collectible type
                        unlockUser(false)
                    } else {
                        //There are no purchases to restore
                        Helper.showSimpleAlert("No Purchases", "You have no purchases to restore for this collectible type with this Google Play account. (P4)", this)
                    }
                    loadingDialog.dismissDialog()

                }
            )
        }

        return super.onOptionsItemSelected(item)
    }

}
