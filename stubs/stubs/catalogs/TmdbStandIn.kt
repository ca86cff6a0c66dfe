// Stand-in for TMDB (API v3), serving tmdbTitles and the lists of CatalogData.kt: search/multi
// (titles whose name holds the query), details, find by IMDb id, user lists, collections, watch
// providers, and any other path as a listing of the path's type (movie, tv, else all), 20 a page.
package stubs.catalogs

private fun tmdbJson(e: StubEntry): Map<String, Any?> = mapOf(
    "id" to e.tmdbId,
    "media_type" to e.type,
    (if (e.type == "movie") "title" else "name") to e.title,
    (if (e.type == "movie") "release_date" else "first_air_date") to e.year?.let { "$it-01-01" },
)

internal fun tmdb(request: StubRequest): StubReply {
    val p = request.path
    fun known(type: String, id: String) = tmdbTitles.firstOrNull { it.type == type && it.tmdbId.toString() == id }
    fun imdb(type: String) = tmdbTitles.filter { it.type == type && it.imdbId == p[1] }.map(::tmdbJson)
    return when {
        p == listOf("search", "multi") -> {
            val query = request.query["query"].orEmpty().trim()
            json(mapOf("results" to tmdbTitles.filter { query.isNotEmpty() && it.title.contains(query, ignoreCase = true) }.map(::tmdbJson)))
        }
        p.size == 2 && p[0] == "find" -> json(mapOf("movie_results" to imdb("movie"), "tv_results" to imdb("tv")))
        p.size == 2 && p[0] == "list" -> json(tmdbLists[p[1]]?.let { mapOf("items" to it.map(::tmdbJson)) })
        p.size == 2 && p[0] == "collection" -> json(tmdbCollections[p[1]]?.let { mapOf("parts" to it.map(::tmdbJson)) })
        p.size == 2 && p[1].all(Char::isDigit) -> json(known(p[0], p[1])?.let(::tmdbJson))
        p.size == 4 && p[2] == "watch" -> json(known(p[0], p[1])?.let { e ->
            mapOf("results" to e.providers.mapValues { (_, names) ->
                mapOf("flatrate" to names.map { mapOf("provider_id" to (it.hashCode() and 0xffff), "provider_name" to it) })
            })
        })
        else -> {
            val type = p.firstOrNull { it == "movie" || it == "tv" }
            val all = tmdbTitles.filter { type == null || it.type == type }
            val page = request.query["page"]?.toIntOrNull() ?: 1
            json(mapOf("results" to all.drop((page - 1) * 20).take(20).map(::tmdbJson), "total_results" to all.size))
        }
    }
}
