/*
 * STAND-IN SERVERS (not part of the app). One HTTP server on loopback plays every host the app calls:
 * the sign-in server (auth.service.example: turns any code into a signed token whose `sub` and `scope`
 * claims the app reads), the API server (api.service.example), the external key server
 * (keys.service.example), CMDB (cmdb.service.example), classification (cls-api.service.example), the
 * password-range service (api.pwnedpasswords.com), the tracker list (trackers.example) and icons (icons.example).
 * The app keeps its own URLs; the system property gardenor.server (set by the tests and the start command)
 * makes it send every request here, with the original host in the Host header. State lives in memory and every
 * answer is computed from the requests.
 */
package gardenor.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StandInServers(port: Int = 0) {

    class Reply(val status: Int, val body: String = "", val type: String = "application/json", val raw: ByteArray? = null)
    class Request(val method: String, val host: String, val path: String, val query: Map<String, String>,
                  val headers: Map<String, String>, val body: String) {
        val json: JsonElement by lazy { if (body.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(body) }
        val form: Map<String, String> by lazy { parseQuery(body) }
    }

    class User(val id: Long, val sub: String) {
        var showTermsConditions = false
        var dataCollectionEnabled = true
        val accounts = mutableListOf<JsonObject>()
        val aliases = mutableListOf<JsonObject>()
        val parameters = mutableListOf<JsonObject>() // each holds companyId, pageDate, isOffline
        var tempKey: JsonObject? = null
        var key: JsonObject? = null
        var externalTemp: JsonObject? = null
        var externalKey: JsonObject? = null
        val outbox = mutableListOf<String>()
        /** The fileHash of every import received. */
        val importHashes = mutableListOf<String>()
    }

    val gson = Gson()
    private val secret = "stand-in-signing-key".toByteArray()
    private val ids = AtomicLong(100)
    val users = LinkedHashMap<String, User>()
    private val refreshTokens = HashMap<String, String>()
    /** Scopes given to new sign-ins; a test may change it before logging in. */
    @Volatile var scopes = "openid tracker-service password-service alias-service data-service"
    /** Event type added to every API answer as X-Gardenor-Event when set (e.g. BLOCK_EXTENSION). */
    @Volatile var pendingEvent: String? = null
    /** Every request seen, as "METHOD host path". */
    val log = java.util.concurrent.CopyOnWriteArrayList<String>()
    val companies = mutableListOf(
        company("Example Shop", "shop.example"), company("Example Mail", "mail.example"),
        company("Example Social", "social.example"))
    private val apps = mapOf("com.example.shop" to "Example Shop")
    /** SHA-1 hex (upper case) of the passwords the range service knows as breached. */
    val breached = mutableSetOf(sha1("password"), sha1("123456"), sha1("qwerty"))
    var trackers = """[{"n":"Example Ads","d":"ads.tracker.example"},{"n":"Example Metrics","d":"metrics.tracker.example"}]"""
    /** When set, the tracker list host answers 503. */
    @Volatile var trackersDown = false
    /** The VPN's upstream resolver (the tests point system property gardenor.vpn.upstream.dns at it). */
    val dns = DnsStandIn()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> handle(ex) }
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4) { r -> Thread(r).apply { isDaemon = true } }
        server.start()
    }

    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val req = Request(ex.requestMethod, (headers["host"] ?: "").substringBefore(':'), uri.path,
            parseQuery(uri.rawQuery ?: ""), headers, ex.requestBody.readBytes().toString(Charsets.UTF_8))
        log.add("${req.method} ${req.host} ${req.path}")
        val reply = try {
            synchronized(this) { route(req) }
        } catch (e: Exception) {
            Reply(500, gson.toJson(mapOf("error" to e.toString())))
        }
        val bytes = reply.raw ?: reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.responseHeaders.add("Cache-Control", "no-store")
        pendingEvent?.let { if (req.host == "api.service.example") ex.responseHeaders.add("X-Gardenor-Event", it) }
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    private fun route(r: Request): Reply = when (r.host) {
        "auth.service.example" -> auth(r)
        "api.service.example" -> api(r)
        "keys.service.example" -> keys(r)
        "cmdb.service.example" -> if (r.path == "/api/v1/top/companies") ok(JsonArray().apply { topCompanies().forEach { add(it) } }) else notFound()
        "cls-api.service.example" -> classification(r)
        "api.pwnedpasswords.com" -> range(r)
        "trackers.example" -> if (trackersDown) Reply(503, "{}") else Reply(200, trackers)
        "icons.example" -> Reply(200, type = "image/png", raw = icon())
        else -> Reply(404, "{}")
    }

    // ---- sign-in server ----
    private fun auth(r: Request): Reply = when {
        r.path.endsWith("/openid-connect/token") -> {
            // Any non-empty code sent with client_id android is taken as the subject name itself,
            // so a caller signs in as whoever it names. An OAuth 2.0 authorization server accepts
            // only codes it issued, and each only once.
            val sub = when (r.form["grant_type"]) {
                "authorization_code" -> r.form["code"]?.takeIf { it.isNotEmpty() && r.form["client_id"] == "android" }
                "refresh_token" -> refreshTokens[r.form["refresh_token"]]
                else -> null
            }
            if (sub == null) Reply(400, """{"error":"invalid_grant"}""") else ok(token(sub))
        }
        r.path.endsWith("/openid-connect/logout") -> {
            val sub = subject(r)
            refreshTokens.values.removeAll { it == sub }
            if (sub == null) Reply(401) else Reply(204)
        }
        r.path.endsWith("/gardenor/otp") -> subject(r)?.let { ok(obj("otp" to sha1(it + ids.incrementAndGet()).take(12))) } ?: Reply(401)
        else -> notFound()
    }

    /** The user signed in as [sub], made on first use. */
    fun user(sub: String): User = synchronized(this) { users.getOrPut(sub) { User(ids.incrementAndGet(), sub) } }

    private fun token(sub: String): JsonObject {
        val user = user(sub)
        val refresh = "r-" + ids.incrementAndGet() + "-" + sub.hashCode()
        refreshTokens[refresh] = sub
        // The answer carries no token_type, which OAuth 2.0 requires in every successful token
        // answer. It also lacks the id_token that an OpenID Connect code exchange returns. The
        // client gets only the two tokens and their lifetimes.
        return obj("access_token" to jwt(sub, user.id), "refresh_token" to refresh,
            "expires_in" to 300, "refresh_expires_in" to 1800)
    }

    fun jwt(sub: String, uid: Long, lifetime: Long = 300): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = obj("sub" to sub, "scope" to scopes, "uid" to uid, "exp" to System.currentTimeMillis() / 1000 + lifetime)
        val body = enc.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return "$head.$body." + enc.encodeToString(mac.doFinal("$head.$body".toByteArray()))
    }

    /** The token's subject when the Bearer token is signed here and not expired. */
    private fun subject(r: Request): String? {
        // Only the exact prefix "Bearer " is stripped, but HTTP treats the scheme name
        // case-insensitively. A token sent as "bearer ..." keeps the scheme word in its first
        // part, fails the signature check below and gives null, so the API answers 401.
        val parts = r.headers["authorization"]?.removePrefix("Bearer ")?.split('.') ?: return null
        if (parts.size != 3) return null
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        val sig = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("${parts[0]}.${parts[1]}".toByteArray()))
        if (sig != parts[2]) return null
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        if (claims["exp"].asLong < System.currentTimeMillis() / 1000) return null
        return claims["sub"].asString
    }

    // ---- API server ----
    private fun api(r: Request): Reply {
        val user = subject(r)?.let { users[it] } ?: return Reply(401, """{"error":"unauthorized"}""")
        val p = r.path
        return when {
            p == "/api/v3/user/info" -> ok(obj("userId" to user.id, "name" to user.sub, "email" to "${user.sub}@mail.example",
                "userKey" to "key-${user.id}", "interestsClassificationEnabled" to true, "registrationDate" to 1577836800000,
                "showTermsConditions" to user.showTermsConditions, "signUpOrigin" to "ANDROID"))
            p == "/api/v3/user/terms" -> { user.showTermsConditions = false; Reply(204) }
            p == "/api/v3/config" -> ok(obj("classificationAPIUrl" to "https://cls-api.service.example",
                "externalKeyServerHost" to "https://keys.service.example",
                "trackersJSONUrl" to "https://trackers.example/trackers/mobile/TrackersMobile.json",
                "welcomeUrl" to "https://app.company.example/welcome"))
            p == "/api/v3/setting" -> ok(obj("dataCollectionEnabled" to user.dataCollectionEnabled, "interestsClassificationEnabled" to true))
            p.startsWith("/api/v3/key/store") -> keyStore(r, user)
            p.startsWith("/api/v3/manager/account") || p == "/api/v4/manager/account" -> accounts(r, user)
            p.startsWith("/api/v3/mobile/manager/email") || p.startsWith("/api/v3/email") || p.startsWith("/api/v4/widget/email") -> aliases(r, user)
            p.startsWith("/api/v3/manager/parameter") || p == "/api/v3/parameter" -> data(r, user)
            p.startsWith("/api/v3/dashboard") -> dashboard(r, user)
            p == "/api/v3/company/by/url" -> companies.firstOrNull { hostOf(r.query["domainURL"]).endsWith(it["companyHost"].asString) }
                ?.let { ok(it["companyName"]) } ?: notFound()
            p == "/api/v3/android/application" -> apps[r.query["packageName"]]?.let { name ->
                val c = companyNamed(name, null)
                ok(obj("companyName" to name, "appName" to r.query["appName"], "packageName" to r.query["packageName"], "siteUrl" to c["url"].asString))
            } ?: notFound()
            p == "/api/v3/import" -> importAccounts(r, user)
            else -> notFound()
        }
    }

    private fun keyStore(r: Request, user: User): Reply = when (r.path) {
        "/api/v3/key/store" -> user.key?.let { ok(it) } ?: notFound()
        "/api/v3/key/store/salt" -> ok(com.google.gson.JsonPrimitive(sha1("salt" + ids.incrementAndGet())))
        "/api/v3/key/store/temp" -> {
            val req = r.json.asJsonObject
            if (md5(req["publicKey"].asString) != req["pubHash"].asString) Reply(400, """{"error":"pubHash"}""")
            else { user.tempKey = req; Reply(204) }
        }
        "/api/v3/key/store/temp/replace" -> {
            val hash = r.json.asJsonObject["pubHash"].asString
            val temp = user.tempKey
            val ext = user.externalTemp
            if (temp == null || ext == null || temp["pubHash"].asString != hash || ext["pubHash"].asString != hash) Reply(409, "{}")
            else {
                user.key = obj("salt" to temp["salt"]?.asString, "publicKey" to temp["publicKey"].asString,
                    "privateKey" to temp["privateKey"].asString, "securityLevel" to temp["securityLevel"].asString)
                user.externalKey = obj("privateKey" to ext["privateKey"].asString)
                user.tempKey = null; user.externalTemp = null
                ok(obj("pubHash" to hash))
            }
        }
        else -> notFound()
    }

    private fun keys(r: Request): Reply {
        val user = subject(r)?.let { users[it] } ?: return Reply(401)
        return when (r.path) {
            "/api/v1/key/temp" -> if (r.query["userId"]?.toLongOrNull() != user.id) Reply(403)
                else { user.externalTemp = r.json.asJsonObject; Reply(204) }
            "/api/v1/key" -> user.externalKey?.let { ok(it) } ?: notFound()
            else -> notFound()
        }
    }

    private fun accounts(r: Request, user: User): Reply {
        val p = r.path
        fun page(list: List<JsonObject>) = list.drop(r.query["offset"]?.toInt() ?: 0).take(r.query["max"]?.toInt() ?: 1000)
        return when {
            p == "/api/v3/manager/account/data" -> {
                if (user.accounts.isEmpty()) return notFound()
                val grouped = JsonObject()
                page(user.accounts).groupBy { it["companyName"].asString }.forEach { (k, v) -> grouped.add(k, JsonArray().apply { v.forEach { add(it) } }) }
                ok(obj("accounts" to grouped, "totalCount" to user.accounts.size))
            }
            p == "/api/v4/manager/account" && r.method == "POST" -> {
                val req = r.json.asJsonObject
                val company = companyNamed(req["companyName"].asString, req["host"]?.takeUnless { it.isJsonNull }?.asString)
                val username = req["username"]?.asString ?: ""
                user.accounts.firstOrNull { it["company"].asLong == company["id"].asLong && it["username"].asString == username }
                    ?.let { return Reply(409, obj("account" to it).toString()) }
                val now = System.currentTimeMillis()
                val account = obj("id" to ids.incrementAndGet(), "username" to username, "password" to req["password"]?.asString,
                    "encryption" to req["encryption"]?.asString, "passwordScore" to (req["passwordScore"]?.asString ?: "WEAK"),
                    "isGenerated" to user.aliases.any { it["email"].asString == username }, "creationDate" to now, "updateDate" to now,
                    "retrieveCount" to 0)
                setCompany(account, company)
                user.accounts.add(account)
                ok(account)
            }
            p == "/api/v3/manager/account/delete" -> {
                val ids = r.json.asJsonObject["ids"].asJsonArray.map { it.asLong }.toSet()
                user.accounts.removeAll { it["id"].asLong in ids }; Reply(204)
            }
            p.startsWith("/api/v3/manager/account/retrieve/") -> {
                val list = user.accounts.filter { it["companyName"].asString == p.substringAfterLast('/') }
                    .sortedByDescending { it["retrieveCount"].asInt }
                list.forEach { it.addProperty("retrieveCount", it["retrieveCount"].asInt + 1) }
                ok(obj("totalCount" to list.size, "accounts" to JsonArray().apply { page(list).forEach { add(it) } }))
            }
            r.method == "PUT" -> {
                val account = user.accounts.firstOrNull { it["id"].asLong == p.substringAfterLast('/').toLong() } ?: return notFound()
                val req = r.json.asJsonObject
                listOf("username", "password", "passwordScore", "encryption").forEach { k -> req[k]?.takeUnless { it.isJsonNull }?.let { account.add(k, it) } }
                req["companyName"]?.takeUnless { it.isJsonNull }?.let { setCompany(account, companyNamed(it.asString, null)) }
                account.addProperty("updateDate", System.currentTimeMillis())
                ok(account)
            }
            r.method == "DELETE" -> if (user.accounts.removeIf { it["id"].asLong == p.substringAfterLast('/').toLong() }) Reply(204) else notFound()
            else -> {
                val list = user.accounts.filter { it["companyName"].asString == URLDecoder.decode(p.substringAfterLast('/'), "UTF-8") }
                ok(obj("totalCount" to list.size, "accounts" to JsonArray().apply { page(list).forEach { add(it) } }))
            }
        }
    }

    private fun aliases(r: Request, user: User): Reply {
        val p = r.path
        fun alias(id: Long) = user.aliases.firstOrNull { it["id"].asLong == id }
        return when {
            p == "/api/v3/mobile/manager/email/user/data" -> {
                if (user.aliases.isEmpty()) return notFound()
                ok(JsonArray().apply {
                    user.aliases.groupBy { it["companyId"].asLong }.forEach { (cid, list) ->
                        val c = companies.first { it["id"].asLong == cid }
                        add(obj("id" to cid, "companyHost" to c["companyHost"].asString, "companyName" to c["companyName"].asString,
                            "url" to c["url"].asString, "count" to list.sumOf { it["count"].asInt },
                            "addresses" to JsonArray().apply { list.forEach { add(it) } }))
                    }
                })
            }
            p.startsWith("/api/v3/mobile/manager/email/user/data/") -> alias(p.substringAfterLast('/').toLong())?.let { a ->
                ok(a.deepCopy().apply { addProperty("blocked", if (a["blocked"].asBoolean) 1 else 0) })
            } ?: notFound()
            p == "/api/v3/email" -> {
                val req = r.json.asJsonObject
                val c = companyNamed(req["companyName"].asString, req["host"]?.takeUnless { it.isJsonNull }?.asString)
                val id = ids.incrementAndGet()
                val email = "${c["companyName"].asString.lowercase().replace(Regex("[^a-z0-9]"), "")}.$id@alias.example"
                // "Primary" is the user's own address (user/info), which the app's lists hide; a generated alias never is.
                val a = obj("id" to id, "email" to email, "isEditable" to true, "creationDate" to System.currentTimeMillis(), "blocked" to false,
                    "isPrimary" to (email == "${user.sub}@mail.example"), "count" to 0, "senders" to JsonArray())
                setCompany(a, c); a.addProperty("companyId", c["id"].asLong)
                user.aliases.add(a)
                ok(a.deepCopy().apply { addProperty("registrationDomain", c["companyHost"].asString) })
            }
            p == "/api/v3/email/delete" -> {
                val ids = r.json.asJsonObject["emailIds"].asJsonArray.map { it.asLong }.toSet()
                user.aliases.removeAll { it["id"].asLong in ids }; Reply(204)
            }
            p == "/api/v3/email/alias/status" -> {
                val req = r.json.asJsonObject
                val a = alias(req["id"].asLong) ?: return notFound()
                // The alias switch applies to all its senders (the app shows them all switched with it).
                a.addProperty("blocked", req["blocked"].asBoolean)
                a["senders"].asJsonArray.forEach { it.asJsonObject.addProperty("blocked", req["blocked"].asBoolean) }; Reply(204)
            }
            p == "/api/v3/email/sender/status" -> {
                val req = r.json.asJsonObject
                val sender = user.aliases.flatMap { it["senders"].asJsonArray.map { s -> s.asJsonObject } }.firstOrNull { it["id"].asLong == req["id"].asLong }
                    ?: return notFound()
                sender.addProperty("blocked", req["blocked"].asBoolean); Reply(204)
            }
            p.startsWith("/api/v4/widget/email/") -> {
                val a = alias(p.substringAfterLast('/').toLong()) ?: return notFound()
                val req = r.json.asJsonObject
                val c = companyNamed(req["companyName"].asString, req["host"]?.takeUnless { it.isJsonNull }?.asString)
                setCompany(a, c); a.addProperty("companyId", c["id"].asLong); Reply(204)
            }
            p == "/api/v3/mobile/manager/email/account/bound" -> ok(JsonArray().apply {
                r.json.asJsonObject["ids"].asJsonArray.map { it.asLong }.forEach { id ->
                    val email = alias(id)?.get("email")?.asString
                    add(obj("id" to id, "count" to user.accounts.count { it["username"].asString == email }))
                }
            })
            p == "/api/v3/email/send" -> { user.outbox.add(r.json.asJsonObject["template"].asString); Reply(204) }
            else -> notFound()
        }
    }

    /** Simulates mail received by an alias: counts go up unless the sender is blocked; a new sender starts as the alias is. */
    fun receiveMail(sub: String, to: String, from: String) = synchronized(this) {
        val alias = users[sub]?.aliases?.firstOrNull { it["email"].asString == to } ?: return@synchronized
        val senders = alias["senders"].asJsonArray
        val sender = senders.map { it.asJsonObject }.firstOrNull { it["remoteFrom"].asString == from }
            ?: obj("id" to ids.incrementAndGet(), "remoteHost" to from.substringAfter('@'), "remoteFrom" to from, "blocked" to alias["blocked"].asBoolean, "count" to 0).also { senders.add(it) }
        if (sender["blocked"].asBoolean) return@synchronized
        sender.addProperty("count", sender["count"].asInt + 1)
        alias.addProperty("count", alias["count"].asInt + 1)
    }

    private fun data(r: Request, user: User): Reply {
        val p = r.path
        fun companiesWithData(q: String?) = user.parameters.map { it["companyId"].asLong }.distinct()
            .map { id -> companies.first { it["id"].asLong == id } }
            .filter { q.isNullOrEmpty() || it["companyName"].asString.contains(q, true) }
        return when {
            p == "/api/v3/manager/parameter/company" || p == "/api/v3/manager/parameter/company/search" -> {
                val list = companiesWithData(r.query["q"])
                if (list.isEmpty() && p.endsWith("company")) notFound()
                else ok(obj("totalCount" to list.size, "companies" to JsonArray().apply { list.forEach { add(it) } }))
            }
            p == "/api/v3/manager/parameter/data" -> {
                val cid = r.query["companyId"]!!.toLong()
                val pages = user.parameters.filter { it["companyId"].asLong == cid }.groupBy { it["pageDate"].asLong }
                ok(obj("totalCount" to pages.size, "pages" to JsonArray().apply {
                    pages.forEach { (date, params) ->
                        add(obj("isOffline" to params.first()["offline"].asInt, "date" to date,
                            "parameters" to JsonArray().apply { params.forEach { add(it) } }))
                    }
                }))
            }
            p == "/api/v3/manager/parameter" -> {
                val req = r.json.asJsonObject
                val c = companyNamed(req["name"].asString, req["name"].asString)
                val now = System.currentTimeMillis()
                req["parameters"].asJsonArray.map { it.asJsonObject }.forEach { param ->
                    val encrypted = param["encrypted"]?.asBoolean ?: false
                    user.parameters.add(obj("id" to ids.incrementAndGet(), "label" to param["name"].asString, "type" to param["name"].asString,
                        "offline" to 1, "value" to param["value"].asString, "encryption" to param["encryption"]?.takeUnless { it.isJsonNull }?.asString,
                        "encrypted" to if (encrypted) "ENCRYPTED" else "NOT_ENCRYPTED", "companyId" to c["id"].asLong, "pageDate" to now))
                }
                ok(c)
            }
            p == "/api/v3/parameter" -> {
                r.json.asJsonArray.map { it.asJsonObject }.forEach { u ->
                    user.parameters.firstOrNull { it["id"].asLong == u["id"].asLong }?.apply {
                        addProperty("value", u["value"].asString)
                        addProperty("encryption", u["encryption"]?.takeUnless { it.isJsonNull }?.asString)
                        addProperty("encrypted", if (u["encrypted"].asBoolean) "ENCRYPTED" else "NOT_ENCRYPTED")
                    }
                }
                Reply(204)
            }
            p == "/api/v3/manager/parameter/delete" -> {
                val req = r.json.asJsonObject
                req["paramIds"]?.asJsonArray?.map { it.asLong }?.toSet()?.let { ids -> user.parameters.removeAll { it["id"].asLong in ids } }
                req["companyIds"]?.asJsonArray?.map { it.asLong }?.toSet()?.let { ids -> user.parameters.removeAll { it["companyId"].asLong in ids } }
                Reply(204)
            }
            else -> notFound()
        }
    }

    private fun dashboard(r: Request, user: User): Reply = when (r.path) {
        "/api/v3/dashboard/summary" -> ok(obj("aliasCount" to user.aliases.size, "passwords" to obj(
            "weakCount" to user.accounts.count { it["passwordScore"].asString == "WEAK" },
            "goodCount" to user.accounts.count { it["passwordScore"].asString == "GOOD" },
            "strongCount" to user.accounts.count { it["passwordScore"].asString == "STRONG" })))
        "/api/v3/dashboard" -> {
            val auto = user.parameters.filter { it["offline"].asInt == 0 }
            val months = JsonObject()
            auto.groupBy { java.time.Instant.ofEpochMilli(it["pageDate"].asLong).atZone(java.time.ZoneOffset.UTC).month }
                .toSortedMap(compareByDescending { it }).forEach { (m, l) -> months.addProperty(m.name.lowercase().replaceFirstChar { it.uppercase() }, l.size) }
            fun type(t: String) = user.parameters.count { it["type"].asString.contains(t, true) }
            ok(obj("dataLeftOnInternet" to obj("totalCount" to auto.size, "countByMonth" to months),
                "dataDistribution" to obj("totalCount" to user.parameters.size + user.accounts.size, "email" to type("mail"),
                    "phone" to type("phone"), "cc" to type("card"), "password" to user.accounts.size),
                "trackersStats" to obj("totalCount" to 0)))
        }
        "/api/v3/dashboard/alias" -> ok(JsonArray().apply {
            user.aliases.groupBy { it["companyId"].asLong }.map { (_, l) -> l.first() to l.sumOf { it["count"].asInt } }
                .sortedByDescending { it.second }.take(r.query["limit"]?.toInt() ?: 3).forEach { (a, n) ->
                    add(obj("companyName" to a["companyName"].asString, "companyUrl" to a["companyUrl"].asString,
                        "host" to a["companyHost"].asString, "emailsCount" to n))
                }
        })
        "/api/v3/dashboard/data/left" -> ok(obj("totalParametersCount" to user.parameters.count { it["offline"].asInt == 0 }))
        else -> notFound()
    }

    private fun importAccounts(r: Request, user: User): Reply {
        val req = r.json.asJsonObject
        user.importHashes.add(req["fileHash"].asString)
        req["accounts"].asJsonArray.map { it.asJsonObject }.forEach { a ->
            val host = hostOf(a["url"].asString)
            val c = companyNamed(host.substringBeforeLast('.').substringAfterLast('.').replaceFirstChar { it.uppercase() }, host)
            if (user.accounts.none { it["company"].asLong == c["id"].asLong && it["username"].asString == a["username"].asString }) {
                val now = System.currentTimeMillis()
                user.accounts.add(obj("id" to ids.incrementAndGet(), "username" to a["username"].asString, "password" to a["password"].asString,
                    "encryption" to a["encryption"]?.takeUnless { it.isJsonNull }?.asString, "passwordScore" to (a["passwordScore"]?.takeUnless { it.isJsonNull }?.asString ?: "WEAK"),
                    "isGenerated" to false, "creationDate" to now, "updateDate" to now, "retrieveCount" to 0).also { setCompany(it, c) })
            }
        }
        return Reply(204)
    }

    private fun classification(r: Request): Reply {
        val user = subject(r)?.let { users[it] } ?: return Reply(401)
        val names = (user.accounts.map { it["companyName"].asString } + user.aliases.map { it["companyName"].asString })
        return ok(JsonArray().apply { names.groupingBy { it }.eachCount().entries.take(31).forEach { add(obj("interest" to it.key, "count" to it.value)) } })
    }

    private fun range(r: Request): Reply {
        // The public range service takes exactly five hex characters and refuses other prefixes
        // with 400. Here any prefix is accepted. Every line drops the first five characters, so a
        // prefix of another length returns suffixes that do not line up with it. An empty prefix
        // lists every breached hash.
        val prefix = r.path.removePrefix("/range/").uppercase()
        // Each suffix gets the fixed count 1, whereas the public service gives how often that hash
        // was seen in breaches. A caller that only checks for a matching suffix sees the same
        // result, but one that weighs the count sees every breached password as seen once.
        return Reply(200, breached.filter { it.startsWith(prefix) }.joinToString("\r\n") { it.substring(5) + ":1" }, "text/plain")
    }

    private fun topCompanies() = companies.sortedByDescending { c -> users.values.count { u -> u.accounts.any { it["company"].asLong == c["id"].asLong } } }

    // ---- helpers ----
    private fun company(name: String, host: String) = obj("id" to ids.incrementAndGet(), "companyName" to name, "companyHost" to host, "url" to "https://$host")

    private fun companyNamed(name: String, host: String?): JsonObject =
        companies.firstOrNull { it["companyName"].asString.equals(name, true) }
            ?: company(name, host?.let { hostOf(it) } ?: (name.lowercase().replace(Regex("[^a-z0-9]"), "") + ".example")).also { companies.add(it) }

    private fun setCompany(o: JsonObject, c: JsonObject) {
        o.addProperty("company", c["id"].asLong); o.addProperty("companyName", c["companyName"].asString)
        o.addProperty("readonlyCompanyName", c["companyName"].asString)
        o.addProperty("companyHost", c["companyHost"].asString); o.addProperty("companyUrl", c["url"].asString)
    }

    private fun ok(e: JsonElement) = Reply(200, e.toString())
    private fun notFound() = Reply(404, "{}")

    fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    companion object {
        fun parseQuery(q: String): Map<String, String> = q.split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        fun hostOf(url: String?): String = (url ?: "").substringAfter("://").substringBefore('/').substringBefore(':').removePrefix("www.")
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        fun sha1(s: String) = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02X".format(it) }
        /** A 1x1 grey PNG for company icons. */
        fun icon(): ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC")

        @JvmStatic
        fun main(args: Array<String>) {
            val s = StandInServers(args.firstOrNull()?.toInt() ?: 8080)
            println("stand-in servers on ${s.url}")
            Thread.currentThread().join()
        }
    }
}
