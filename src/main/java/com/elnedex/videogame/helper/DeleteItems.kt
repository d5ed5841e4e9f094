package com.elnedex.videogame.helper

/**
 * Send the request to the server to delete items selected by the user.
 *
 * @param itemIds MutableList<String>
 *
 * @return Boolean
 */
suspend fun deleteItems(itemIds: MutableList<String>): Boolean {

    // The whole id list goes out in a single request.
    val submissionMap = mutableMapOf<String, Any?>(
        "user"   to User.user,
        "ids"    to itemIds,
        "table_prefix" to Config.configType,
        "display_name" to Config.displayName
    )
    val resultMap = Network.callServer("https://www.catalog-service.example/mobile/delete_user_items.php", submissionMap)
    val result = resultMap["result"].asString()
    // Only an exact "PASS" counts as success; any other or missing result gives false.
    return result == "PASS"
}
