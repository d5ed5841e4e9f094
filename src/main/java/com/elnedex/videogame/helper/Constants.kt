/*
 * Holds shared integer request codes, an in-app purchase product prefix, and the server endpoints
 * used by network calls.
 */
package com.elnedex.videogame.helper

/**
 * App-wide constants.
 */
object Constants {

    /**
     * These codes are not in numeric order (COLLECTION is 2046, SELECT_FIELD_TYPE is 2000), so
     * scan the whole list for clashes before adding one.
     */
    const val CREATE_COLLECTION = 2005
    const val EDIT_IMAGES = 2006
    const val WEB_IMAGE_SEARCH = 2008
    const val EDIT_INFO_VIEW = 2012
    const val INFO_VIEW = 2011
    const val DATABASE_SEARCH = 2013
    const val DATABASE_ITEM_SELECT = 2014
    const val DATABASE_SEARCH_BY = 2015
    const val DATABASE_SEARCH_SORT = 2016
    const val DATABASE_SEARCH_FILTER = 2017
    const val SORT = 2018
    const val FILTER = 2019
    const val FILTER_SELECT = 2022
    const val SETTINGS = 2023
    const val COLLECTION_SEARCH_BY = 2025
    const val LOGIN = 2026
    const val COLLECTION_SELECT = 2027
    const val COLLECTION_LAYOUT = 2028
    const val FLOAT_RESULT = 2029
    const val IN_APP = 2031
    const val LOG_OUT = 2032
    const val COLLECTION = 2046
    const val INT_RESULT = 2037
    const val STRING_RESULT = 2036
    const val STRING_ARRAY_RESULT = 2038
    const val PERSON_RESULT = 2040
    const val SAVED_ITEM = 2042
    const val WISHLIST = 2043
    const val EDIT_NAME = 2044
    const val NEW_NAME = 2045
    const val SELECT_FIELD_TYPE = 2000
    const val SELECT_FIELD_STYLE = 2001

    // ── In-App Purchase ─────────────────────────────────────────────────────────
    const val IN_APP_PREFIX = "com.elnedex.unlimited"

    // ── Server ──────────────────────────────────────────────────────────────────
    const val baseUrl = "https://www.catalog-app.example"
    /**
     * Mobile API root that calls append script paths to, so url +
     * "/update_config_custom_order.php" resolves under baseUrl + "/mobile".
     */
    const val url = "$baseUrl/mobile"
    /**
     * Different host from baseUrl, so changing baseUrl leaves this unchanged.
     */
    const val urlHealthCheck = "https://status.catalog-app.example"
    const val supportEmail = "help@catalog-app.example"
}
