// Stand-ins for three list services, serving CatalogData.kt: Simkl (listings such as movies/trending
// up to ?limit, and sync/all-items/<status> of the account whose token is sent), MDBList
// (lists/<user>/<slug>/items) and WeTrakr (recommendations/{movies,shows} of the token's account).
package stubs.catalogs

private fun simklTitle(e: StubEntry) = mapOf("title" to e.title, "year" to e.year, "ids" to mapOf("tmdb" to e.tmdbId?.toString()))

/**
 * No simkl-api-key header is checked here, while the real Simkl API needs one on each request.
 */
internal fun simkl(request: StubRequest): StubReply {
    val path = request.path.joinToString("/")
    if (path.startsWith("sync/all-items/")) {
        val library = simklLibraries[request.token] ?: return StubReply(401, "{}")
        val items = library[path.removePrefix("sync/all-items/")].orEmpty()
        return json(mapOf(
            "movies" to items.filter { it.type == "movie" }.map { mapOf("movie" to simklTitle(it)) },
            "shows" to items.filter { it.type == "tv" }.map { mapOf("show" to simklTitle(it)) },
        ))
    }
    val listing = simklListings[path] ?: return StubReply(404, "[]")
    return json(listing.take(request.query["limit"]?.toIntOrNull() ?: listing.size).map(::simklTitle))
}

internal fun mdblist(request: StubRequest): StubReply {
    val p = request.path
    // The apikey query parameter is never checked here, while MDBList's API refuses requests
    // without one.
    if (p.size != 4 || p[0] != "lists" || p[3] != "items") return StubReply(404, "[]")
    return json(mdblistLists["${p[1]}/${p[2]}"]?.map {
        mapOf("id" to it.tmdbId, "imdb_id" to it.imdbId, "mediatype" to if (it.type == "movie") "movie" else "show")
    })
}

internal fun wetrakr(request: StubRequest): StubReply {
    val titles = weTrakrRecommendations[request.token] ?: return StubReply(401, "[]")
    val type = when (request.path.joinToString("/")) {
        "recommendations/movies" -> "movie"
        "recommendations/shows" -> "tv"
        else -> return StubReply(404, "[]")
    }
    return json(titles.filter { it.type == type }.map { it.tmdbId })
}
