// Stand-in for the Trakt API (v2), serving CatalogData.kt: public lists (users/<user>/lists/<slug>/items)
// and, for the account whose token is sent, sync/watchlist and sync/watched/{movies,shows}.
package stubs.catalogs

private fun traktMedia(e: StubEntry) = mapOf("title" to e.title, "year" to e.year, "ids" to mapOf("tmdb" to e.tmdbId))

private fun traktItem(e: StubEntry): Map<String, Any> {
    val kind = if (e.type == "movie") "movie" else "show"
    return mapOf("type" to kind, kind to traktMedia(e))
}

internal fun trakt(request: StubRequest): StubReply {
    val p = request.path
    // The trakt-api-key header is ignored here, while the real Trakt API requires it on each
    // request.
    if (p.size == 5 && p[0] == "users" && p[2] == "lists" && p[4] == "items") return json(traktLists["${p[1]}/${p[3]}"]?.map(::traktItem))
    val account = traktAccounts[request.token] ?: return StubReply(401, "{}")
    return when (p.joinToString("/")) {
        "sync/watchlist" -> json(account.watchlist.map(::traktItem))
        "sync/watched/movies" -> json(account.watchedMovies.map(::traktItem))
        "sync/watched/shows" -> json(account.watchedShows.map { (show, seasons) ->
            mapOf("show" to traktMedia(show), "seasons" to seasons.map { (n, episodes) -> mapOf("number" to n, "episodes" to episodes.map { mapOf("number" to it) }) })
        })
        else -> StubReply(404, "{}")
    }
}
