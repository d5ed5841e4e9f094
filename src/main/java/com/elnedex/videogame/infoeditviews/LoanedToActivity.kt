/*
 * Edits the loaned-to name: the user types a name, taps a device contact or clears the value, and
 * the choice goes back to the caller as the activity result. onCreate reads the FieldItem extra
 * and prefills the text from workingItem. It loads contacts right away only when READ_CONTACTS is
 * already granted; otherwise it asks, and onRequestPermissionsResult loads them and refreshes the
 * adapter. Back, a contact tap and Returned each call onFinished before the activity finishes.
 */
package com.elnedex.videogame.infoeditviews

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityLoanedToBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class LoanedToActivity : BaseActivity() {

    private lateinit var binding: ActivityLoanedToBinding
    /**
     * Replaced by the launching intent's extra in onCreate and sent back with every result.
     */
    var fieldItem = FieldItem()
    /**
     * This same list instance is passed to LoanedToAdapter, so names that getContacts adds later
     * show up once the adapter is notified.
     */
    private val listItems  = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoanedToBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        val extras = intent.extras
        // The launching intent must carry a "fieldItem" extra; the cast fails if it is missing.
        fieldItem = extras?.getSerializable("fieldItem") as FieldItem

        setupToolbar(R.id.tb_loaned_to, fieldItem.fieldName)
        binding.etLoanedToName.setText(workingItem[fieldItem.columnName].asString())

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 1001)
        } else {
            binding.enableContactsView.visibility = View.GONE
            getContacts()
        }

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@LoanedToActivity)
            // Tapping a contact makes its name the result and closes the screen.
            adapter = LoanedToAdapter(listItems, object : LoanedToTouchListener {
                override fun itemSelected(name: String) {
                    onFinished(name)
                    finish()
                }
            })
            addDivider()
        }

        binding.btnLoanedToReturned.setOnClickListener { returnSelected() }
        binding.btnLoanedToSettings.setOnClickListener { openSettings() }
    }

    override fun onBackPressed() {
        // Going back returns whatever is in the text field, including edits the user typed.
        onFinished(binding.etLoanedToName.text.toString())
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                binding.enableContactsView.visibility = View.GONE
                getContacts()
                // The adapter was created before the list was filled, so the whole data set must
                // be refreshed.
                binding.recyclerView.adapter!!.notifyDataSetChanged()
            } else {
                binding.enableContactsView.visibility = View.VISIBLE
            }
        }
    }

    private fun getContacts() {
        val cursor: Cursor? = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI, null, null, null, null
        )
        // Appends one display name per row of the contacts table.
        while (cursor!!.moveToNext()) {
            val name = cursor.getString(
                cursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME
                )
            )
            listItems.add(name)
        }
        cursor.close()
        // Natural String order is case-sensitive, so uppercase initials sort before lowercase
        // ones.
        listItems.sort()
    }

    private fun openSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Opens this app's system details page, where the contacts permission can be granted by
        // hand; the activity then finishes without calling onFinished.
        intent.data = Uri.parse("package:" + applicationContext.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
        finish()
    }

    private fun returnSelected() {
        // An empty string is the value that marks the item as returned.
        onFinished("")
        finish()
    }

    /**
     * Returns the value and fieldItem with request code STRING_RESULT, the same code MultiLineActivity
     * sends.
     */
    fun onFinished(value: String) {
        val output = Intent()
        output.putExtra("data", value)
        output.putExtra("fieldItem", fieldItem)
        output.putExtra("request", Constants.STRING_RESULT)
        setResult(Activity.RESULT_OK, output)
    }
}
