/*
 * Loads one page of a custom catalog, choosing a loader by catalog kind and source type.
 * Collections, managed preinstalled catalogs, home-server and YouTube catalogs, and delegated or
 * filtered addon catalogs return their loader's page directly. Other addon catalogs and Trakt,
 * MDBList, Simkl and TMDB lists first produce (type, TMDB id) refs for the page. Those refs are
 * resolved into items concurrently, cached, and returned with the paging state.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

internal suspend fun MediaRepository.loadCustomCatalogPageInternal(
    scope: CoroutineScope,
    catalog: CatalogConfig,
    offset: Int,
    limit: Int,
): MediaRepository.CategoryPageResult {
    // Collections get the raw offset and limit, because the bounds check below runs only for the
    // other sources.
    if (catalog.kind == CatalogKind.COLLECTION) {
        return loadCollectionCatalogPage(catalog, offset, limit)
    }
    if (limit <= 0 || offset < 0) return MediaRepository.CategoryPageResult(emptyList(), false)
    if (catalog.sourceType == CatalogSourceType.PREINSTALLED && PartnerCatalogs.isManaged(catalog.id)) {
        return loadManagedBuiltInPage(catalog, offset, limit)
    }
    // Top-10 catalogs stop at ten items across all pages: offset 8 with limit 5 gives an effective
    // limit of 2, and offset 10 returns an empty page.
    val maxItems = if (isTop10Catalog(catalog)) 10 else Int.MAX_VALUE
    if (offset >= maxItems) return MediaRepository.CategoryPageResult(emptyList(), false)
    val effectiveLimit = minOf(limit, maxItems - offset)
    if (catalog.sourceType == CatalogSourceType.HOME_SERVER) {
        return loadHomeServerCatalogPage(catalog, offset, effectiveLimit)
    }
    if (catalog.sourceType == CatalogSourceType.YOUTUBE) {
        val allItems = youTubeCatalogItems(catalog)
        // The whole list is sliced locally: with 25 items, offset 20 and limit 10, this yields 5
        // items, hasMore false and nextOffset 25.
        val pageItems = allItems.drop(offset).take(effectiveLimit)
        return MediaRepository.CategoryPageResult(
            items = pageItems,
            hasMore = offset + pageItems.size < allItems.size,
            nextOffset = offset + pageItems.size
        )
    }

    // Addon pages carry their own paging state; list sources are paged locally.
    val rows: List<Pair<MediaType, Int>>
    val hasMore: Boolean
    var nextOffset: Int? = null
    if (catalog.sourceType == CatalogSourceType.ADDON) {
        // A catalog that resolves to another client catalog or to a filter is paged by that
        // loader, using the already capped limit.
        resolveAddonClientCatalog(catalog)?.let { delegated ->
            return loadDelegatedCatalogPage(delegated, offset, effectiveLimit)
        }
        val delegatedFilter = resolveAddonClientFilter(catalog)
        if (delegatedFilter != null) {
            return loadFilteredAddonHttpPage(
                catalog = catalog,
                filterJson = delegatedFilter,
                offset = offset,
                limit = effectiveLimit
            )
        }
        val addonPage = loadAddonCatalogRefsPage(catalog, offset, effectiveLimit)
        rows = addonPage.refs
        nextOffset = addonPage.nextOffset
        // The addon's next offset must also stay below the cap, so a top-10 addon reports no more
        // pages once ten items are reached.
        hasMore = addonPage.hasMore && addonPage.nextOffset < maxItems
    } else {
        val refs = when (catalog.sourceType) {
            CatalogSourceType.TRAKT,
            CatalogSourceType.MDBLIST -> loadExternalListRefs(catalog).orEmpty()
            // Requests refs up to one past this page's end, for example 31 at offset 20 with limit
            // 10.
            CatalogSourceType.SIMKL -> loadSimklCatalogRefs(catalog, offset + effectiveLimit + 1)
            CatalogSourceType.TMDB -> loadTmdbCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
            CatalogSourceType.ADDON,
            CatalogSourceType.PREINSTALLED,
            CatalogSourceType.HOME_SERVER,
            CatalogSourceType.YOUTUBE -> emptyList()
        }.toList()
        if (refs.isEmpty()) return MediaRepository.CategoryPageResult(emptyList(), false)
        // Refs are capped before slicing, so for top-10 catalogs hasMore is measured against at
        // most ten refs.
        val cappedRefs = refs.take(maxItems)
        rows = cappedRefs.drop(offset).take(effectiveLimit)
        if (rows.isEmpty()) return MediaRepository.CategoryPageResult(emptyList(), false)
        hasMore = offset + rows.size < cappedRefs.size
    }

    // Six permits are shared by every job below. Awaiting in row order keeps the list order, and
    // rows that resolve to null are dropped.
    val semaphore = Semaphore(6)
    val items = rows.map { (type, tmdbId) ->
        scope.async {
            loadCustomCatalogPageJob(
                semaphore = semaphore,
                type = type,
                tmdbId = tmdbId
            )
        }
    }.mapNotNull { it.await() }
    if (items.isNotEmpty()) cacheItems(items)
    // Without an addon offset, the page advances by the rows consumed, including rows that
    // resolved to null, so those rows are not fetched again.
    return MediaRepository.CategoryPageResult(items, hasMore, nextOffset ?: (offset + rows.size))
}
