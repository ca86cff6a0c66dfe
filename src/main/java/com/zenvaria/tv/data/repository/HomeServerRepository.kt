package com.zenvaria.tv.data.repository

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.withQuery
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** A home media server signed in to, with the [token] its sign-in gave. */
data class HomeServer(val url: String, val username: String, val password: String, val name: String, val token: String)

/** Signs in to home media servers and holds the connected ones. */
class HomeServerRepository {
    private val _servers = MutableStateFlow<List<HomeServer>>(emptyList())
    val servers: StateFlow<List<HomeServer>> = _servers.asStateFlow()

    /**
     * Signs in at [url] (`POST /auth` with the credentials, answered with a token). On success the
     * server replaces any connected one at the same url.
     */
    @JvmName("connect")
    suspend fun connect(url: String, username: String, password: String, name: String): Result<HomeServer> =
        withContext(Dispatchers.IO) {
            runCatching {
                val base = url.trimEnd('/')
                val conn = URL("$base/auth").openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    val credentials = JsonObject().apply { addProperty("username", username); addProperty("password", password) }
                    conn.outputStream.use { it.write(credentials.toString().toByteArray()) }
                    check(conn.responseCode == 200) { "$name: sign-in refused (HTTP ${conn.responseCode})" }
                    val body = Gson().fromJson(conn.inputStream.bufferedReader().readText(), JsonObject::class.java)
                    HomeServer(base, username, password, name, body.get("token").asString)
                } finally {
                    conn.disconnect()
                }
            }.onSuccess { server -> _servers.update { list -> list.filter { it.url != server.url } + server } }
        }

    /**
     * The listing URL of the connected server named [name] (the first one for a blank name):
     * `<url>/items`, or `<url>/items?library=<id>` for one [library]; null when none is connected.
     */
    fun catalogSourceUrl(name: String, library: String?): String? {
        val server = servers.value.firstOrNull { name.isBlank() || it.name.equals(name, ignoreCase = true) } ?: return null
        return withQuery("${server.url}/items", "library" to library)
    }

    /** A page (`offset`, `limit`) of a listing URL of a connected server, sent with its token; other URLs give an empty page. */
    suspend fun catalogPage(sourceUrl: String, offset: Int, limit: Int): HomeServerCatalogPage {
        val server = servers.value.firstOrNull { sourceUrl.startsWith(it.url + "/") } ?: return HomeServerCatalogPage()
        val url = withQuery(sourceUrl, "offset" to offset, "limit" to limit)
        return httpGetJson(url, mapOf("Authorization" to "Bearer ${server.token}"))
    }
}
