package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class MediaRepository {

    private suspend fun loadFilteredAddonHttpPage(
        filterJson: String,
        catalog: CatalogConfig,
        offset: Int,
        limit: Int,
    ): MediaRepository.CategoryPageResult = coroutineScope {
        val filter = ClientCatalogFilter.parse(filterJson)
        // Filters only on the media type mapped from the catalog's addon type.
        val wanted = addonCatalogTypeToMediaType(catalog.addonCatalogType)
        clientCatalogPage(
            offset,
            limit,
            wanted,
            filter,
            filteredAddonPageLoader(filter),
            { o, l ->
                val page = loadAddonCatalogRefsPage(catalog, o, l)
                // A new gate is made for each page, so at most six item lookups run at once within
                // a page; separate pages do not share this limit.
                val addonGate = Semaphore(6)
                CategoryPageResult(
                    items = page.refs.map { (type, tmdbId) ->
                        async {
                            addonGate.withPermit {
                                // A failed or null lookup drops only that item. awaitAll keeps the
                                // remaining items in the same order as the page's refs.
                                runCatching { catalogItemFor(type, tmdbId) }.getOrNull()
                            }
                        }
                    }.awaitAll().filterNotNull(),
                    hasMore = page.hasMore,
                    nextOffset = page.nextOffset,
                )
            },
        )
    }

    // Resolves a home-server catalog item while holding a permit, falling back
    // to the native item when resolution fails or yields nothing.
    private suspend fun CoroutineScope.orderedHomeServerItem(
        gate: Semaphore,
        raw: HomeServerCatalogItem,
    ): MediaItem = gate.withPermit {
        runCatching { resolveHomeServerCatalogItem(raw) }.getOrNull()
            ?: nativeHomeServerMediaItem(raw)
    }
}
