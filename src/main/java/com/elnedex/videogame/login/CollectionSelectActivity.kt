/*
 * Lets the user pick a collection after login. onCreate shows a loading dialog and then checks
 * connectivity in a main-thread coroutine. When offline, it shows a blocking alert. When online,
 * it loads the app configs if none are cached, lists one row per config sorted by display name
 * with a footer row last, and hides the dialog. Picking a row stores its display name in Config,
 * creates the account on an IO coroutine and, only if that succeeds, opens MainActivity with the
 * COLLECTION_SELECT request and the row's icon name.
 */
package com.elnedex.videogame.login

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCollectionSelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionSelectRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CollectionSelectActivity: BaseActivity() {
    private lateinit var binding: ActivityCollectionSelectBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCollectionSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The dialog is dismissed on both the offline and the online branch.
        val loading = LoadingDialog(this)
        loading.showLoadingDialog("Loading...")

        CoroutineScope(Dispatchers.Main).launch {
            val online = Network.onlineCheck(this@CollectionSelectActivity, false)
            if (!online) {
                val alert = MaterialAlertDialogBuilder(this@CollectionSelectActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                alert.setTitle(this@CollectionSelectActivity.getText(R.string.offline_collection_select_title))
                alert.setMessage(this@CollectionSelectActivity.getText(R.string.offline_collection_select_message))
                // The alert has no buttons and cannot be cancelled, so an offline user stays on
                // it.
                alert.setCancelable(false)
                alert.create().show()
                loading.dismissDialog()
            } else {
                // Configs are fetched only when the shared cache is empty, so a later visit reuses
                // the ones already loaded.
                if (Config.allConfigs.isEmpty()) {
                    Config.getAppConfig(this@CollectionSelectActivity)
                }

                // Each config map becomes one image-cell row built from its display_name and
                // table_prefix entries.
                val collectionList: MutableList<CollectionSelectRow> = Config.allConfigs.map {
                    CollectionSelectRow(
                        RowType.IMAGE_CELL,
                        it["display_name"].asString(),
                        it["table_prefix"].asString()
                    )
                }.toMutableList()

                // Sorting happens before the footer is added, so the footer stays last. For
                // example, "Books" and "Alpha" become Alpha, Books, then the footer.
                collectionList.sortBy { it.displayName }

                collectionList.add(CollectionSelectRow(RowType.FOOTER))

                binding.rvCollectionSelect.layoutManager = LinearLayoutManager(this@CollectionSelectActivity)
                binding.rvCollectionSelect.addDivider()
                binding.rvCollectionSelect.adapter = CollectionSelectAdapter(collectionList, object: CollectionSelectListener {
                    override fun itemSelected(item: CollectionSelectRow) {
                        // The chosen display name is stored in the shared Config before account
                        // creation starts.
                        Config.displayName = item.displayName
                        // Account creation runs on the IO dispatcher so that it does not block the
                        // main thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            // MainActivity is opened only when createAccount returns true;
                            // otherwise nothing changes on this screen.
                            if (User.createAccount(this@CollectionSelectActivity)) {
                                val intent = Intent(this@CollectionSelectActivity, MainActivity::class.java)
                                // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity
                                // in the task is reused. Activities above it are cleared, and the
                                // intent is delivered to it rather than to a new instance.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                intent.putExtra("request", Constants.COLLECTION_SELECT)
                                intent.putExtra("icon_name", item.iconName)
                                this@CollectionSelectActivity.startActivity(intent)
                            }
                        }
                    }
                })

                loading.dismissDialog()
            }
        }
    }
}
