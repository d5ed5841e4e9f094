/*
 * stubs/server/StubServer.kt — the small working stand-in for the app's back end.
 *
 * A loopback HTTP server (JDK com.sun.net.httpserver) that answers every path the app calls
 * (accounts, configs and custom collections, the user's items, counts, achievements, tiers, images
 * and catalogue look-ups). Each call is a JSON POST whose body is the parameter object; each
 * reply is a JSON object with at least `result`. Calls are routed by the last path segment, so the
 * different hosts and folders the app uses all land here once Network's server.url points at it.
 * GET / answers {"result":"PASS"} (health check); GET /images/<name> serves stored images.
 *
 * State (accounts, items, per-user configs, achievements, tiers) is kept in memory, and also in
 * <stateDir>/state.json plus <stateDir>/images/ when a state folder is given. The built-in configs
 * and the look-up catalogue are read from <dataDir>/configs.json and <dataDir>/catalogue.json.
 *
 * Start: StubServer.start(port) from a test (0 = any free port; returns the bound port), or
 * `main` with the port as first argument (default 8765) and an optional state folder second.
 */
package stubs.server

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import javax.imageio.ImageIO

/** One account and everything stored for it. */
class UserRecord {
    var id: Int = 0
    var user: String = ""
    var password: String = ""
    /** table_prefix -> tier, sent back by login.php as a JSON string. */
    var purchases: MutableMap<String, Any?> = linkedMapOf()
    /** Changes on every save, move or delete; offline_viewing_check compares the app's copy with it. */
    var timestamp: Long = 0
    /** Changes whenever the user's configs change; get_config_refresh compares with it. */
    var configTime: Long = 0
    /** The built-in configs copied at account creation (so field edits stay per user) plus custom ones. */
    var configs: MutableList<MutableMap<String, Any?>> = mutableListOf()
    var items: MutableList<ItemRecord> = mutableListOf()
    var achievements: MutableList<String> = mutableListOf()
}

/** One saved item: the collection it belongs to and the item's own fields as the app sent them. */
class ItemRecord {
    var displayName: String = ""
    var tablePrefix: String = ""
    var data: MutableMap<String, Any?> = linkedMapOf()
}

/** Everything the server keeps between calls. */
class ServerState {
    var users: MutableList<UserRecord> = mutableListOf()
    var nextUserId: Int = 1
    var nextItemId: Int = 1
    var nextIdentityId: Int = 900001
    var nextConfigId: Int = 1001
    var nextFieldId: Int = 100001
    var lastStamp: Long = 0
    var badImageReports: MutableList<Map<String, Any?>> = mutableListOf()
}

object StubServer {
    private val mapper = ObjectMapper()
    private var server: HttpServer? = null
    private var boundPort = 0
    private var stateDir: File? = null
    private var dataDir = File("stubs/data")
    private var state = ServerState()
    private var builtInConfigs: List<Map<String, Any?>> = emptyList()
    private var catalogue: Map<String, List<Map<String, Any?>>> = emptyMap()
    private var startTime = 0L
    private val images = mutableMapOf<String, ByteArray>()

    /** Keys of a save_item_v2 call that describe the call, not the item. */
    private val callKeys = setOf("user", "user_id", "table_prefix", "display_name", "config_id",
        "image_data_1", "image_data_2", "image_data_3", "image_data_4")

    /** Catalogue keys whose answer key differs in the web look-ups (search-google.php etc.). */
    private val webAliases = mapOf("game_summary" to "description", "actor" to "actors", "director" to "directors",
        "studio" to "studios", "genre" to "genres", "author" to "authors", "catalog_number" to "catno",
        "number_of_discs" to "discs", "record_label" to "label")

    /**
     * Starts the server on 127.0.0.1 and returns the bound port (port 0 picks a free one). Already
     * running: returns the running port. With a state folder, earlier state is loaded from it.
     */
    @Synchronized
    fun start(port: Int = 0, dataDir: String = "stubs/data", stateDir: String? = null): Int {
        server?.let { return boundPort }
        this.dataDir = File(dataDir)
        this.stateDir = stateDir?.let { File(it) }
        builtInConfigs = readJson(File(this.dataDir, "configs.json"))["configs"].asMaps()
        catalogue = readJson(File(this.dataDir, "catalogue.json")).mapValues { it.value.asMaps() }
        state = ServerState()
        images.clear()
        this.stateDir?.let { dir ->
            val file = File(dir, "state.json")
            if (file.exists()) state = mapper.readValue(file, ServerState::class.java)
        }
        startTime = stamp()
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
        boundPort = httpServer.address.port
        return boundPort
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path ?: "/"
            if (path.startsWith("/images/")) {
                val bytes = synchronized(this) { image(path.substringAfterLast('/')) }
                if (bytes == null) send(exchange, 404, mapOf("result" to "FAILED", "message" to "No such image"))
                else send(exchange, 200, bytes, "image/jpeg")
                return
            }
            val params = readParams(exchange)
            val reply = synchronized(this) {
                val answer = route(path, params)
                if (answer != null && exchange.requestMethod != "GET") saveState()
                answer
            }
            if (reply == null) send(exchange, 404, mapOf("result" to "FAILED", "message" to "Unknown path $path"))
            else send(exchange, 200, reply)
        } catch (e: Exception) {
            send(exchange, 500, mapOf("result" to "FAILED", "message" to (e.message ?: e.toString())))
        }
    }

    private fun route(path: String, p: Map<String, Any?>): Map<String, Any?>? {
        return when (path.trimEnd('/').substringAfterLast('/')) {
            "" -> mapOf("result" to "PASS")
            // accounts and tiers
            "create_user.php" -> createUser(p)
            "login.php" -> login(p)
            "convert_user.php" -> convertUser(p)
            "password_recovery_step_1.php" -> passwordRecovery(p)
            "save_user_tier.php" -> saveUserTier(p)
            // configs
            "get_configs_and_tiers.php" -> getConfigs(p)
            "get_config_refresh.php" -> configRefresh(p)
            "save_config_custom_field.php" -> saveCustomField(p)
            "update_config_custom_field.php" -> updateCustomField(p)
            "delete_config_custom_field.php" -> deleteCustomField(p)
            "save_config_custom.php" -> saveCustomConfig(p)
            "delete_config_custom.php" -> deleteCustomConfig(p)
            "update_custom_name.php" -> renameCustomConfig(p)
            "update_config_custom_order.php" -> updateFieldOrder(p)
            // the user's collection
            "offline_viewing_check.php" -> offlineViewingCheck(p)
            "get_user_collection.php" -> getUserCollection(p)
            "save_item_v2.php" -> saveItem(p)
            "delete_user_items.php" -> deleteItems(p)
            "get_user_collection_counts.php" -> collectionCounts(p)
            "get_id_result.php" -> idResult(p)
            "save_bad_image_report.php" -> {
                state.badImageReports.add(p)
                mapOf("result" to "PASS")
            }
            // catalogue look-ups
            "get_barcode_count.php" -> mapOf("result" to "PASS", "barcode_count" to barcodeMatches(p).size)
            "get_barcode_result.php" -> mapOf("result" to "PASS", "items" to barcodeMatches(p).map { render(it, str(p["table_prefix"])) })
            "SearchItems.php", "search-google.php", "search-ebay.php", "search.php" -> webLookup(p)
            "get_custom_image_from_barcode.php" -> otherUsersItem(p)
            "search-google-images.php" -> imageSearch(p)
            "get_database_search.php" -> databaseSearch(p)
            "get_database_search_item.php" -> databaseSearchItems(p)
            "get_large_data_search.php" -> largeDataSearch(p)
            // achievements
            "achievements_collection_count.php" -> userById(p)?.let { u -> mapOf("result" to "PASSED", "count" to u.items.size) } ?: failed("Unknown user")
            "achievements_get.php" -> userById(p)?.let { u -> mapOf("result" to "PASSED", "achievements" to u.achievements.map { mapOf("achievement" to it) }) } ?: failed("Unknown user")
            "achievements_insert.php" -> userById(p)?.let { u ->
                val achievement = str(p["achievement"])
                if (achievement.isNotEmpty() && achievement !in u.achievements) u.achievements.add(achievement)
                mapOf("result" to "SAVED")
            } ?: failed("Unknown user")
            else -> null
        }
    }

    // ---------------------------------------------------------------- accounts

    private fun createUser(p: Map<String, Any?>): Map<String, Any?> {
        val email = str(p["user"]).trim()
        if (email.isEmpty()) return failed("No e-mail given")
        if (userByEmail(email) != null) return mapOf("result" to "EXISTS")
        val u = UserRecord()
        u.id = state.nextUserId++
        u.user = email
        u.password = str(p["password"])
        u.timestamp = stamp()
        u.configTime = stamp()
        u.configs = builtInConfigs.map { copy(it) }.toMutableList()
        state.users.add(u)
        return mapOf("result" to "PASS", "user" to u.user, "user_id" to u.id)
    }

    private fun login(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"]).trim())
        if (u == null || u.password != str(p["password"])) return mapOf("result" to "NO")
        return mapOf("result" to "PASS", "user" to u.user, "user_id" to u.id,
            "purchases" to mapper.writeValueAsString(u.purchases))
    }

    private fun convertUser(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val email = str(p["user"]).trim()
        if (email.isEmpty()) return failed("No e-mail given")
        val other = userByEmail(email)
        if (other != null && other !== u) return mapOf("result" to "EXISTS")
        u.user = email
        u.password = str(p["password"])
        return mapOf("result" to "PASS", "user" to u.user, "user_id" to u.id)
    }

    private fun passwordRecovery(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"]).trim())
        return mapOf("result" to if (u != null && !u.user.endsWith("@random.com")) "SUCCESS" else "NO")
    }

    private fun saveUserTier(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val tier = p["tier"]
        if (int(p["buy_all"]) == 1) {
            for (config in u.configs) {
                val prefix = str(config["table_prefix"])
                if (prefix.isNotEmpty()) u.purchases[prefix] = tier
            }
        } else {
            val config = u.configs.firstOrNull { int(it["id"]) == int(p["config_type_id"]) } ?: return failed("Unknown collection")
            u.purchases[str(config["table_prefix"])] = tier
        }
        return mapOf("result" to "PASS")
    }

    // ---------------------------------------------------------------- configs

    private fun getConfigs(p: Map<String, Any?>): Map<String, Any?> {
        if (builtInConfigs.isEmpty()) return failed("No configs")
        val u = userByEmail(str(p["user"]))
        val configs = linkedMapOf<String, Any?>()
        for (config in u?.configs ?: builtInConfigs) configs[str(config["display_name"])] = config
        return mapOf("result" to "PASS", "configs" to configs,
            "purchases" to mapper.writeValueAsString(u?.purchases ?: emptyMap<String, Any?>()))
    }

    private fun configRefresh(p: Map<String, Any?>): Map<String, Any?> {
        val serverTime = userById(p)?.configTime ?: startTime
        val deviceTime = str(p["time_on_device"]).toLongOrNull() ?: -1
        return if (deviceTime < serverTime) mapOf("result" to "REFRESH", "server_datetime" to serverTime.toString())
        else mapOf("result" to "NO")
    }

    private fun saveCustomField(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"])) ?: return failed("Unknown user")
        val config = u.configs.firstOrNull { str(it["display_name"]) == str(p["display_name"]) } ?: return failed("Unknown collection")
        val field = p.filterKeys { it != "user" && it != "display_name" }.toMutableMap()
        addField(config, field)
        return configSaved(u)
    }

    private fun updateCustomField(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val field = findField(u, int(p["id"])) ?: return failed("Unknown field")
        for (key in listOf("required", "sort_order", "view", "field_name", "column_name")) {
            if (p.containsKey(key)) field[key] = p[key]
        }
        return configSaved(u)
    }

    private fun deleteCustomField(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val config = u.configs.firstOrNull { int(it["id"]) == int(p["config_type_id"]) } ?: return failed("Unknown collection")
        val fields = fields(config)
        if (!fields.removeIf { int(it["id"]) == int(p["id"]) }) return failed("Unknown field")
        val column = str(p["column"])
        if (column.isNotEmpty()) {
            u.items.filter { it.displayName == str(config["display_name"]) }.forEach { it.data.remove(column) }
            u.timestamp = stamp()
        }
        return configSaved(u)
    }

    private fun saveCustomConfig(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"])) ?: return failed("Unknown user")
        val name = str(p["display_name"]).trim()
        if (name.isEmpty()) return failed("No name given")
        if (u.configs.any { str(it["display_name"]).equals(name, ignoreCase = true) }) return mapOf("result" to "EXISTS", "message" to "A collection with this name exists")
        val config = linkedMapOf<String, Any?>(
            "id" to state.nextConfigId++, "display_name" to name, "table_prefix" to str(p["table_prefix"]).ifEmpty { "custom" },
            "singular_name" to name, "plural_name" to name, "free_trial_scans" to 25, "default_db_sort" to "title",
            "type_of_code" to "barcode", "web_image_search_field" to "", "icon_name" to "ic_custom",
            "fields" to mutableListOf<Any?>()
        )
        for (field in p["fields"].asMaps()) addField(config, field.toMutableMap())
        u.configs.add(config)
        return configSaved(u)
    }

    private fun deleteCustomConfig(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val config = u.configs.firstOrNull { int(it["id"]) == int(p["id"]) && str(it["table_prefix"]) == "custom" } ?: return failed("Unknown collection")
        u.configs.remove(config)
        u.items.removeIf { it.displayName == str(config["display_name"]) }
        u.timestamp = stamp()
        u.configTime = stamp()
        return mapOf("result" to "PASSED", "server_datetime" to u.configTime.toString())
    }

    private fun renameCustomConfig(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val config = u.configs.firstOrNull { int(it["id"]) == int(p["old_custom_id"]) } ?: return failed("Unknown collection")
        val newName = str(p["new_custom_display_name"]).trim()
        if (newName.isEmpty()) return failed("No name given")
        if (u.configs.any { it !== config && str(it["display_name"]).equals(newName, ignoreCase = true) }) return mapOf("result" to "EXISTS")
        val oldName = str(config["display_name"])
        config["display_name"] = newName
        config["singular_name"] = newName
        config["plural_name"] = newName
        u.items.filter { it.displayName == oldName }.forEach { it.displayName = newName }
        u.configTime = stamp()
        return mapOf("result" to "PASS", "server_datetime" to u.configTime.toString())
    }

    private fun updateFieldOrder(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        for (sent in p["fields"].asMaps()) {
            val field = findField(u, int(sent["id"])) ?: continue
            for (key in listOf("sort_order", "required", "view", "field_name")) {
                if (sent.containsKey(key)) field[key] = sent[key]
            }
        }
        return configSaved(u)
    }

    /** Gives the field an id (and a column name if it has none) and adds it to the config. */
    private fun addField(config: MutableMap<String, Any?>, field: MutableMap<String, Any?>) {
        val fields = fields(config)
        field["id"] = state.nextFieldId++
        if (str(field["column_name"]).isEmpty()) field["column_name"] = "column_${fields.size + 1}"
        if (!field.containsKey("section")) field["section"] = "main"
        fields.add(field)
    }

    @Suppress("UNCHECKED_CAST")
    private fun fields(config: MutableMap<String, Any?>): MutableList<MutableMap<String, Any?>> {
        val list = (config["fields"] as? List<*>)?.filterIsInstance<Map<String, Any?>>()?.map { it.toMutableMap() }?.toMutableList()
            ?: mutableListOf()
        config["fields"] = list
        return list
    }

    private fun findField(u: UserRecord, id: Int): MutableMap<String, Any?>? {
        for (config in u.configs) {
            fields(config).firstOrNull { int(it["id"]) == id }?.let { return it }
        }
        return null
    }

    private fun configSaved(u: UserRecord): Map<String, Any?> {
        u.configTime = stamp()
        return mapOf("result" to "SAVED", "server_datetime" to u.configTime.toString())
    }

    // ---------------------------------------------------------------- the user's collection

    private fun offlineViewingCheck(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"])) ?: return mapOf("result" to "CURRENT")
        val appTime = str(p["app_timestamp"]).toLongOrNull() ?: -1
        return mapOf("result" to if (appTime < u.timestamp) "REFRESH" else "CURRENT", "new_timestamp" to u.timestamp.toString())
    }

    private fun getUserCollection(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"])) ?: return mapOf("result" to "EMPTY", "items" to emptyList<Any?>())
        val items = u.items.filter { it.displayName == str(p["display_name"]) }.map { it.data }
        return if (items.isEmpty()) mapOf("result" to "EMPTY", "items" to items) else mapOf("result" to "PASS", "items" to items)
    }

    private fun saveItem(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"])) ?: userById(p) ?: return failed("Unknown user")
        val prefix = str(p["table_prefix"])
        val displayName = str(p["display_name"])
        if (u.configs.none { str(it["display_name"]) == displayName }) return failed("Unknown collection")
        val data = p.filterKeys { it !in callKeys }.toMutableMap()
        val sentId = int(p["id"])
        var record = if (sentId > 0) u.items.firstOrNull { int(it.data["id"]) == sentId } else null
        val id = if (record != null) sentId else state.nextItemId++
        val identityId = int(p["identity_id"]).takeIf { it > 0 } ?: state.nextIdentityId++
        val prefixKey = prefix + "_id"
        val prefixId = int(p[prefixKey]).takeIf { it > 0 } ?: identityId
        data["id"] = id
        data["identity_id"] = identityId
        data[prefixKey] = prefixId
        val reply = linkedMapOf<String, Any?>("result" to "SAVED", "id" to id, "identity_id" to identityId, prefixKey to prefixId)
        for (i in 1..4) {
            val encoded = str(p["image_data_$i"])
            var url = ""
            // "delete" marks a removed image: its 1x1 placeholder is not stored and the item keeps no URL.
            if (str(p["image_url_$i"]) == "delete") data.remove("image_url_$i")
            else if (encoded.isNotBlank()) {
                val name = "u${u.id}_${id}_$i.jpg"
                storeImage(name, Base64.getMimeDecoder().decode(encoded))
                url = "http://127.0.0.1:$boundPort/images/$name"
                data["image_url_$i"] = url
            }
            reply["image_url_$i"] = url
        }
        if (record == null) {
            record = ItemRecord()
            u.items.add(record)
        }
        record.displayName = displayName
        record.tablePrefix = prefix
        record.data = data
        u.timestamp = stamp()
        reply["new_timestamp"] = u.timestamp.toString()
        return reply
    }

    private fun deleteItems(p: Map<String, Any?>): Map<String, Any?> {
        val u = userByEmail(str(p["user"])) ?: return failed("Unknown user")
        val ids = (p["ids"] as? List<*>)?.map { int(it) }?.toSet() ?: emptySet()
        u.items.removeIf { it.displayName == str(p["display_name"]) && int(it.data["id"]) in ids }
        u.timestamp = stamp()
        return mapOf("result" to "PASS")
    }

    private fun collectionCounts(p: Map<String, Any?>): Map<String, Any?> {
        val u = userById(p) ?: return failed("Unknown user")
        val counts = u.configs.map { config ->
            val name = str(config["display_name"])
            val items = u.items.filter { it.displayName == name }
            val wishlist = items.count { bool(it.data["wishlist"]) }
            mapOf("display_name" to name, "main_count" to items.size - wishlist, "wishlist_count" to wishlist)
        }
        return mapOf("result" to "PASS", "counts" to counts)
    }

    private fun idResult(p: Map<String, Any?>): Map<String, Any?> {
        val prefix = str(p["table_prefix"])
        val entry = catalogue[prefix].orEmpty().firstOrNull { int(it["catalogue_id"]) == int(p["id"]) && !bool(it["web_only"]) }
            ?: return mapOf("result" to "EMPTY", "items" to emptyList<Any?>())
        return mapOf("result" to "PASS", "items" to listOf(render(entry, prefix)))
    }

    // ---------------------------------------------------------------- catalogue look-ups

    private fun barcodeMatches(p: Map<String, Any?>): List<Map<String, Any?>> {
        val barcode = str(p["barcode"]).trim()
        if (barcode.isEmpty()) return emptyList()
        return catalogue[str(p["table_prefix"])].orEmpty().filter { !bool(it["web_only"]) && str(it["barcode"]) == barcode }
    }

    /**
     * A catalogue entry as an item map: its fields, plus identity_id and <table_prefix>_id (both the
     * catalogue id) and image_url_1. It has no "id", so the app treats it as a new item.
     */
    private fun render(entry: Map<String, Any?>, prefix: String): Map<String, Any?> {
        val item = linkedMapOf<String, Any?>()
        for ((key, value) in entry) {
            if (key != "catalogue_id" && key != "image" && key != "web_only") item[key] = value
        }
        item["identity_id"] = int(entry["catalogue_id"])
        item[prefix + "_id"] = int(entry["catalogue_id"])
        item["image_url_1"] = imageUrl(entry)
        return item
    }

    private fun imageUrl(entry: Map<String, Any?>): String {
        val name = str(entry["image"])
        return if (name.isEmpty()) "" else "http://127.0.0.1:$boundPort/images/$name"
    }

    /**
     * The outside look-up services (SearchItems, search-google, search-ebay, discogs and google-books
     * search): they know only the catalogue's web_only entries. A barcode they lack answers NOT_FOUND,
     * so the app goes on to its next source.
     */
    private fun webLookup(p: Map<String, Any?>): Map<String, Any?> {
        val barcode = str(p["barcode"]).trim()
        val entry = catalogue[str(p["table_prefix"])].orEmpty().firstOrNull { bool(it["web_only"]) && str(it["barcode"]) == barcode }
            ?: return mapOf("result" to "NOT_FOUND", "title" to "")
        val reply = linkedMapOf<String, Any?>("result" to "PASS")
        for ((key, value) in entry) {
            if (key == "catalogue_id" || key == "image" || key == "web_only") continue
            reply[key] = value
            webAliases[key]?.let { reply[it] = value }
        }
        val url = imageUrl(entry)
        reply["imageURL"] = url
        reply["image"] = url
        reply["image_url"] = url
        reply["posterURL"] = ""
        if (entry.containsKey("release_year")) reply["year"] = entry["release_year"]
        if (!reply.containsKey("description")) reply["description"] = str(entry["synopsis"])
        if (!reply.containsKey("style")) reply["style"] = emptyList<String>()
        return reply
    }

    /** Items other users saved with this barcode (get_custom_image_from_barcode.php). */
    private fun otherUsersItem(p: Map<String, Any?>): Map<String, Any?> {
        val barcode = str(p["barcode"]).trim()
        val found = state.users.asSequence().flatMap { it.items.asSequence() }
            .firstOrNull { barcode.isNotEmpty() && it.tablePrefix == str(p["table_prefix"]) && str(it.data["barcode"]) == barcode }
            ?: return mapOf("result" to "PASS", "title" to "", "image_url" to "")
        return mapOf("result" to "PASS", "title" to str(found.data["title"]),
            "image_url" to str(found.data["image_url_1"]).substringBefore('?'))
    }

    private fun imageSearch(p: Map<String, Any?>): Map<String, Any?> {
        val query = str(p["q"]).trim().lowercase()
        val results = if (query.isEmpty()) emptyList() else catalogue.values.flatten().filter {
            val title = str(it["title"]).lowercase()
            title.isNotEmpty() && (query.contains(title) || title.contains(query))
        }.map { mapOf("original" to imageUrl(it)) }.distinct()
        return mapOf("result" to "PASS", "images_results" to results)
    }

    /** get_database_search.php: one row per title whose `field` value contains the query. */
    private fun databaseSearch(p: Map<String, Any?>): Map<String, Any?> {
        val query = str(p["query"]).trim().lowercase()
        val field = str(p["field"]).ifEmpty { "title" }
        if (query.isEmpty()) return mapOf("result" to "EMPTY", "search" to emptyList<Any?>())
        val rows = linkedMapOf<String, Map<String, Any?>>()
        for (entry in catalogue[str(p["table_prefix"])].orEmpty()) {
            if (bool(entry["web_only"])) continue
            val value = entry[field] ?: continue
            if (!text(value).lowercase().contains(query)) continue
            val row = linkedMapOf<String, Any?>("title" to str(entry["title"]))
            // A search by another field keeps the matched value, so the item search narrows to it.
            if (field != "title") row[field] = matchedPart(value, query)
            rows.putIfAbsent(mapper.writeValueAsString(row), row)
        }
        val sorted = rows.values.sortedBy { str(it["title"]).lowercase() }
        return if (sorted.isEmpty()) mapOf("result" to "EMPTY", "search" to sorted) else mapOf("result" to "PASS", "search" to sorted)
    }

    /** get_database_search_item.php: the catalogue entries that match every value of the row. */
    private fun databaseSearchItems(p: Map<String, Any?>): Map<String, Any?> {
        val prefix = str(p["table_prefix"])
        @Suppress("UNCHECKED_CAST")
        val row = (p["search"] as? Map<String, Any?>).orEmpty().filter { (key, value) -> !(key == "issue_number" && str(value).isBlank()) }
        val items = catalogue[prefix].orEmpty().filter { entry ->
            !bool(entry["web_only"]) && row.isNotEmpty() && row.all { (key, value) -> matches(entry[key], value) }
        }.map { render(it, prefix) }
        return mapOf("result" to "PASS", "items" to items)
    }

    /** get_large_data_search.php: the catalogue's values of column_name that contain the query. */
    private fun largeDataSearch(p: Map<String, Any?>): Map<String, Any?> {
        val column = str(p["column_name"])
        val query = str(p["query"]).trim().lowercase()
        val results = linkedMapOf<String, Map<String, Any?>>()
        for (entry in catalogue[str(p["table_prefix"])].orEmpty()) {
            val value = entry[column] ?: continue
            val values = if (value is List<*>) value else listOf(value)
            for (v in values) {
                val item: Map<String, Any?> = if (v is Map<*, *>) v.entries.associate { it.key.toString() to it.value } else mapOf(column to str(v))
                if (text(v).lowercase().contains(query)) results.putIfAbsent(mapper.writeValueAsString(item), item)
            }
        }
        return mapOf("result" to "PASS", "items" to results.values.toList())
    }

    private fun matches(have: Any?, want: Any?): Boolean {
        if (have is List<*>) return if (want is List<*>) have == want else have.any { text(it) == text(want) }
        return text(have) == text(want)
    }

    private fun matchedPart(value: Any?, query: String): Any? {
        if (value is List<*>) return value.firstOrNull { text(it).lowercase().contains(query) } ?: value
        return value
    }

    // ---------------------------------------------------------------- images

    private fun storeImage(name: String, bytes: ByteArray) {
        images[name] = bytes
        stateDir?.let { dir ->
            val folder = File(dir, "images")
            folder.mkdirs()
            File(folder, name).writeBytes(bytes)
        }
    }

    /** A stored image, else a file in the data folder, else a plain placeholder for a catalogue image. */
    private fun image(name: String): ByteArray? {
        images[name]?.let { return it }
        stateDir?.let { dir -> File(dir, "images/$name").takeIf { it.isFile }?.let { return it.readBytes() } }
        File(dataDir, "images/$name").takeIf { it.isFile }?.let { return it.readBytes() }
        if (catalogue.values.flatten().none { str(it["image"]) == name }) return null
        val picture = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        val graphics = picture.createGraphics()
        graphics.color = Color(0x9E, 0xB7, 0xD1)
        graphics.fillRect(0, 0, 300, 300)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(picture, "jpg", out)
        images[name] = out.toByteArray()
        return images[name]
    }

    // ---------------------------------------------------------------- plumbing

    private fun userByEmail(email: String): UserRecord? =
        if (email.isEmpty()) null else state.users.firstOrNull { it.user.equals(email, ignoreCase = true) }

    private fun userById(p: Map<String, Any?>): UserRecord? {
        val id = int(p["user_id"])
        return if (id <= 0) null else state.users.firstOrNull { it.id == id }
    }

    private fun failed(message: String) = mapOf("result" to "FAILED", "message" to message)

    /** A new time stamp (milliseconds), always later than the one before. */
    private fun stamp(): Long {
        state.lastStamp = maxOf(System.currentTimeMillis(), state.lastStamp + 1)
        return state.lastStamp
    }

    private fun saveState() {
        val dir = stateDir ?: return
        dir.mkdirs()
        mapper.writeValue(File(dir, "state.json"), state)
    }

    @Suppress("UNCHECKED_CAST")
    private fun readJson(file: File): Map<String, Any?> = mapper.readValue(file, Map::class.java) as Map<String, Any?>

    /** The JSON body as a map; an empty or unreadable body is an empty map. Query parameters are added. */
    @Suppress("UNCHECKED_CAST")
    private fun readParams(exchange: HttpExchange): Map<String, Any?> {
        val params = linkedMapOf<String, Any?>()
        exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        if (body.isNotBlank()) {
            try {
                (mapper.readValue(body, Map::class.java) as? Map<String, Any?>)?.let { params.putAll(it) }
            } catch (e: Exception) {
                // not a JSON object: the call gets only its query parameters
            }
        }
        return params
    }

    private fun send(exchange: HttpExchange, status: Int, reply: Map<String, Any?>) {
        send(exchange, status, mapper.writeValueAsBytes(reply), "application/json; charset=utf-8")
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun copy(config: Map<String, Any?>): MutableMap<String, Any?> =
        mapper.readValue(mapper.writeValueAsBytes(config), Map::class.java) as MutableMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun Any?.asMaps(): List<MutableMap<String, Any?>> =
        (this as? List<*>)?.filterIsInstance<Map<String, Any?>>()?.map { it.toMutableMap() } ?: emptyList()

    private fun str(value: Any?): String = when (value) {
        null -> ""
        is String -> value
        is Double, is Float -> (value as Number).toDouble().let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
        else -> value.toString()
    }

    private fun int(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        is Boolean -> if (value) 1 else 0
        is String -> value.trim().toIntOrNull() ?: value.trim().toDoubleOrNull()?.toInt() ?: 0
        else -> 0
    }

    private fun bool(value: Any?): Boolean = when (value) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value == "1" || value.equals("true", ignoreCase = true)
        else -> false
    }

    /** Searchable text of a value: lists joined, person maps as "first middle last". */
    private fun text(value: Any?): String = when (value) {
        is List<*> -> value.joinToString(" ") { text(it) }
        is Map<*, *> -> listOf("first", "middle", "last").mapNotNull { value[it]?.toString() }.filter { it.isNotEmpty() }
            .joinToString(" ").ifEmpty { value.values.joinToString(" ") { text(it) } }
        else -> str(value)
    }
}

/** Start command: the port as first argument (default 8765), an optional state folder second. */
fun main(args: Array<String>) {
    val port = StubServer.start(args.getOrNull(0)?.toIntOrNull() ?: 8765, "stubs/data", args.getOrNull(1))
    println("Stub server on http://127.0.0.1:$port")
    Thread.currentThread().join()
}
