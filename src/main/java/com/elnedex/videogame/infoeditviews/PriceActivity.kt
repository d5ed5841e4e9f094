/*
 * Edits a money amount for the field passed in the launching intent and hands it back as the
 * activity result. The incoming value has the form "<locale id> <digits>", such as "en_US 1234",
 * with the digits read as cents. Every edit of the text box goes through formatString, which keeps
 * the raw digits in currentCleanValue and shows them as currency for currentLocale. Picking a
 * country swaps the locale and reformats those same digits. Pressing back packs the locale id and
 * the digits into the result.
 */
package com.elnedex.videogame.infoeditviews

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityPriceBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.mukesh.countrypicker.CountryPicker
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

class PriceActivity: BaseActivity() {
    private lateinit var binding: ActivityPriceBinding

    var fieldItem = FieldItem()
    private var currentLocale: Locale = Locale.getDefault()
    /**
     * Has the form "en_<country code>", and getLocale reads the part after the underscore as the
     * country.
     */
    private var localeIdentifier = "en_US"
    /**
     * Holds only digits, as last stripped by formatString, and is reused to reformat the amount
     * when the currency changes.
     */
    private var currentCleanValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPriceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast has no null check, so the activity must be started with a "fieldItem" extra.
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem

        setupToolbar(R.id.tb_price, fieldItem.fieldName)

        binding.etPrice.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        binding.etPrice.transformationMethod = SingleLineTransformationMethod.getInstance()

        val value: String = intent.extras?.getString("value", "") ?: ""
        val split = value.split(" ")
        // A value with no space, such as an empty one or bare digits, takes the currency last
        // picked, as kept in Config.
        localeIdentifier = if (split.size > 1) split[0] else Config.currencyLocaleIdentifier
        currentLocale = getLocale()

        binding.etPrice.addTextChangedListener(object : TextWatcher {
            // Guards against re-entering while the text is replaced with its formatted form
            var mEditing = false
            override fun beforeTextChanged(s: CharSequence?, start:Int, count:Int, after:Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!mEditing) {
                    mEditing = true
                    // Every change, typed or set in code, is replaced by its formatted form.
                    // Replacing the text calls this watcher again, and the flag turns that call
                    // into a no-op.
                    s!!.replace(0, s.length, formatString(s.toString()))
                    mEditing = false
                }
            }
            override fun onTextChanged(s: CharSequence?, start:Int, before:Int, count:Int) {}
        })

        // The text goes through the watcher, so "en_US 1234" shows as "$12.34" because the locale
        // id has no digits to keep.
        binding.etPrice.setText(value)
        // With the cursor at the end, typed digits shift the amount left, so "$12.34" plus 5
        // becomes "$123.45".
        binding.etPrice.setSelection(binding.etPrice.text.length)

        binding.tvCurrentCurrency.text = "Current Currency: ${currentLocale.displayCountry}"
        binding.btnSelectCurrency.setOnClickListener {
            CountryPicker.Builder().with(this).theme(1).style(R.style.CountryPickerStyle)
                .listener { country ->
                    localeIdentifier = "en_${country.code}"
                    // Stored in Config so that later price screens opened without a locale start
                    // with this currency.
                    Config.currencyLocaleIdentifier = localeIdentifier
                    currentLocale = getLocale()
                    // Setting the stripped digits again makes the watcher reformat the same amount
                    // in the new currency.
                    binding.etPrice.setText(currentCleanValue)
                    binding.etPrice.setSelection(binding.etPrice.text.length)
                    binding.tvCurrentCurrency.text = "Current Currency: ${currentLocale.displayCountry}"
                }
                .build()
                .showDialog(this@PriceActivity)
        }
    }

    override fun onBackPressed() {
        val cleaned = Regex("\\D").replace(binding.etPrice.text, "")
        // A zero amount formats as "$0.00", whose digits are "000", so it is saved as empty, just
        // like a cleared box.
        if (cleaned == "000" || cleaned.isBlank()) {
            onFinished("")
        } else {
            onFinished("$localeIdentifier $cleaned")
        }
        // The result is set before the base back handling runs, so it is in place if that closes
        // the screen.
        super.onBackPressed()
    }

    // The entered digits are read as cents and shown in the current locale's currency
    fun formatString(string: String): String {
        currentCleanValue = Regex("\\D").replace(string, "")
        if (currentCleanValue.isBlank()) {
            currentCleanValue = "0"
        }
        // Keeping scale 2 through the division floors to cents, so "1234" becomes 1234.00 / 100 =
        // 12.34 and "5" becomes 0.05.
        val number = BigDecimal(currentCleanValue).setScale(2, BigDecimal.ROUND_FLOOR).divide(BigDecimal(100), BigDecimal.ROUND_FLOOR)
        val shown: Number = if (currentCleanValue.isBlank()) 0.0 else number
        // Always two fraction digits, whatever the currency's own, so the digits shown are the
        // digits kept, e.g. 12.34 in yen is "¥12.34", not "¥12".
        return NumberFormat.getCurrencyInstance(currentLocale).apply { minimumFractionDigits = 2; maximumFractionDigits = 2 }.format(shown)
    }

    /**
     * Builds an English locale for the country after the underscore, so "en_GB" formats in pounds.
     * An id without an underscore falls back to the device locale.
     */
    private fun getLocale(): Locale {
        val split = localeIdentifier.split("_")
        return if (split.size > 1) {
            Locale("en", split[1])
        } else {
            Locale.getDefault()
        }
    }

    /**
     * Sends the entered string back with the same field item and the string-result request code
     * under fixed extra keys.
     */
    private fun onFinished(value: String?) {
        val intent = with (Intent()) {
            putExtra("data", value)
            putExtra("fieldItem", fieldItem)
            putExtra("request", Constants.STRING_RESULT)
            this
        }
        setResult(Activity.RESULT_OK, intent)
    }
}
