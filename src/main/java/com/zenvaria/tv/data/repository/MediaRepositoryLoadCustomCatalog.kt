/*
 * Builds the opening row of a user-configured catalog as a Category, or null when that row would
 * be empty. Managed preinstalled, collection, home server, YouTube and resolvable addon catalogs
 * return items from their own page loaders. Other sources first yield (type, tmdbId) refs, which
 * are de-duplicated, cut to the limit and resolved in parallel through loadCustomCatalogPageJob
 * with one shared semaphore. The branches after the first two use effectiveLimit, not maxItems.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.Category

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

internal suspend fun MediaRepository.loadCustomCatalog(
        maxItems: Int,
        catalog: CatalogConfig,
    ): Category? = coroutineScope {
        // A zero or negative request yields null before any source is contacted.
        if (maxItems <= 0) return@coroutineScope null
        // Managed partner catalogs and collections are read with the raw maxItems, so the Top 10
        // cap below does not apply to them.
        if (catalog.sourceType == CatalogSourceType.PREINSTALLED && catalog.kind == CatalogKind.STANDARD && PartnerCatalogs.isManaged(catalog.id)) {
            val items = loadManagedBuiltInPage(catalog, 0, maxItems).items
            return@coroutineScope if (items.isEmpty()) null else Category(catalog.id, catalog.title, items)
        }
        if (catalog.kind == CatalogKind.COLLECTION) {
            val page = loadCollectionCatalogPage(catalog, 0, maxItems)
            return@coroutineScope if (page.items.isEmpty()) null else Category(catalog.id, catalog.title, page.items)
        }
        // Top 10 catalogs never show more than ten entries.
        val effectiveLimit = if (isTop10Catalog(catalog) && maxItems > 10) 10 else maxItems
        if (catalog.sourceType == CatalogSourceType.HOME_SERVER) {
            val items = loadHomeServerCatalogPage(catalog, 0, effectiveLimit).items
            return@coroutineScope if (items.isEmpty()) null else Category(catalog.id, catalog.title, items)
        }
        if (catalog.sourceType == CatalogSourceType.YOUTUBE) {
            val items = youTubeCatalogItems(catalog).take(effectiveLimit)
            return@coroutineScope if (items.isEmpty()) null else Category(catalog.id, catalog.title, items)
        }
        // If neither a delegated client catalog nor a client filter resolves, an addon catalog
        // falls through to the ref-based path below.
        if (catalog.sourceType == CatalogSourceType.ADDON) {
            resolveAddonClientCatalog(catalog)?.let { delegated ->
                val items = loadDelegatedCatalogPage(delegated, 0, effectiveLimit).items
                return@coroutineScope if (items.isEmpty()) null else Category(catalog.id, catalog.title, items)
            }
            resolveAddonClientFilter(catalog)?.let {
                val items = loadFilteredAddonHttpPage(it, catalog, 0, effectiveLimit).items
                return@coroutineScope if (items.isEmpty()) null else Category(catalog.id, catalog.title, items)
            }
        }
        val refs = when (catalog.sourceType) {
            CatalogSourceType.SIMKL -> loadSimklCatalogRefs(catalog, effectiveLimit)
            // The TMDB loader is given no limit, so its list is only trimmed at the take step
            // below.
            CatalogSourceType.TMDB -> loadTmdbCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
            CatalogSourceType.ADDON -> loadAddonCatalogRefsPage(catalog, 0, effectiveLimit).refs
            CatalogSourceType.MDBLIST, CatalogSourceType.TRAKT -> loadExternalListRefs(catalog).orEmpty()
            CatalogSourceType.HOME_SERVER -> emptyList()
            CatalogSourceType.PREINSTALLED, CatalogSourceType.YOUTUBE -> emptyList()
        }
        if (refs.isEmpty()) return@coroutineScope null
        // At most six item lookups run at the same time.
        val semaphore = Semaphore(6)
        // Duplicates are dropped before trimming, so refs [A, A, B] with a limit of 2 resolve both
        // A and B, and each ref gets its own async job.
        val mediaCalls = refs.distinct().take(effectiveLimit).map { (type, tmdbId) -> async {
            loadCustomCatalogPageJob(semaphore, type, tmdbId)
        } }
        // Awaiting in list order keeps the refs' order, and refs whose lookup returned null are
        // left out.
        val items = mediaCalls.mapNotNull { it.await() }
        if (items.isEmpty()) null else Category(catalog.id, catalog.title, items)
    }
