package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

object DatabaseSearch {

    /**
     * Sends search query to server for matching items in the database.
     * Returns a list of result rows, or an empty list otherwise.
     *
     * @param query the search query string.
     * @return a list of search result rows (empty on failure).
     */
    suspend fun search(query: String): MutableList<DbSearchResultsRow> {
        var results = mutableListOf<DbSearchResultsRow>()

        // The search is scoped to the current collection: its config type, search-by field,
        // display name and config id.
        val parameters: MutableMap<String, Any> = mutableMapOf(
            "table_prefix" to Config.configType,
            "field" to Config.dbSearchBy,
            "query" to query,
            "display_name" to Config.displayName,
            "config_id" to Config.configId
        )

        val response = Network.callServer(Constants.url + "/get_database_search.php", parameters)
        val result = response["result"].asString()

        // Only PASS produces rows, each shown as a subtitle cell; EMPTY and any other result both
        // return an empty list.
        if (result == "PASS") {
            results = response["search"].asMapList()
                .map {
                    DbSearchResultsRow(
                        rowType = RowType.SUBTITLE_CELL,
                        item = it
                    )
                }.toMutableList()
        } else if (result == "EMPTY") {
            results = mutableListOf()
        } else {
            results = mutableListOf()
        }

        return results
    }

    /**
     * Sends JSON containing all data needed to perform search filtering to the server.
     *
     * @param searchJsonString a JSON String encoding all data needed to perform search filtering.
     * @return the list of item data dictionaries from the server, or an empty list on failure.
     */
    suspend fun getItems(searchJsonString: String): List<Map<String, Any?>> {
        // Jackson throws if the string is not a JSON object, and nothing here catches it.
        val searchJson: Map<String, Any?> =
            ObjectMapper().readValue(searchJsonString, object : TypeReference<Map<String, Any?>>() {})

        // The parsed map is sent as a nested value, not as the raw JSON string.
        val parameters = mutableMapOf(
            "table_prefix" to Config.configType,
            "display_name" to Config.displayName,
            "search" to searchJson
        )

        val response = Network.callServer(parameters = parameters, urlString = Constants.url + "/get_database_search_item.php")

        // Failure only logs and returns an empty list, so callers cannot tell it apart from no
        // matches.
        return if (response["result"].asString() == "PASS") {
            response["items"].asMapList()
        } else {
            println("Get Database Search Items Failed")
            emptyList()
        }
    }
}
