/*
 * Stores string lists as JSON arrays in the private "Main" shared preferences, using Jackson, with
 * one key per list.
 */
package com.elnedex.videogame.helper

import android.content.Context

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

class Prefs {
    companion object {
        //****************************************//
        // SAVE AND GET ARRAYLIST TO SHARED PREFS //
        //****************************************//
        fun saveArrayList(list: ArrayList<String>, key: String, context: Context) {
            val pref = context.getSharedPreferences("Main", 0)
            val editor = pref.edit()
            val mapper = ObjectMapper()
            val jsonString: String = mapper.writeValueAsString(list)
            editor.putString(key, jsonString)
            // apply writes to disk asynchronously, but a getArrayList on the same key sees the new
            // value at once.
            editor.apply()
        }

        fun getArrayList(key: String, context: Context): ArrayList<String> {
            val pref = context.getSharedPreferences("Main", 0) // 0 - for private mode
            // A missing key yields "[]", so a list that was never saved reads back as empty.
            val jsonString: String? = pref.getString(key, "[]")
            val mapper = ObjectMapper()
            // The TypeReference keeps the element type, so Jackson builds an ArrayList of String.
            return mapper.readValue(jsonString ?: "[]", object : TypeReference<ArrayList<String>>() {})
        }
    }
}
