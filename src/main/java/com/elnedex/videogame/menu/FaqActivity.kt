/*
 * Serves two screens from one activity, chosen by whether the launching intent carries a question
 * extra. Without that extra, it parses faq.json from the assets with Jackson into a list of maps
 * and shows each entry as a tappable question row. A tap starts a new FaqActivity that carries
 * that row's question and answer. With the extra, it shows the answer layout and returns before
 * any asset is read.
 */
package com.elnedex.videogame.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityFaqAnswerBinding
import com.elnedex.videogame.databinding.ActivityFaqBinding
import com.elnedex.videogame.databinding.ItemFaqQuestionRowBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asString

/**
 * Lists the questions of the faq.json asset. A tapped question opens this screen again with the
 * "question" and "answer" extras, which shows the answer layout instead of the list.
 */
class FaqActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val question = intent.getStringExtra("question")
        // Only a missing extra leads to the list, so even an empty question string shows the
        // answer layout.
        if (question != null) {
            val binding = ActivityFaqAnswerBinding.inflate(layoutInflater)
            setContentView(binding.root)
            setupToolbar(R.id.tb_faq_answer, getString(R.string.toolbar_faq))
            binding.questionTextView.text = question
            // A missing answer extra gives null, which leaves the answer view empty.
            binding.answerTextView.text = intent.getStringExtra("answer")
            // Returning here stops the list layout from replacing the answer layout.
            return
        }

        val binding = ActivityFaqBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_faq, getString(R.string.toolbar_faq))

        // The asset is a JSON array of {question, answer} objects, listed in file order.
        val json = applicationContext.assets.open("faq.json")
        // Each array entry must be a JSON object. Keys other than question and answer are kept in
        // the map but never shown.
        val questions: List<Map<String, Any?>> = ObjectMapper().readValue(json.reader(),
            object : TypeReference<List<Map<String, Any?>>>() {})

        binding.faqRecyclerView.addDivider()
        binding.faqRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.faqRecyclerView.adapter = FaqAdapter(questions) { row ->
            val intent = Intent(this, FaqActivity::class.java)
            // Only these two strings travel in the intent; the answer screen does not read
            // faq.json again.
            intent.putExtra("question", row["question"].asString())
            intent.putExtra("answer", row["answer"].asString())
            startActivity(intent)
        }
    }

    /**
     * This is a nested class, not an inner one, so it reaches the activity only through the onTap
     * lambda.
     */
    private class FaqAdapter(
        private val rows: List<Map<String, Any?>>,
        private val onTap: (Map<String, Any?>) -> Unit
    ) : RecyclerView.Adapter<FaqAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ItemFaqQuestionRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val row = rows[position]
            holder.binding.tvFaqQuestion.text = row["question"].asString()
            // The whole row is the tap target, and the tap passes the entry's full map to onTap.
            holder.binding.root.setOnClickListener { onTap(row) }
        }

        class ViewHolder(val binding: ItemFaqQuestionRowBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
