/*
 * Loads one page of a catalog whose items come from a client delegate, branching on the provider
 * parsed from the catalog's delegate string. Trakt and Simkl yield a flat item list that is
 * scoped, deduplicated and then paged. Home-server and VOD sources return early through their own
 * page loaders. Every branch pages through clientCatalogPage with the same availability predicate.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MediaRepository.CategoryPageResult
import kotlinx.coroutines.coroutineScope

internal suspend fun MediaRepository.loadDelegatedCatalogPage(
    catalog: CatalogConfig,
    offset: Int,
    limit: Int
): CategoryPageResult {
    // requireNotNull throws when the catalog has no delegate, so only delegated catalogs may be
    // routed here.
    val request = ClientCatalogRequest.parse(
        requireNotNull(catalog.clientDelegate),
        catalog.addonCatalogType
    )
    val filter = ClientCatalogFilter.parse(catalog.clientFilter)
    // Built once from the parsed filter and passed to each clientCatalogPage call.
    val extraPredicate: suspend (MediaItem) -> Boolean = { item ->
        passesAvailabilityFilter(item, filter.availableOn)
    }
    val items = when (request.provider) {
        "trakt" -> {
            // The watchlist ignores mediaType here; the scoping filter below applies it.
            if (request.action == "watchlist") {
                traktRepository.getWatchlist()
            } else {
                // Movie ids must be positive; a TV-scoped request skips the movie fetch entirely.
                val movies = if (request.mediaType == MediaType.TV) emptyList() else traktRepository.getWatchedMovies().filter { it > 0 }.map { MediaItem(id = it, title = "", mediaType = MediaType.MOVIE) }
                // Keys starting with "show_tmdb:" carry the show id in their second segment.
                val series = if (request.mediaType == MediaType.MOVIE) emptyList() else traktRepository.getWatchedEpisodes().mapNotNull { it.takeIf { key -> key.startsWith("show_tmdb:") }?.split(":")?.getOrNull(1)?.toIntOrNull()?.takeIf { id -> id > 0 }?.let { MediaItem(id = it, title = "", mediaType = MediaType.TV) } }
                // Items carry only an id and type, with an empty title.
                movies + series
            }
        }
        "simkl" -> requireNotNull(simklSyncService) { "Simkl is unavailable" }
            .getLibraryItems(request.action)
        "homeserver" -> {
            // A missing home source gives an empty page with no further results rather than an
            // error.
            val source = delegatedHomeSource(request, catalog)
                ?: return CategoryPageResult(emptyList(), false)
            return clientCatalogPage(offset, limit, request.mediaType, filter, extraPredicate) { o, l ->
                loadDelegatedHomeServerPage(catalog, source, o, l)
            }
        }
        "vod" -> {
            // At most 500 seeds are paged through.
            val seeds = iptvRepository?.getDelegatedVodCatalogSeeds(
                request.mediaType,
                request.category
            ).orEmpty().take(500)
            // No seeds means an empty final page, so no loader is called.
            return if (seeds.isEmpty()) CategoryPageResult(emptyList(), false) else clientCatalogPage(offset, limit, request.mediaType, filter, extraPredicate) { o, l ->
                coroutineScope { loadVodCatalogPage(seeds, this, o, l) }
            }
        }
        else -> error("Unsupported client delegate")
    }
    // Keying on type plus id keeps movie 42 and show 42 apart but drops a second movie 42; ids of
    // zero or below are discarded.
    val scoped = items
        .filter { it.id > 0 && (request.mediaType == null || it.mediaType == request.mediaType) }
        .distinctBy { Pair(it.mediaType, it.id) }
    return clientCatalogPage(offset, limit, request.mediaType, filter, extraPredicate) { o, l ->
        coroutineScope { loadCatalogPage(scoped, this, o, l) }
    }
}
