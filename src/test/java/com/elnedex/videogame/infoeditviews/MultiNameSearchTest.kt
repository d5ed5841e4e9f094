/*
 * Drives the composer field's multi-name editor end to end on a fresh account, with no stored
 * names to start from. Each search offers only the create-new suggestion, and picking it opens the
 * person editor. editPerson then fills that editor, saves, and hands its result back to the list
 * screen. Two people are added, and then the second row is opened and renamed. The final assertion
 * checks that the rename replaced that entry and did not add a third.
 */
package com.elnedex.videogame.infoeditviews

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.infoeditviews.multinamesearch.EditPersonNameActivity
import com.elnedex.videogame.infoeditviews.multinamesearch.MultiNameSearchActivity
import com.elnedex.videogame.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

/** The people editor: two new names (neither has a catalogue id yet), then the second is edited. */
@RunWith(RobolectricTestRunner::class)
class MultiNameSearchTest {

    @Test
    fun editingTheSecondNewPersonChangesThatPerson() {
        val app = TestServer.newAccount()
        val intent = Intent(app, MultiNameSearchActivity::class.java)
            .putExtra("fieldItem", Config.fieldItems.first { it.columnName == "composer" } as Serializable).putExtra("value", "[]")
        val screen = Robolectric.buildActivity(MultiNameSearchActivity::class.java, intent).setup().get()

        for (name in listOf("Ada", "Bea")) {
            screen.binding.theSearchView.setQuery("zq", false)
            // The wait needs exactly one suggestion, because the click below always picks position
            // 0 and treats it as the create-new row.
            waitUntil(advanceMs = 50) { screen.binding.theSearchView.suggestionsAdapter.count == 1 }
            val text = screen.binding.theSearchView.findViewById<AutoCompleteTextView>(app.resources.getIdentifier("search_src_text", "id", "android"))
            text.onItemClickListener.onItemClick(null, null, 0, 0) // "Create New Name"
            editPerson(screen, name)
        }
        val list = screen.binding.theListView
        // The RecyclerView has no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without these two calls.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // Position 1 is the second name created, "Bea", so renaming it to "Cleo" should leave
        // "Ada" at position 0.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        editPerson(screen, "Cleo")
        assertEquals(listOf("Ada", "Cleo"), screen.listItems.map { it["first"] })
    }

    /** Fills in the first name on the person screen the list opened, saves, and hands the result back. */
    private fun editPerson(screen: MultiNameSearchActivity, first: String) {
        // nextStartedActivity takes the oldest unread start from the shadow's queue, so each call
        // pairs with the single editor launch made just before it.
        val open = shadowOf(screen).nextStartedActivity
        val edit = Robolectric.buildActivity(EditPersonNameActivity::class.java, open).setup().get()
        edit.findViewById<EditText>(R.id.firstNameEditText).setText(first)
        shadowOf(edit).clickMenuItem(R.id.btn_save_add)
        // Robolectric does not route results between activities, so the saved result is delivered
        // by hand against the same intent that opened the editor.
        shadowOf(screen).receiveResult(open, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
    }
}
