// Stand-in for a home media server with a library (the user's own server, which can't be had here),
// serving homeServerAccounts and homeServerLibraries of CatalogData.kt: POST auth with {"username",
// "password"} answers a new token for a known account; items (all libraries, or ?library=<id>) lists
// titles from ?offset up to ?limit with the total, for a signed-in token only.
package stubs.catalogs

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private val homeServerTokens = ConcurrentHashMap.newKeySet<String>()

internal fun homeServer(request: StubRequest): StubReply = when (request.path) {
    listOf("auth") -> {
        val sent = runCatching { stubGson.fromJson(request.body, Map::class.java) }.getOrNull()
        val user = sent?.get("username") as? String
        if (user == null || homeServerAccounts[user] != sent["password"]) StubReply(401, "{}")
        else json(mapOf("token" to UUID.randomUUID().toString().also { homeServerTokens += it }))
    }
    listOf("items") -> {
        val library = request.query["library"]
        val all = if (library == null) homeServerLibraries.values.flatten() else homeServerLibraries[library]
        when {
            request.token !in homeServerTokens -> StubReply(401, "{}")
            all == null -> StubReply(404, "{}")
            else -> {
                val page = all.drop(request.query["offset"]?.toIntOrNull() ?: 0).take(request.query["limit"]?.toIntOrNull() ?: all.size)
                json(mapOf("total" to all.size, "items" to page.map {
                    mapOf("id" to it.sourceId, "name" to it.title, "type" to (if (it.type == "movie") "movie" else "series"),
                        "year" to it.year, "tmdbId" to it.tmdbId, "imdbId" to it.imdbId)
                }))
            }
        }
    }
    else -> StubReply(404, "{}")
}
