/*
 * Lets the user search the web for an image, shows the results in a three-column grid, and returns
 * the tapped URL to the calling screen as an activity result. On creation the search field is
 * filled from the working item's title and a configured key, then submitted at once. Submitting
 * starts a background search through doSearch, and the results are copied into the list the
 * adapter shares. Tapping a cell sets RESULT_OK with the URL and the request constant, then closes
 * the screen.
 */
package com.elnedex.videogame.infoeditviews.editimage

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityWebImageSearchBinding
import com.elnedex.videogame.databinding.ItemImageSearchBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebImageSearchActivity : BaseActivity() {

    //region Properties
    private lateinit var binding: ActivityWebImageSearchBinding
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * reassigned; a new list would leave the adapter showing old items.
     */
    private var imageUrls = mutableListOf<String>()
    // The running search, cancelled when the screen is destroyed.
    private var searchJob: Job? = null
    //endregion

    //region Life Cycle Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)//Activity Creation
        binding = ActivityWebImageSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_web_search, "Image Search")

        binding.rvImageSearch.layoutManager  = GridLayoutManager(this, 3)
        binding.rvImageSearch.adapter = WebImageSearchAdapter(imageUrls, object: WebImageSearchListener {
            override fun imageSelected(url: String) {
                // The result carries the chosen URL under "image_url" and
                // Constants.WEB_IMAGE_SEARCH under "request" before finish closes the screen.
                val intent = Intent()
                intent.putExtra("image_url", url)
                intent.putExtra("request", Constants.WEB_IMAGE_SEARCH)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        binding.svImageSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                binding.svImageSearch.clearFocus()
                binding.pbImageSearch.setVisibility(View.VISIBLE)
                // The server call runs on IO into a separate list, so imageUrls, which the adapter
                // reads, is changed only on the main thread. A null query is searched as an empty
                // string.
                searchJob = CoroutineScope(Dispatchers.IO).launch {
                    val newImageUrls = mutableListOf<String>()
                    doSearch((query ?: ""), newImageUrls)
                    withContext(Dispatchers.Main) {
                        imageUrls.clear()
                        imageUrls.addAll(newImageUrls)
                        binding.pbImageSearch.setVisibility(View.GONE)
                        binding.rvImageSearch.adapter!!.notifyDataSetChanged()
                    }
                }
                // Returning true marks the submit as handled here.
                return true
            }

            // Typing alone never searches; only a submit does.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })

        //Do automatic search
        binding.svImageSearch.setIconified(false)
        // For example, title "Halo" with an empty second value gives "Halo ", which trim turns
        // into "Halo". Passing true to setQuery fires onQueryTextSubmit right away.
        val s = workingItem["title"].asString() + " " + workingItem[Config.webImageSearchQueryKey].asString()
        binding.svImageSearch.setQuery(s.trim(), true)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the job from the latest submit is held here, so only that one is cancelled.
        searchJob?.cancel()
    }
    //endregion

    //region Do the Search
    suspend fun doSearch(query: String, newImageUrls: MutableList<String>) {
        //Server Call
        val responseMap = Network.callServer("https://api.sample-host.example/mobile/api-google-ebay-search/search-google-images.php", mutableMapOf("q" to query))
        // Only a "PASS" result adds URLs. Any other value leaves newImageUrls empty, so the grid
        // is cleared.
        if (responseMap["result"].toString() == "PASS") { //Server report successful search
            for (imageResultsEntry in responseMap["images_results"].asMapList()) {
                val url = imageResultsEntry["original"].asString()
                // Entries whose "original" value is empty or not a web URL are skipped.
                if (url != "" && (Patterns.WEB_URL.matcher(url).matches())) { newImageUrls.add(url) }
            }
        }
    }
    //endregion

    //region Classes
    class WebImageSearchAdapter(var items: List<String>, val listener: WebImageSearchListener ) :
        RecyclerView.Adapter<WebImageSearchAdapter.ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val binding = ItemImageSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ImageViewHolder(binding)
        }

        override fun getItemCount(): Int { return items.size }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.bind(items[position])
        }

        inner class ImageViewHolder(private val binding: ItemImageSearchBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(imageUrl: String) {
                // The click listener is set again on each bind because recycled holders show
                // different URLs.
                itemView.setOnClickListener { listener.imageSelected(imageUrl) }
                // DiskCacheStrategy.NONE keeps these search results out of Glide's disk cache.
                Glide.with(itemView.context)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.ivImageSearch)
            }
        }
    }
    //endregion

}
