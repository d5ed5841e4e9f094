/*
 * Runs the app's main screen, where a bottom bar swaps four fragments (collection, wishlist, a
 * switch tab and a pro tab added on demand) in one container. A toolbar search box, a side drawer
 * built from JSON and two banners all act on the shared CollectionData, Config and User state. At
 * startup the screen either sets up an account, asks the user to pick a collection type, or calls
 * completeCreate, which loads the config and refreshes the lists. Child screens started through
 * activityForResult, and the launching intent itself in onResume, report back through onResult,
 * which reads the "request" extra and reloads lists, logs out, switches collections or shows
 * achievements. Most work runs in coroutines on the main dispatcher behind one shared loading
 * dialog, and database or JSON work moves to IO or Default.
 */
package com.elnedex.videogame.main

import android.Manifest
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SearchView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.AchievementDisplayActivity
import com.elnedex.videogame.achievements.Achievements
import com.elnedex.videogame.adding.BarcodeScanActivity
import com.elnedex.videogame.databinding.ActivityMainBinding
import com.elnedex.videogame.dbsearch.DatabaseSearchActivity
import com.elnedex.videogame.helper.AppDataBase
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.BootReceiver
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.MenuDrawerRow
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.getMenuDrawerRowType
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.inapp.UnlockUnlimitedActivity
import com.elnedex.videogame.info.EditInfoActivity
import com.elnedex.videogame.login.CollectionSelectActivity
import com.elnedex.videogame.login.LearnMoreActivity
import com.elnedex.videogame.menu.ExportActivity
import com.elnedex.videogame.menu.FaqActivity
import com.elnedex.videogame.menu.ImportActivity
import com.elnedex.videogame.menu.InAppListActivity
import com.elnedex.videogame.menu.LayoutActivity
import com.elnedex.videogame.menu.SettingsActivity
import com.elnedex.videogame.menu.account.AccountInfoActivity
import com.elnedex.videogame.menu.filter.FilterActivity
import com.elnedex.videogame.menu.sort.SortTypeActivity
import com.elnedex.videogame.pro.ProFragment
import com.elnedex.videogame.switchtab.SwitchFragment
import com.elnedex.videogame.wishlist.WishlistFragment
import com.elnedex.videogame.wishlist.WishlistReloadListener
import com.jaredrummler.android.device.DeviceName
import com.kknirmale.networkhandler.config.NetworkConfig
import com.kknirmale.networkhandler.listener.NetworkStateListener
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith
import io.paperdb.Paper
import java.io.FileNotFoundException
import java.io.File
import java.io.InputStreamReader
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The activity implements several listener interfaces so fragments, the drawer, the network
 * library and User can call back into it. It is also a CoroutineScope, whose context is declared
 * below.
 */
class MainActivity : BaseActivity(), SwitchFragment.OnFragmentInteractionListener, WishlistReloadListener, CollectionFragmentListener, NetworkStateListener, CoroutineScope, MenuTouchListener, User.UserStatusListener {


    /**
     * Inflated in onCreate; any access before then throws because it is lateinit.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Kept so onDestroy can unregister the same listener that onCreate added.
     */
    private var networkConfig: NetworkConfig? = null
    /**
     * Set just before leaving for the social page and checked in onResume, so the achievement
     * banner appears once on return and the flag is reset.
     */
    private var openedFacebook: Boolean = false
    private var openedTwitter: Boolean = false
    /**
     * Request code passed to requestPermissions for the camera and matched in
     * onRequestPermissionsResult; it is never reassigned, so it stays 0.
     */
    private var requestCamera : Int = 0

    /**
     * Each tab fragment is created once with the activity and reused by every replace in the tab
     * listener. This lets reloadRecyclerView and onResult call into them directly, with isVisible
     * checks guarding calls while another tab is showing.
     */
    private val mainFragment = MainFragment()
    private val wishlistFragment = WishlistFragment()
    private val switchFragment = SwitchFragment()
    private val proFragment = ProFragment()

    /**
     * Set in onCreateOptionsMenu and read by onPrepareOptionsMenu, the tab listener and onResult;
     * only onResult checks isInitialized before reading.
     */
    lateinit var mySearchView: SearchView
    private lateinit var mySearchMenuItem: MenuItem

    /**
     * Holds the coroutine for the latest search, which each query change cancels before launching
     * the next. It is created in onCreate, which must run before the search listeners fire.
     */
    private lateinit var job: Job
    /**
     * Bare launch calls on this activity run on IO; the search launches override this with
     * Dispatchers.Main.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO

    /**
     * One dialog is shared by every long step here; each flow shows it with its own message and
     * dismisses it when done.
     */
    val loadingDialog = LoadingDialog(this)

    /**
     * Registered at construction, since the result API must be registered before the activity
     * starts; every screen launched through it returns here.
     */
    val activityForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result -> // here we can handle the result.
        if (result.resultCode == RESULT_OK) {
            val intent = result.data
            // The barcode scanner tags its result with back_pressed_from. Only a bulk_count above
            // 0 triggers a full reload, so a missing extra (read as -1) or a count of 0 does
            // nothing.
            if(intent?.getStringExtra("back_pressed_from") == "BarcodeScanActivity") {
                if(intent!!.getIntExtra("bulk_count", -1) > 0) {
                    reloadCollection()
                }
            } else if(intent != null) {
                // All other results go to onResult, which reads the "request" extra that the child
                // screen set.
                onResult(intent)
            }
        }
    }

    /*
    * BEGIN BOTTOM NAV SETUP
    * */

    private val onNavigationItemSelectedListener = AHBottomNavigation.OnTabSelectedListener { position, wasSelected ->
        if(mySearchMenuItem.isActionViewExpanded) {
            // Any open search is collapsed before the fragment changes, so the new tab does not
            // start with the old query's view.
            mySearchMenuItem.collapseActionView()
        }
        // Forces onPrepareOptionsMenu to rerun, which clears the menu on tabs 2 and 3 and restores
        // the search listeners on the others.
        invalidateOptionsMenu()
        // Positions follow the bar's item order: 0 is the collection, 1 the wishlist, 2 the switch
        // tab and 3 the pro tab added by enableProTab.
        when (position) {
            0 -> {
                // isWishlist decides which list every later reload, filter, badge and search works
                // on, so it is set before the banner update and the fragment swap.
                CollectionData.isWishlist = false
                setActionBarTitle(Config.displayName)
                updateBannerView()
                // commit is asynchronous, so the new fragment attaches after this listener
                // returns.
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, mainFragment).commit()
            }
            1 -> {
                CollectionData.isWishlist = true
                setActionBarTitle(getString(R.string.toolbar_wishlist))
                updateBannerView()
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, wishlistFragment).commit()
            }
            2 -> {
                val appType = getString(R.string.app_type)
                // Single-type builds show no title on this tab; only the Everything build names
                // it.
                if(appType != "Everything") {
                    setActionBarTitle("")
                } else {
                    setActionBarTitle(getString(R.string.toolbar_switch))
                }
                // Neither banner applies to the switch tab or the pro tab, so both are hidden here
                // rather than through updateBannerView.
                binding.tvFilterSet.setVisible(false)
                binding.tvNoSync.setVisible(false)
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, switchFragment).commit()
            }
            3 -> {
                setActionBarTitle(getString(R.string.pro))
                binding.tvFilterSet.setVisible(false)
                binding.tvNoSync.setVisible(false)
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, proFragment).commit()
            }
        }
        // Returning true lets the bar mark the tapped tab as selected.
        true
    }

    /**
     * Runs on the main dispatcher, so User's status callback can trigger it. The item count check
     * keeps repeated calls from adding a second pro tab.
     */
    private fun enableProTab() {
        CoroutineScope(Dispatchers.Main).launch {
            if (binding.navView.itemsCount < 4) {
                val item = AHBottomNavigationItem(
                    R.string.pro,
                    R.drawable.ic_star_rating,
                    R.color.red
                )
                binding.navView.addItem(item)
            }
            refreshNav()
        }
    }

    /**
     * Removes index 3 only when it exists, so calling this without a pro tab just refreshes the
     * bar.
     */
    private fun disableProTab() {
        CoroutineScope(Dispatchers.Main).launch {
            if (binding.navView.itemsCount > 3) {
                binding.navView.removeItemAtIndex(3)
            }
            refreshNav()
        }
    }

    /**
     * The bar redraws added or removed items, titles and icons only after refresh, so every change
     * in this file ends with this call.
     */
    private fun refreshNav() {
        binding.navView.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
        binding.navView.refresh()
    }

    /*
    * END BOTTOM NAV SETUP
    * */

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the onResume that follows handles the new intent's request
        // extra instead of the old one.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Schedule notifications (for notification banners)
        BootReceiver().apply { scheduleNotifications(this@MainActivity) }

        // Tool bar setup
        setupToolbar(R.id.tb_main, Config.displayName)

        // Network listener setup
        job = Job()
        networkConfig = NetworkConfig.getInstance()
        networkConfig!!.addNetworkConnectivityListener(this)

        // Menu drawer setup
        setupMenuDrawer()

        // Builds both banner texts once; updateBannerView later only toggles their visibility.
        setupBannerView()

        // Fragment container setup
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, mainFragment).commit()

        // Bottom navigation setup
        val adapter = AHBottomNavigationAdapter(this, R.menu.bottom_nav_menu)
        // Items come from the bottom_nav_menu resource; tab 0 starts as Home until completeCreate
        // or a collection pick relabels it.
        adapter.setupWithBottomNavigation(binding.navView)
        binding.navView.setOnTabSelectedListener(onNavigationItemSelectedListener)
        binding.navView.getItem(0).setTitle("Home")
        // A fourth resource item is dropped, so the pro tab appears only through enableProTab; the
        // else branch still refreshes so titles show.
        if(binding.navView.itemsCount > 3) {
            binding.navView.removeItemAtIndex(3)
        }
        if (User.isPro) {
            enableProTab()
        } else {
            refreshNav()
        }

        val appType = getString(R.string.app_type)

        // Single-type builds never show the collection picker: with no stored user, the account is
        // set up off the main thread, and otherwise startup finishes at once. The Everything build
        // sends a new user to CollectionSelectActivity, whose result arrives through
        // activityForResult.
        if(appType != "Everything") {
            if(User.user.isEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    setupAccount(appType)
                }
            } else {
                completeCreate(false)
            }

        } else {
            if(User.user.isEmpty()) {
                val i = Intent(this, CollectionSelectActivity::class.java)
                activityForResult.launch(i)
            } else {
                completeCreate(true)
            }
        }

        // Registered last so pro status changes reach this activity; onDestroy clears it only if
        // it still points here, leaving a newer registration alone.
        User.listener = this

    }

    /**
     * Finishes startup for an existing user. The everything argument says whether this is the
     * multi-type build, which keeps the default label and icon on tab 2.
     */
    fun completeCreate(everything: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {

            loadingDialog.showLoadingDialog("Loading...")

            Network.onlineCheck(activity = this@MainActivity)

            Config.setupApp(this@MainActivity)

            val newIconName = "ic_" + Config.configType
            // Tab 0's icon is the drawable named ic_ plus the config type; for example, configType
            // "comics" loads ic_comics. getIdentifier returns 0 when no such drawable exists.
            val id: Int = this@MainActivity.resources.getIdentifier(newIconName, "drawable", this@MainActivity.packageName)
            binding.navView.getItem(0).setDrawable(id)
            binding.navView.getItem(0).setTitle(Config.displayName)

            // Single-type builds relabel tab 2 as More with the arrow icon and set the title again
            // after setupApp.
            if(!everything) {
                binding.navView.getItem(2).setTitle("More")
                val iconId: Int = this@MainActivity.resources.getIdentifier("arrow", "drawable", this@MainActivity.packageName)
                binding.navView.getItem(2).setDrawable(iconId)
                setActionBarTitle(Config.displayName)
            }

            binding.navView.refresh()

            // Launch count achievements
            val launchCount = Paper.book("achievements").read("launchCount", 0) + 1
            Paper.book("achievements").write<Int>("launchCount", launchCount)

            // Only the exact 25th count shows the banner, so it fires once per count cycle.
            if (launchCount == 25) {
                Achievements.showAchievementBanner("opened_25_times", this@MainActivity)
            }

            // Crash reports are tagged with the user and collection type after setupApp has set
            // Config.configType.
            FirebaseCrashlytics.getInstance().setUserId(User.user_id.toString())
            FirebaseCrashlytics.getInstance().setCustomKey("user", User.user)
            FirebaseCrashlytics.getInstance().setCustomKey("configType", Config.configType)

            reloadRecyclerView()

            loadingDialog.dismissDialog()

            // Prompt in-app review if the user has launched the app 5 times, then every 20 launches
            if(launchCount == 5 || launchCount % 20 == 0) {
                // Counts of 5, 20, 40, 60 and so on request the review flow; a count of 25 gets
                // only the achievement.
                promptReview()
            }

        }
    }

    override fun onResume() {
        super.onResume()

        // Check for social network achievements
        if (openedFacebook) {
            println("back from facebook")
            Achievements.showAchievementBanner("liked_on_facebook", this)
            openedFacebook = false
        }
        if (openedTwitter) {
            println("back from twitter")
            Achievements.showAchievementBanner("followed_on_twitter", this)
            openedTwitter = false
        }

        // A request extra carried by the launching intent (see onNewIntent) is handled the same
        // way as a returned result. The extra is then removed so the next resume does not repeat
        // it.
        onResult(intent)
        getIntent().removeExtra("request")

        // Read the purchases so their getter runs
        User.purchases
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration in onCreate; networkConfig is set there, so the non-null
        // assertion holds for any created activity.
        networkConfig!!.removeNetworkConnectivityListener(this)
        if (User.listener === this) User.listener = null
    }

    /**
     * Runs after each invalidateOptionsMenu, so the search listeners and the local textLength
     * counter are rebuilt on every tab change.
     */
    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Tabs 2 and 3 get an empty action bar and no drawer button; the other tabs keep the
        // inflated items.
        if(binding.navView.currentItem != 2 && binding.navView.currentItem != 3) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } else {
            menu.clear()
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }

        val item = menu.findItem(R.id.add)
        mySearchMenuItem.setOnActionExpandListener(SearchViewExpandListener(item, this))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        var textLength = 0
        // The search box is bound to this activity's searchable config and kept expanded rather
        // than shown as an icon.
        mySearchView.setSearchableInfo(searchManager.getSearchableInfo(this.componentName))
        mySearchView.isIconifiedByDefault = false
        mySearchView.isIconified = false
        mySearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query : String) : Boolean {

                // Submitting cancels any search still running for typed text and launches one for
                // the full query. Returning false also lets the SearchView run its default submit
                // action.
                job.cancel()
                loadingDialog.dismissDialog()

                if(query.isNotEmpty()) {
                    // Set the search query and launch search results
                    job = launch (Dispatchers.Main) {
                        doSearch(query, false)
                    }
                }
                return false
            }

            override fun onQueryTextChange(query: String?) : Boolean {

                // A query shorter than the last one counts as a backspace: going from "zel" (3) to
                // "ze" (2) gives true, and "ze" to "zel" gives false. textLength restarts at 0
                // each time the menu is prepared.
                val shouldRemoveItems = textLength > query.orEmpty().length
                textLength = query.orEmpty().length

                // Only the newest text's search stays launched; its job replaces the cancelled one
                // in the shared field.
                job.cancel()
                loadingDialog.dismissDialog()

                // Send the search for the query
                if(!query.isNullOrEmpty()) {
                    // Set the search query and launch search results
                    job = launch (Dispatchers.Main) {
                        doSearch(query, shouldRemoveItems)
                    }
                } else {
                    // Display the full collection
                    CollectionData.loadCachedCollection()

                    reloadRecyclerView()

                }
                return false
            }
        })
        return super.onPrepareOptionsMenu(menu)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_action_bar_menu, menu)

        // Set custom search action view
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
        // Both the item and its action view are kept for later menu, tab and result handling; they
        // exist only once this method has run.
        mySearchView = menu.findItem(R.id.search).actionView as SearchView
        mySearchMenuItem = menu.findItem(R.id.search)

        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        val id = item.itemId
        if(id == android.R.id.home) {
            // The drawer is rebuilt before it opens so its rows match the current login state.
            setupMenuDrawer()
            binding.drawerLayout.openDrawer(Gravity.START)
        } else if(id == R.id.add) {
            // The item is disabled before the add flow starts, so a quick second tap can't start
            // another one. reenableMenuItem turns it back on after a short wait.
            item.isEnabled = false
            addSelected()
            CoroutineScope(Dispatchers.Main).launch {
                item.reenableMenuItem()
            }
        } else if(id == R.id.share) {
            val type = if (CollectionData.isWishlist) "wishlist" else "main"
            // Builds the same link as launchShareIntent, with the list segment taken from the
            // current tab. User 7, type comics, name "My Comics" and the wishlist give the path
            // /share/7/comics_My-Comics/wishlist/title/.
            val url: String = "https://www.sharehub.example/share/" + User.user_id + "/" + Config.configType + "_" + Config.displayName.replace(" ", "-") + "/" + type + "/title/"
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, url)
            shareIntent.type = "text/plain"
            startActivity(Intent.createChooser(shareIntent, null))
        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    public override fun onRequestPermissionsResult(requestCode : Int, permissions: Array<String>, grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request uses this code. A grant starts the scanner; a denial, or an
        // empty result from a cancelled request, shows the settings prompt.
        if (requestCode == requestCamera) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner()
            } else {
                val errorAlert = MaterialAlertDialogBuilder(this@MainActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                errorAlert.setTitle("Need Permission")
                errorAlert.setMessage("You have denied access for us to use the camera on this device, which we need to do barcode scanning. Please approve access in the Settings app (in the Applications > Permissions section) on your device. We will attempt to open this for you when you touch the OK button.")
                errorAlert.setPositiveButton(
                        "OK"
                ) { dialog, which ->
                    val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The OK button opens this app's system details page, addressed by a package:
                    // URI built from packageName, where the camera can be granted.
                    val uri = Uri.fromParts("package", packageName, null)
                    i.data = uri
                    startActivity(i)
                }

                val dialog = errorAlert.create()
                dialog.show()
            }
        }
    }

    // ==== HELPER METHODS ====

    private fun onResult(intent: Intent) {
        // Acts on the request code a child screen put in its result; codes not listed here do
        // nothing.
        when (intent.getIntExtra("request", 0)) {
            Constants.CREATE_COLLECTION -> {
                // A newly created collection is switched to under its display name, with the
                // generic custom icon.
                switchFragment.performSwitch(Config.displayName, "ic_custom")
            }
            Constants.SETTINGS -> reloadRecyclerView()
            // An item saved outside a login flow is handled as a database-search result: onResult
            // calls itself with the request replaced, which reloads the list and shows the
            // saved-item achievement.
            Constants.SAVED_ITEM -> if (intent.getBooleanExtra("from_login", false)) {
                reloadAppForLogin()
            } else {
                onResult(intent.putExtra("request", Constants.DATABASE_SEARCH))
            }
            Constants.SORT -> {
                reloadRecyclerView(true)
                // Achievements.usedSort decides whether the secondary-sort banner shows; the list
                // reloads scrolled to the top either way.
                if (Achievements.usedSort()) {
                    Achievements.showAchievementBanner("used_secondary_sort", this)
                }
            }
            Constants.FILTER -> {
                reloadRecyclerView(true)
                // The filter achievement fires when the active list's filter map is non-empty
                // after the filter screen returns.
                if ((if(CollectionData.isWishlist) Config.wishlistFilterItems else Config.filterItems).isNotEmpty()) {
                    Achievements.showAchievementBanner("used_filter", this)
                }
            }
            Constants.IN_APP -> {
                Helper.showSimpleAlert("Success", "You already own this item. We've unlocked it for you.", this)
            }
            Constants.LOG_OUT -> {
                // Log-out wipes local state in this order: both Paper books, the open database
                // instance, each collection's database file, then the in-memory lists, filters,
                // field items and configs, and finally the user identity.
                Paper.book().destroy()
                Paper.book("achievements").destroy()
                AppDataBase.destroyInstance()

                // Each database file name is the config's display_name plus _db, with slashes
                // turned into hyphens, so "Cards/Games" becomes Cards-Games_db. This loop must run
                // before allConfigs.clear(), which would leave it nothing to read.
                for(instance in Config.allConfigs.map { it["display_name"].asString() }) {
                    val database: File = this.getDatabasePath((instance + "_db").replace("/","-"))
                    if(database.exists()) {
                        database.delete()
                    }
                }

                CollectionData.clearCollection()
                CollectionData.clearWishlist()
                Config.wishlistFilterItems = LinkedHashMap()
                Config.filterItems = HashMap()
                Config.clearFieldItems()
                Config.allConfigs.clear()

                // An empty user name and id -1 mark no signed-in user; onCreate and this branch
                // test User.user.isEmpty().
                User.user = ""
                User.user_id = -1

                reloadRecyclerView()

                // Returns to the collection tab so the next screen starts from it.
                binding.navView.setCurrentItem(0)

                val appType = getString(R.string.app_type)

                // The Everything build asks for a collection again. Single-type builds rebuild
                // their one collection only when online and do nothing further offline.
                if(appType == "Everything") {
                    showCollectionSelect()
                } else {
                    CoroutineScope(Dispatchers.Main).launch {

                        val isOnline = Network.onlineCheck(activity = this@MainActivity)
                        if(isOnline) {


                            // The timestamp is overwritten with this fixed value before the
                            // collection is rebuilt; reloadCollection does the same.
                            User.dataTimeStamp = "12345"

                            // These keys are built from the old displayName, so they are deleted
                            // before it is replaced below.
                            Paper.book().delete(Config.displayName + "_sort")
                            Paper.book().delete(Config.displayName + "_wishlist_sort")
                            Paper.book().delete(Config.displayName + "_main_filter")
                            Paper.book().delete(Config.displayName + "_wishlist_filter")
                            // The single-type build's display name is reset to the app type
                            // string.
                            Config.displayName = appType
                            setActionBarTitle(Config.displayName)

                            loadingDialog.showLoadingDialog("Loading...")
                            // User.user was emptied earlier in this branch. While it is still
                            // empty, account setup runs on IO; otherwise setupApp runs here and
                            // this branch closes the dialog itself.
                            if(User.user.isEmpty()) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    setupAccountForResult(appType)
                                }
                            } else {
                                Config.setupApp(this@MainActivity)
                                loadingDialog.dismissDialog()
                            }
                        }
                    }
                }
            }
            Constants.INFO_VIEW, Constants.EDIT_INFO_VIEW, Constants.DATABASE_ITEM_SELECT -> {
                // Info, edit and database-selection screens return here. Results flagged
                // from_login rebuild the whole app state; others only reload the list.
                if(intent.getBooleanExtra("from_login", false)) {
                    reloadAppForLogin()
                } else {
                    reloadRecyclerView()
                }
            }
            Constants.DATABASE_SEARCH -> {
                reloadRecyclerView()
                // The saved-item achievement shown depends on the active list.
                if (CollectionData.isWishlist) {
                    Achievements.showAchievementBanner(Achievements.savedWishlistItemsAchievement, this)
                } else {
                    Achievements.showAchievementBanner(Achievements.savedItemsAchievement, this)
                }
            }
            Constants.COLLECTION_SEARCH_BY -> {
                setSearchByText()
                CollectionData.loadCachedCollection()
                // The search view exists only after the options menu is created. Setting its own
                // query again with submit true reruns the search under the new search-by field.
                if (::mySearchView.isInitialized) {
                    val query = mySearchView.query
                    mySearchView.setQuery(query, true)
                }
            }
            Constants.LOGIN -> {
                reloadAppForLogin()
            }
            Constants.COLLECTION_SELECT -> {
                // The drawer, title and tab 0 are updated from the picked collection before its
                // config loads.
                setupMenuDrawer()
                setActionBarTitle(Config.displayName)
                // The picked icon name defaults to custom: "cards" loads ic_cards, and no extra
                // loads ic_custom.
                val iconName = "ic_" + (intent.getStringExtra("icon_name") ?: "custom")
                val iconId: Int = resources.getIdentifier(iconName, "drawable", packageName)
                binding.navView.getItem(0).setDrawable(iconId)
                binding.navView.getItem(0).setTitle(Config.displayName)
                binding.navView.refresh()

                loadingDialog.showLoadingDialog("Loading...")
                CoroutineScope(Dispatchers.Main).launch {
                    Config.setupApp(this@MainActivity)
                    reloadRecyclerView()
                    loadingDialog.dismissDialog()

                    // Show coach marks if not already shown
                    if (!Config.tutorialShown) {
                        val target = findViewById<Toolbar>(R.id.tb_main)
                        // Posting to the toolbar runs the coach marks after its queued work, once
                        // menu item views can be found. The flag is set there, so later selections
                        // skip the tour while it stays true.
                        target.post {
                            showCoachMarks()
                            Config.tutorialShown = true
                        }
                    }
                }

            }
            // Only the visible fragment of the active list is laid out again; a hidden one is left
            // as it is.
            Constants.COLLECTION_LAYOUT -> if(CollectionData.isWishlist) {
                if (wishlistFragment.isVisible) {
                    wishlistFragment.setupLayout()
                }
            } else {
                if (mainFragment.isVisible) {
                    mainFragment.setupLayout()
                }
            }
        }
    }

    /**
     * A renamed custom collection always uses the ic_custom drawable for tab 0.
     */
    override fun customCollectionNameChanged(newName: String) {
        binding.navView.getItem(0).setTitle(newName)

        val iconId: Int = this@MainActivity.resources.getIdentifier("ic_custom", "drawable", this@MainActivity.packageName)
        binding.navView.getItem(0).setDrawable(iconId)
        binding.navView.refresh()
    }

    override fun switchCollection(collectionName : String, iconName : String) {
        // The open database instance is dropped before displayName changes, and the config reload
        // runs last.
        AppDataBase.destroyInstance()

        Config.displayName = collectionName

        // Tab 0 is selected and relabelled before loading, so the reload lands on the collection
        // list.
        binding.navView.currentItem = 0

        binding.navView.getItem(0).setTitle(collectionName)

        val id: Int = this.resources.getIdentifier(iconName, "drawable", this.packageName)
        binding.navView.getItem(0).setDrawable(id)

        binding.navView.refresh()

        CoroutineScope(Dispatchers.Main).launch {

            loadingDialog.showLoadingDialog("Loading...")

            Network.onlineCheck(activity = this@MainActivity)

            Config.setupApp(this@MainActivity, true)

            reloadRecyclerView()
            loadingDialog.dismissDialog()
        }
    }

    /**
     * The add tap does nothing offline. Online, the first matching rule wins: at or over the item
     * limit without unlimited opens the unlock screen; logged out with more than half the free
     * items offers cloud sync; otherwise the add dialog opens.
     */
    private fun addSelected() {
        if (Config.isOnline) {
            if (CollectionData.collectionCount >= Helper.totalAllowedItemCountForConfig() && !User.unlimited) {
                val i = Intent(this, UnlockUnlimitedActivity::class.java)
                startActivity(i)
            } else if(!User.isLoggedIn && CollectionData.displayItems.size > (Config.freeItemCount / 2) && Config.showCloudSyncDialog) {
                Config.showCloudSyncDialog = false
                val title = getString(R.string.cloud_sync_dialog_title)
                val message = getString(R.string.cloud_sync_dialog_message)
                val positive = getString(R.string.cloud_sync_dialog_positive_button)
                val negative = getString(R.string.cloud_sync_dialog_negative_button)
                // Accepting opens LearnMoreActivity; declining continues to the add dialog.
                Helper.showDialog(title, message, positive, negative, this) {
                    if(it) {
                        val i = Intent(this, LearnMoreActivity::class.java)
                        activityForResult.launch(i)
                    } else {
                        continueAdd()
                    }
                }
            } else {
                continueAdd()
            }
        }
    }

    /**
     * Asks whether the item has a barcode: yes leads to the camera scanner, no to manual entry or
     * database search.
     */
    private fun continueAdd() {
        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this@MainActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)

        builder.setTitle("Add Item")

        builder.setMessage("Does your item have a barcode?")

        builder.setPositiveButton("Yes") { _, _ ->
            println("Yes Selected")
            // Without camera permission, the settings prompt appears if the system says a
            // rationale should be shown (after an earlier denial). Otherwise the permission is
            // requested and onRequestPermissionsResult continues the flow. With permission, the
            // scanner opens at once.
            if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this@MainActivity, Manifest.permission.CAMERA)) {
                    val errorAlert = MaterialAlertDialogBuilder(this@MainActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                    errorAlert.setTitle("Need Permission")
                    errorAlert.setMessage("You have denied access for us to use the camera on this device, which we need to do barcode scanning. Please approve access in the Settings app (in the Applications > Permissions section) on your device. We will attempt to open this for you when you touch the OK button.")
                    errorAlert.setPositiveButton(
                            "OK"
                    ) { dialog, which ->
                        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        i.data = uri
                        startActivity(i)
                    }

                    val dialog = errorAlert.create()
                    dialog.show()
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.CAMERA), requestCamera)
                }
            } else {
                startScanner()
            }
        }

        builder.setNegativeButton("No") { _, _ ->
            println("No Selected")
            // Custom collections open a blank edit screen flagged newItem; all other types open
            // the database search.
            if (Config.configType == "custom") {
                val i = Intent(this@MainActivity, EditInfoActivity::class.java)
                i.putExtra("newItem", true)
                activityForResult.launch(i)
            } else {
                val i = Intent(this@MainActivity, DatabaseSearchActivity::class.java)
                activityForResult.launch(i)
            }
        }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * The scanner's result returns through activityForResult, where a positive bulk_count triggers
     * reloadCollection.
     */
    private fun startScanner() {
        val i = Intent(this@MainActivity, BarcodeScanActivity::class.java)
        activityForResult.launch(i)
    }

    /**
     * Called inside the main-dispatcher search jobs. The dialog stays up while
     * CollectionData.searchCollection suspends, and backspace tells it the query only got shorter.
     */
    suspend fun doSearch(query: String, backspace: Boolean) {

        loadingDialog.showLoadingDialog("Searching...")

        CollectionData.searchCollection(query, backspace, context = this)

        reloadRecyclerView()

        loadingDialog.dismissDialog()
    }

    /**
     * Clears and redraws the lists before loading, so the previous session's items do not stay on
     * screen while setupApp runs.
     */
    private fun reloadAppForLogin() {
        CollectionData.clearCollection()
        CollectionData.clearWishlist()
        reloadRecyclerView()
        setupMenuDrawer()
        CoroutineScope(Dispatchers.Main).launch {


            loadingDialog.showLoadingDialog("Loading...")

            Config.setupApp(this@MainActivity)

            reloadRecyclerView()
            loadingDialog.dismissDialog()

            // A one-shot flag in the default Paper book: the alert shows once, then the flag is
            // reset to false.
            if (Paper.book().read("after_log_in_show_dialog", false)) {
                Helper.showSimpleAlert("", getString(R.string.login_log_out_other_devices), this@MainActivity)
                Paper.book().write("after_log_in_show_dialog", false)
            }
        }
    }

    // ==== MENU DRAWER SETUP ====

    private fun setupMenuDrawer() {


        // Four asset files cover logged-in or logged-out users in either the Everything build or a
        // single-type build.
        var filename = if (User.isLoggedIn) "menu_drawer_logged_in.json" else "menu_drawer_logged_out.json"
        val appType = getString(R.string.app_type)
        if(appType != "Everything") {
            filename = if (User.isLoggedIn) "menu_drawer_logged_in_single.json" else "menu_drawer_logged_out_single.json"
        }

        try {
            val inputStream = this@MainActivity.assets.open(filename)

            val rowItems: MutableList<MenuDrawerRow> = ArrayList()

            // The asset is a JSON array of objects. Each object becomes one row, whose type string
            // (text by default) selects its row type.
            val results: List<Map<String, Any>> = ObjectMapper().readValue<List<Map<String, Any>>>(
                    InputStreamReader(inputStream, Charsets.UTF_8))

            for (item in results) {
                rowItems.add(MenuDrawerRow(getMenuDrawerRowType(item["type"].asString("text")), item))
            }

            binding.navLV.addDivider()
            binding.navLV.layoutManager = LinearLayoutManager(this@MainActivity)
            // Called each time the drawer opens, so a fresh adapter replaces the old one with rows
            // for the current state.
            binding.navLV.adapter = NavigationDrawerRecyclerAdapter(rowItems, this@MainActivity)
        } catch (e: FileNotFoundException) {
            Helper.showSupportDialog("Error", "There was an error in your settings file. Please contact support for help with this error.", "Settings File Not Found", context = this@MainActivity)
        }

    }

    /**
     * Closes the drawer first, then acts on the row id; ids not listed are ignored.
     */
    override fun menuItemSelected(id: String) {
        binding.drawerLayout.closeDrawers()
        when (id) {
            "faq" -> startActivity(Intent(this@MainActivity, FaqActivity::class.java))
            "achievements" -> startActivity(Intent(this@MainActivity, AchievementDisplayActivity::class.java))
            "filter" -> {
                val intent = Intent(this@MainActivity, FilterActivity::class.java)
                if (CollectionData.isWishlist) {
                    // The filter screen is told which list it filters: WISHLIST or COLLECTION.
                    intent.putExtra("fromActivity", Constants.WISHLIST)
                } else {
                    intent.putExtra("fromActivity", Constants.COLLECTION)
                }
                activityForResult.launch(intent)
            }
            "sort" -> {
                val intent = Intent(this@MainActivity, SortTypeActivity::class.java)
                activityForResult.launch(intent)
            }
            "account" -> {
                val intent = Intent(this@MainActivity, AccountInfoActivity::class.java)
                activityForResult.launch(intent)
            }
            "log_in" -> {
                val i = Intent(this@MainActivity, LearnMoreActivity::class.java)
                activityForResult.launch(i)
            }
            "export" -> startActivity(Intent(this@MainActivity, ExportActivity::class.java))
            "import" -> startActivity(Intent(this@MainActivity, ImportActivity::class.java))
            "share_app" -> {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_SUBJECT, "Check out this app!")
                i.putExtra(Intent.EXTRA_TEXT, "Check out this great app: https://play.google.com/store/apps/details?id=" + packageName)
                startActivity(Intent.createChooser(i, "Share via"))
            }
            "share_collection" -> launchShareIntent()
            "share_wishlist" -> launchShareIntent("wishlist")
            "contact_us" -> {
                val osVersion = Build.VERSION.RELEASE
                val deviceNameString = DeviceName.getDeviceName()
                val appType = getString(R.string.app_type)
                // The feedback email subject carries the app type, device name, OS release, user
                // name and user id.
                Helper.showEmailChooser("Stashly " + appType + " 8004 Feedback (" + deviceNameString + " : " + osVersion + ") - User ID: " + User.user + " (" + User.user_id + ")", context = this@MainActivity)
            }
            "settings" -> {
                val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                activityForResult.launch(intent)
            }
            "layout" -> {
                val i = Intent(this@MainActivity, LayoutActivity::class.java)
                activityForResult.launch(i)
            }
            "privacy_and_terms" -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sharehub.example/privacy.php")))
            "rate_this_app" -> promptReview()
            "restore_purchases" -> restorePurchases()
            "follow_on_twitter" -> {
                // The web profile is the fallback. If the social app is installed and enabled, its
                // own deep link is used, and a missing package is caught so the web link stays.
                var twitterUri = Uri.parse("https://twitter.com/ExampleSupport")
                try {
                    val info = applicationContext.packageManager.getApplicationInfo("com.twitter.android", 0)
                    if (info.enabled) {
                        twitterUri = Uri.parse("twitter://user?user_id=000000000000000000")
                    }
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
                startActivity(Intent(Intent.ACTION_VIEW, twitterUri))
                // The flag makes onResume show the follow achievement when the user comes back.
                openedTwitter = true
            }
            "like_on_facebook" -> {
                // Same fallback order as the follow row: web page unless the installed app is
                // enabled.
                var facebookUri = Uri.parse("https://www.facebook.com/ExamplePage/")
                try {
                    val info = applicationContext.packageManager.getApplicationInfo("com.facebook.katana", 0)
                    if (info.enabled) {
                        facebookUri = Uri.parse("fb://page/000000000000000")
                    }
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
                startActivity(Intent(Intent.ACTION_VIEW, facebookUri))
                openedFacebook = true
            }
            "in_app_purchases" -> startActivity(Intent(this, InAppListActivity::class.java))
            "desktop" -> Helper.showSimpleAlert("Stashly for your desktop computer", "Mac: Search for Stashly Suite in the App Store on your Mac computer.\n\nWindows: Search for Stashly Suite in the Microsoft Store on your Windows computer.\n\nThen just purchase it and you're in!", this)
            "reload_collection" -> reloadCollection()
            "collection_value" -> {
                loadingDialog.showLoadingDialog("Calculating...", 300L)
                // Values are totalled off the main thread on the Default dispatcher, since this
                // reads the database and parses every item's JSON.
                CoroutineScope(Dispatchers.Default).launch {

                    val itemDao = AppDataBase.getInstance(context = this@MainActivity).itemDao()
                    val items = itemDao.getCollection().map { it.jsonString }

                    val currencies : MutableMap<String, Double> = mutableMapOf()
                    val currencyCount : MutableMap<String, Int> = mutableMapOf()
                    val values: MutableList<String> = mutableListOf()
                    for(i in items) {
                        val item: Map<String, Any> = ObjectMapper().readValue<Map<String, Any>>(i)

                        // Each saved item counts once per unit of quantity, and a blank quantity
                        // counts as 1. Quantity "3" with estimated_value "en-US 500" adds that
                        // string three times.
                        var quantity = 1
                        if (item["quantity"] != null) {
                            val t: String = item["quantity"].toString().trim()
                            quantity = Integer.parseInt(if(t.isEmpty()) "1" else t)
                        }

                        // Items without estimated_value add nothing, whatever their quantity.
                        if (item["estimated_value"] != null) {
                            for(j in 0 until quantity) {
                                values.add(item["estimated_value"].toString())
                            }
                        }
                    }

                    for (currencyValue in values) {
                        // Only values shaped as a code, one space and a number count: "en-US 500"
                        // counts, while "500" or "en-US abc" is skipped.
                        val currencyValueParts = currencyValue.split(" ")
                        if(currencyValueParts.count() == 2) {
                            val value = currencyValueParts[1].toDoubleOrNull()
                            if (value != null) {
                                // Hyphens in the code become underscores for the map key and are
                                // turned back into hyphens for the locale tag below.
                                val currencyCode = currencyValueParts[0].replace("-", "_")
                                val total: Double = currencies[currencyCode] ?: 0.0
                                currencies[currencyCode] = total + value

                                val currencyCodeCount : Int = currencyCount[currencyCode] ?: 0
                                currencyCount[currencyCode] = currencyCodeCount + 1
                            }
                        }
                    }

                    var currencyValues = ""
                    for (currency in currencies) {

                        // Each code gets a total and an entry count; three "en-US 500" entries and
                        // one "en-US 250" give 1750 over 4 items.
                        val countForCurrency = currencyCount[currency.key]
                        if(countForCurrency != null) {
                            // The code is read as a locale language tag, and the total is divided
                            // by 100 before formatting in that locale's currency, so 1750 prints
                            // as 17.50 in that format.
                            val formatter: NumberFormat = NumberFormat.getCurrencyInstance(Locale.Builder().setLanguageTag(currency.key.replace("_","-")).build())
                            val newCurrencyValue = formatter.format(currency.value / 100)
                            currencyValues += "$newCurrencyValue (${countForCurrency} items)\n\n"
                        }
                    }

                    // The alert needs the main thread; it gets the raw value strings and the
                    // formatted text per currency.
                    withContext(Dispatchers.Main) {
                        showCollectionValueAlert(values, currencyValues)
                    }
                }
            }
        }
    }

    /**
     * Runs only when the online check passes; the stored sort and filter entries for the current
     * display name are deleted before the reload starts.
     */
    private fun reloadCollection() {

        CoroutineScope(Dispatchers.Main).launch {

            val isOnline = Network.onlineCheck(activity = this@MainActivity)
            if(isOnline) {

                User.dataTimeStamp = "12345"

                Paper.book().delete(Config.displayName + "_sort")
                Paper.book().delete(Config.displayName + "_wishlist_sort")
                Paper.book().delete(Config.displayName + "_main_filter")
                Paper.book().delete(Config.displayName + "_wishlist_filter")

                loadingDialog.showLoadingDialog("Loading...")
                // The loading dialog is shown before reloadCollectionTask starts on IO.
                CoroutineScope(Dispatchers.IO).launch {
                    reloadCollectionTask()
                }
            }
        }
    }

    private fun restorePurchases() {

        loadingDialog.showLoadingDialog("Restoring...")

        // Entitlements are checked in order: any active everything tier unlocks all types;
        // otherwise the current type's entitlement unlocks only that type. With neither, the
        // dialog closes and an alert explains.
        Purchases.sharedInstance.restorePurchasesWith {customerInfo ->

            if(customerInfo.entitlements["everything_high"]?.isActive == true ||
                    customerInfo.entitlements["everything_middle"]?.isActive == true ||
                    customerInfo.entitlements["everything_low"]?.isActive == true) {
                unlockUser(true)
            } else if (customerInfo.entitlements[Config.configType]?.isActive == true) {
                unlockUser(false)
            } else {
                loadingDialog.dismissDialog()
                Helper.showSimpleAlert("No Purchases", "You have no purchases to restore for this collectible type with this Google Play account. (P4)", this)
            }
        }

    }

    private fun unlockUser(buyAll: Boolean) {
        loadingDialog.dismissDialog()
        loadingDialog.showLoadingDialog("Saving...")
        // User.purchases is parsed as a JSON object mapping type keys to tiers, then copied into a
        // mutable map for the update.
        val purchaseData = ObjectMapper().readValue<Map<String, Any>>(User.purchases).toMutableMap()
        // The next tier is the stored tier for the current type plus one: purchases {"comics": 1}
        // with type comics gives tier 2.
        val newTier = purchaseData[Config.configType].asInt() + 1
        purchaseData.put(Config.configType, newTier)
        var unlockBody: MutableMap<String, Any?> = mutableMapOf(
            "user_id" to User.user_id,
            "config_type_id" to Config.configId,
            "tier" to purchaseData[Config.configType],
            "discount" to 0,
            "buy_all" to 0
        )

        // A buy-all unlock gives the same new tier to every config with a non-empty table_prefix,
        // keyed by that prefix, and sets buy_all to 1 in the request body.
        if(buyAll) {
            for (config in Config.allConfigs) {
                if(config["table_prefix"].asString().isNotEmpty()) {
                    purchaseData[config["table_prefix"].asString()] = newTier
                }
            }
            unlockBody["buy_all"] = 1
        }

        // The request body and updated tiers go to unlockUserTask on IO, after the dialog switched
        // to Saving.
        CoroutineScope(Dispatchers.IO).launch {
            unlockUserTask(unlockBody, purchaseData, buyAll)
        }
    }

    /**
     * from is the list segment of the link, main by default; the share_wishlist drawer row passes
     * wishlist.
     */
    private fun launchShareIntent(from: String = "main") {
        val url: String = "https://www.sharehub.example/share/" + User.user_id + "/" + Config.configType + "_" + Config.displayName.replace(" ", "-") + "/" + from + "/title/"

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        shareIntent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                shareIntent,
                null /* dialog title optional */
            )
        )
    }

    /**
     * The review request is asynchronous. Only a successful request yields the ReviewInfo that
     * launchReviewFlow needs, and neither outcome is shown to the user.
     */
    private fun promptReview() {
        val manager: ReviewManager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // The flow has finished; there is no result to handle.

                }
            } else {
                // There was some problem, continue regardless of the result.

                print("no review success")
            }
        }
    }

    /**
     * Tab 0 shows the total item quantity and tab 1 the number of wishlist items. Header rows are
     * skipped and rows sharing an itemId count once. With badges turned off, or a list empty, the
     * badge text is set blank.
     */
    private fun updateBadges() {
        if (Config.showTabBarBadges) {
            val collectionItems = CollectionData.displayItems.filter { it.rowType != RowType.HEADER }.distinctBy { it.itemId }
            if (collectionItems.isNotEmpty()) {
                // Items with a quantity above 1 add that quantity; every other item adds 1.
                // Quantities 3, 1 and none give 3 + 2 = 5. Each item's JSON is parsed again for
                // every read.
                val (multipleQuantities, noQuantity) = collectionItems.partition {
                    ObjectMapper().readValue<Map<String, Any>>(it.jsonString)["quantity"].asInt() != 0 && ObjectMapper().readValue<Map<String, Any>>(it.jsonString)["quantity"].asInt() > 1 }
                val totalRealQuantity = multipleQuantities.sumOf {
                    val quantity = ObjectMapper().readValue<Map<String, Any>>(it.jsonString)["quantity"].asInt()
                    if (quantity == 0) 1 else quantity
                } + noQuantity.size
                binding.navView.setNotification(totalRealQuantity.toString(), 0)

            } else {
                binding.navView.setNotification("", 0)
            }

            val wishListItems = CollectionData.wishlistDisplayItems.filter { it.rowType != RowType.HEADER }.distinctBy { it.itemId }
            if (wishListItems.isNotEmpty()) {
                binding.navView.setNotification(wishListItems.size.toString(), 1)
            } else {
                binding.navView.setNotification("", 1)
            }
        } else {
            binding.navView.setNotification("", 0)
            binding.navView.setNotification("", 1)
        }
    }

    private fun showCollectionSelect() {
        val i = Intent(this, CollectionSelectActivity::class.java)
        activityForResult.launch(i)
    }

    /**
     * Builds one tap target per toolbar action plus the drawer icon, tinted white in night mode.
     * They play as a sequence that tapping outside cannot dismiss.
     */
    private fun showCoachMarks() {
        val target = findViewById<Toolbar>(R.id.tb_main)

        // List to hold TapTarget objects for each menu item
        val targets = mutableListOf<TapTarget>()

        // Menu items and their corresponding titles and descriptions
        val menuItems = listOf(
            Triple(R.id.add, R.string.coach_mark_add_title, R.string.coach_mark_add_message),
            Triple(R.id.search, R.string.coach_mark_search_title, R.string.coach_mark_search_message),
            Triple(R.id.share, R.string.coach_mark_share_title, R.string.coach_mark_share_message)
        )

        // Iterate through menu items and add them to targets
        for ((id, titleRes, descriptionRes) in menuItems) {
            // A menu item the library cannot locate raises IllegalArgumentException; it is logged
            // and that target is skipped, so the rest still play.
            try {
                val tapTarget = TapTarget.forToolbarMenuItem(
                    target,
                    id,
                    getString(titleRes),
                    getString(descriptionRes)
                ).dimColor(R.color.black) // Dark background
                    .cancelable(false) // Disable cancel on tap

                // Check the current theme
                val nightModeFlags = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                // Night mode is read through the uiMode mask; in day mode the library's default
                // colours stay.
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    // Dark mode
                    tapTarget.textColor(R.color.white)
                    tapTarget.descriptionTextColor(R.color.white)
                    tapTarget.titleTextColor(R.color.white)
                    tapTarget.targetCircleColor(R.color.white)
                }

                targets.add(tapTarget)
            } catch (e: IllegalArgumentException) {
                // Log the missing menu item
                Log.e("MainActivity", "Unable to add target for menu item: $id", e)
            }
        }

        // Add target for the navigation icon
        try {
            // The navigation icon target is added last, so the drawer button ends the tour.
            val tapTarget = TapTarget.forToolbarNavigationIcon(
                target,
                getString(R.string.coach_mark_menu_title),
                getString(R.string.coach_mark_menu_message)
            ).dimColor(R.color.black)
                .cancelable(false)

            // Check the current theme
            val nightModeFlags = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                // Dark mode
                tapTarget.textColor(R.color.white)
                tapTarget.descriptionTextColor(R.color.white)
                tapTarget.titleTextColor(R.color.white)
                tapTarget.targetCircleColor(R.color.white)
            }

            targets.add(tapTarget)
        } catch (e: IllegalArgumentException) {
            Log.e("MainActivity", "Unable to add target for navigation icon", e)
        }

        // Sequence to display tap targets
        TapTargetSequence(this).targets(targets).listener(object : TapTargetSequence.Listener {
            // This listener will tell us when interesting(tm) events happen in regards to the sequence
            override fun onSequenceFinish() {
                // Only a finished sequence leads to the notifications dialog, whose button
                // handling goes to CoachMarkFinishListener; a cancelled one just logs.
                Log.d("TapTargetSequence", "Sequence finished")
                val title = getString(R.string.notifications_title)
                val message = getString(R.string.notifications_message)
                Helper.showDialog(title, message, "OK", null, this@MainActivity, CoachMarkFinishListener(this@MainActivity))
            }

            override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                Log.d("TapTargetSequence", "Clicked on " + lastTarget?.id())
            }

            override fun onSequenceCanceled(lastTarget: TapTarget?) {
                Log.d("TapTargetSequence", "Sequence canceled")
            }
        }).start()
    }


    /**
     * Both banners end in a bold tappable link: the filter link runs clearFiltersTask on the main
     * dispatcher, and the cloud sync link opens LearnMoreActivity.
     */
    private fun setupBannerView() {
        // Filter banner setup
        val filterSetMessage = getString(R.string.banner_filter_set_message)
        val filterSetLink = getString(R.string.banner_filter_set_link)
        // Two spaces separate the message from the link here; the cloud sync banner uses a newline
        // instead.
        val filterSetString = "$filterSetMessage  $filterSetLink"
        val filterSetSpannable = SpannableString(filterSetString)
        val clickableSpanFilter: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Your code to handle the click event
                CoroutineScope(Dispatchers.Main).launch {
                    clearFiltersTask()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
        // The span covers the first occurrence of the link text, so it lands on the link only when
        // the message does not already contain that text.
        filterSetSpannable.setSpan(clickableSpanFilter, filterSetString.indexOf(filterSetLink), filterSetString.indexOf(filterSetLink) + filterSetLink.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod passes taps on the TextView to its ClickableSpan; without it the link
        // would not respond.
        binding.tvFilterSet.movementMethod = LinkMovementMethod.getInstance()
        binding.tvFilterSet.text = filterSetSpannable

        // No cloud sync banner setup
        val noSyncMessage = getString(R.string.banner_cloud_sync_message)
        val noSyncLink = getString(R.string.banner_cloud_sync_link)
        val noSyncString = "$noSyncMessage\n$noSyncLink"
        val noSyncSpannable = SpannableString(noSyncString)
        val clickableSpanNoSync: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Your code to handle the click event
                val i = Intent(this@MainActivity, LearnMoreActivity::class.java)
                activityForResult.launch(i)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
        noSyncSpannable.setSpan(clickableSpanNoSync, noSyncString.indexOf(noSyncLink), noSyncString.indexOf(noSyncLink) + noSyncLink.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvNoSync.movementMethod = LinkMovementMethod.getInstance()
        binding.tvNoSync.text = noSyncSpannable

    }

    /**
     * The filter banner follows the active list's filter map. The cloud sync banner shows while
     * logged out with more than half the free item count saved, for example 11 items when
     * freeItemCount is 20.
     */
    private fun updateBannerView() {
        if(CollectionData.isWishlist) {
            binding.tvFilterSet.setVisible(Config.wishlistFilterItems.isNotEmpty())
        } else {
            binding.tvFilterSet.setVisible(Config.filterItems.isNotEmpty())
        }
        if(!User.isLoggedIn && CollectionData.collectionCount > (Config.freeItemCount / 2)) {
            binding.tvNoSync.visibility = View.VISIBLE
        } else {
            binding.tvNoSync.visibility = View.GONE
        }
    }

    /**
     * Shows which field search uses: the configured search-by column for the active list, or else
     * the title field, followed by a Change link that opens CollectionSearchByActivity.
     */
    fun setSearchByText() {
        val fieldItem = Config.fieldItems.firstOrNull {
            val name = if (CollectionData.isWishlist) Config.wishlistSearchBy else Config.collectionSearchBy
            it.columnName == name
        } ?: Config.fieldItems.firstOrNull {
            "title" == it.columnName
        }

        val filterSetMessage = "You are searching by \"" + fieldItem?.fieldName + "\"" + "  "
        val filterSetLink = "Change"
        val filterSetString = "$filterSetMessage$filterSetLink"
        val filterSetSpannable = SpannableString(filterSetString)
        val clickableSpanFilter: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Your code to handle the click event
                val i = Intent(this@MainActivity, CollectionSearchByActivity::class.java)
                activityForResult.launch(i)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
        filterSetSpannable.setSpan(clickableSpanFilter, filterSetString.indexOf(filterSetLink), filterSetString.indexOf(filterSetLink) + filterSetLink.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvSearchBy.movementMethod = LinkMovementMethod.getInstance()
        binding.tvSearchBy.text = filterSetSpannable
    }

    /**
     * Every list refresh goes through here: badges and banners update first, then only the active
     * list's fragment reloads. scrollToTop is passed on after sort and filter changes.
     */
    fun reloadRecyclerView(scrollToTop: Boolean = false) {
        updateBadges()
        updateBannerView()
        if(CollectionData.isWishlist) {
            wishlistFragment.reloadWishlist(scrollToTop)
        } else {
            mainFragment.reloadCollection(scrollToTop)
        }
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    /**
     * Fragments report list changes here so the tab badges stay current without a full reload.
     */
    override fun collectionUpdated() {
        updateBadges()
    }

    override fun showAchievement() {
        // The fragment decides when this fires; the banner id is fixed here.
        Achievements.showAchievementBanner("saved_25_items", this)
    }

    override fun wishlistUpdated() {
        updateBadges()
    }

    override fun onNetworkSpeedChanged(speedType: Int) {

    }

    /**
     * Mirrors the library's connectivity state into Network.internetConnected for other code to
     * read.
     */
    override fun onNetworkStatusChanged(isConnected: Boolean) {
        if (isConnected) {
            Network.internetConnected = true
        } else if (!isConnected) {
            Network.internetConnected = false
        }
    }

    /**
     * Called by User when pro visibility changes; the tab is added or removed on the main
     * dispatcher.
     */
    override fun onShowProStatusChanged(showPro: Boolean) {
        if(showPro) {
            enableProTab()
        } else {
            disableProTab()
        }
    }

}
