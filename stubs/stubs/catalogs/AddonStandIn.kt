// Stand-in for a catalog add-on, serving addonCatalogs of CatalogData.kt: catalog/<type>/<id>.json and
// catalog/<type>/<id>/skip=<n>.json list ADDON_PAGE_SIZE entries from n (ids `tmdb:<id>`, IMDb ids or
// the add-on's own); meta/<type>/<id>.json tells an entry's name, year and the ids it knows.
package stubs.catalogs

private fun addonId(e: StubEntry) = e.sourceId ?: e.tmdbId?.let { "tmdb:$it" } ?: e.imdbId.orEmpty()

internal fun addon(request: StubRequest): StubReply {
    val p = request.path
    if (p.size in 3..4 && p[0] == "catalog") {
        val entries = addonCatalogs["${p[1]}/${p[2].removeSuffix(".json")}"] ?: return StubReply(404, "{}")
        val skip = p.getOrNull(3)?.removePrefix("skip=")?.removeSuffix(".json")?.toIntOrNull() ?: 0
        return json(mapOf("metas" to entries.drop(skip).take(ADDON_PAGE_SIZE).map { mapOf("id" to addonId(it), "type" to p[1], "name" to it.title) }))
    }
    if (p.size == 3 && p[0] == "meta") {
        val id = p[2].removeSuffix(".json")
        val e = addonCatalogs.values.flatten().firstOrNull { addonId(it) == id } ?: return StubReply(404, "{}")
        return json(mapOf("meta" to mapOf("id" to id, "type" to p[1], "name" to e.title, "year" to e.year, "imdb_id" to e.imdbId, "moviedb_id" to e.tmdbId)))
    }
    return StubReply(404, "{}")
}
