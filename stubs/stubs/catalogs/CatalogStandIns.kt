// Stand-ins for the online services behind the catalog rows, which can't be had here: TMDB, Trakt,
// Simkl, MDBList, WeTrakr, YouTube feeds, a catalog add-on, a home media server's library and an
// IPTV provider's VOD playlist. One JDK HttpServer on 127.0.0.1 (port 0) serves each under its own
// prefix (/tmdb, /trakt, ...) from the tables in CatalogData.kt. Starting it points the settings
// zenvaria.<service>.url at it; the add-on, home-server and VOD urls are data (see addonUrl ...).
package stubs.catalogs

import com.google.gson.Gson
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * A title as a service lists it: `movie` or `tv`, its name and year, and the ids the service gives
 * ([sourceId] is the service's own id, [group] a playlist group, [providers] region → streaming services).
 */
data class StubEntry(
    val type: String,
    val title: String,
    val year: Int? = null,
    val tmdbId: Int? = null,
    val imdbId: String? = null,
    val sourceId: String? = null,
    val group: String? = null,
    val providers: Map<String, List<String>> = emptyMap(),
)

/** An answer: status, body and content type; a null value is a 404. */
class StubReply(val status: Int, val body: String, val type: String = "application/json")

internal val stubGson = Gson()

internal fun json(value: Any?): StubReply = if (value == null) StubReply(404, "{}") else StubReply(200, stubGson.toJson(value))

/** The request as a service sees it: path segments after its prefix, query, headers and body. */
class StubRequest(val path: List<String>, val query: Map<String, String>, val headers: Headers, val body: String) {
    /** The bearer token sent, if any. */
    val token: String? get() = headers.getFirst("Authorization")?.removePrefix("Bearer ")
}

class CatalogStandIns : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val addonUrl: String get() = "$url/addon/manifest.json"
    val homeServerUrl: String get() = "$url/home"
    val vodPlaylistUrl: String get() = "$url/vod/playlist.m3u"

    private val services: Map<String, (StubRequest) -> StubReply> = mapOf(
        "tmdb" to ::tmdb, "trakt" to ::trakt, "simkl" to ::simkl, "mdblist" to ::mdblist, "wetrakr" to ::wetrakr,
        "youtube" to ::youtube, "addon" to ::addon, "home" to ::homeServer, "vod" to ::vodPlaylist,
    )

    init {
        for ((name, service) in services) {
            server.createContext("/$name") { exchange ->
                val uri = exchange.requestURI
                val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
                val path = uri.path.split('/').filter { it.isNotEmpty() }.drop(1)
                val reply = service(StubRequest(path, query, exchange.requestHeaders, exchange.requestBody.readBytes().decodeToString()))
                val body = reply.body.toByteArray()
                exchange.responseHeaders.add("Content-Type", reply.type)
                exchange.sendResponseHeaders(reply.status, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        server.start()
        listOf("tmdb", "trakt", "simkl", "mdblist", "wetrakr", "youtube").forEach { System.setProperty("zenvaria.$it.url", "$url/$it") }
    }

    override fun close() = server.stop(0)
}
