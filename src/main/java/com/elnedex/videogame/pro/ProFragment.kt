/*
 * Shows the Pro feature list and a purchase button, both driven by the Purchases SDK.
 * onViewCreated sets up a list made of a top row plus one row per feature, then asks for offerings
 * asynchronously. When they arrive, the first package of the ProConstants.userPro offering is kept
 * in proPackage and its price is put on the button. buyPro buys that package, and until offerings
 * load a tap does nothing. After a successful purchase with the entitlement active, the JSON
 * object string in User.purchases gains the userPro key.
 */
package com.elnedex.videogame.pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.FragmentProBinding
import com.elnedex.videogame.databinding.ItemProRowBinding
import com.elnedex.videogame.databinding.ItemProTopRowBinding
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.User
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchaseWith

/**
 * The Pro tab: the Pro features and the yearly Pro purchase (offering, package and entitlement
 * named ProConstants.userPro). A completed purchase adds the user_pro permission to User.purchases.
 */
class ProFragment : Fragment() {
    private var _binding: FragmentProBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws,
     * which is why callbacks below use _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * Stays null until offerings load, or for good if the offering is missing or has no packages.
     */
    private var proPackage: Package? = null

    /**
     * This order is the order of the rows shown below the top row.
     */
    private val features = listOf(
        ProFeature("No Ads", AccessoryType.NONE, ProConstants.noAds, false),
        ProFeature("Dark Mode with Any Theme", AccessoryType.NONE, ProConstants.darkModeAny, false),
        ProFeature("More Themes", AccessoryType.NONE, ProConstants.moreThemes, false),
        ProFeature("Unlimited Custom Collections", AccessoryType.NONE, ProConstants.unlimitedCustom, false),
        ProFeature("More Images per Item", AccessoryType.NONE, ProConstants.moreImages, false),
        ProFeature("Saved Filters", AccessoryType.NONE, ProConstants.filterSaves, false),
        ProFeature("Bulk Edit", AccessoryType.NONE, ProConstants.bulkEdit, false),
        ProFeature("Priority Support", AccessoryType.NONE, ProConstants.prioritySupport, false)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.proRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.proRecyclerView.adapter = ProAdapter(features)

        Purchases.sharedInstance.getOfferingsWith({ error ->
            Helper.showSimpleAlert(getString(R.string.title_error), error.message, requireActivity())
        }, { offerings ->
            proPackage = offerings[ProConstants.userPro]?.availablePackages?.firstOrNull()
            proPackage?.let {
                // The offerings callback may arrive after onDestroyView, so the button is reached
                // through the nullable binding.
                _binding?.proButton?.text = getString(R.string.become_a_pro_year, it.product.price.formatted)
            }
        })
        binding.proButton.setOnClickListener { buyPro() }
    }

    private fun buyPro() {
        // A tap before offerings load, or when none exist, returns silently.
        val pkg = proPackage ?: return
        val activity = requireActivity()
        Purchases.sharedInstance.purchaseWith(
            PurchaseParams.Builder(activity, pkg).build(),
            onError = { error, userCancelled ->
                if (!userCancelled) {
                    Helper.showSimpleAlert(getString(R.string.title_error), error.message, activity)
                }
            },
            onSuccess = { _, customerInfo ->
                if (customerInfo.entitlements[ProConstants.userPro]?.isActive == true) {
                    // The existing JSON is read and other keys are kept, so {"a":1} becomes
                    // {"a":1} plus the userPro key set to 1.
                    val purchases: MutableMap<String, Any?> = ObjectMapper().readValue(
                        User.purchases, object : TypeReference<Map<String, Any?>>() {}).toMutableMap()
                    purchases[ProConstants.userPro] = 1
                    User.purchases = ObjectMapper().writeValueAsString(purchases)
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here is what makes late callbacks see null instead of a dead view.
        _binding = null
    }

    /** Row 0 is the top row; the features follow, "(Beta)" added to those in beta. */
    private class ProAdapter(private val features: List<ProFeature>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Position 0 is always the top row, whatever the features.
         */
        override fun getItemViewType(position: Int): Int =
            if (position == 0) R.layout.item_pro_top_row else R.layout.item_pro_row

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == R.layout.item_pro_top_row) {
                TopViewHolder(ItemProTopRowBinding.inflate(inflater, parent, false))
            } else {
                FeatureViewHolder(ItemProRowBinding.inflate(inflater, parent, false))
            }
        }

        /**
         * One extra row for the top row, so eight features give nine rows.
         */
        override fun getItemCount(): Int = features.size + 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The top row has nothing to bind.
            if (holder is FeatureViewHolder) {
                // position - 1 skips the top row: position 1 shows features[0].
                val feature = features[position - 1]
                holder.binding.tvFeature.text = if (feature.inBeta) "${feature.title} (Beta)" else feature.title
            }
        }

        class TopViewHolder(binding: ItemProTopRowBinding) : RecyclerView.ViewHolder(binding.root)

        class FeatureViewHolder(val binding: ItemProRowBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
