package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TmdbTitle
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Catalog rows and pages of every source, built on TMDB: sources give TMDB refs (type and id) or
 * items, and refs become items through [catalogItemFor]. [apiKey] is the TMDB key (setting
 * `zenvaria.tmdb.key`).
 */
class MediaRepository @JvmOverloads constructor(
    internal val traktRepository: TraktRepository,
    internal val simklSyncService: SimklSyncService?,
    internal val iptvRepository: IptvRepository?,
    internal val homeServerRepository: HomeServerRepository,
    internal val weTrakrLists: WeTrakrLists,
    internal val tmdbApi: TmdbApi = TmdbApi(),
    internal val apiKey: String = System.getProperty("zenvaria.tmdb.key", ""),
) {
    /** Items already loaded, by type and TMDB id; [catalogItemFor] answers from here first. */
    private val itemCache = ConcurrentHashMap<Pair<MediaType, Int>, MediaItem>()

    /** A page of a catalog: its items, whether more follow, and the source offset the next page starts at. */
    data class CategoryPageResult(val items: List<MediaItem>, val hasMore: Boolean, val nextOffset: Int = items.size)

    /** An add-on catalog: the add-on's base URL, the catalog's type (`movie`, `series`) and id. */
    data class AddonCatalogDescriptor(val baseUrl: String, val type: String, val catalogId: String)

    /** An add-on entry whose id is neither a TMDB nor an IMDb id; its meta may name one. */
    data class UnresolvedAddonMeta(val id: String, val type: String)

    /** A page of an add-on catalog as TMDB refs in add-on order, with the add-on's paging. */
    data class AddonCatalogRefsPage(val refs: List<Pair<MediaType, Int>>, val hasMore: Boolean, val nextOffset: Int)

    internal suspend fun loadFilteredAddonHttpPage(
        filterJson: String,
        catalog: CatalogConfig,
        offset: Int,
        limit: Int,
    ): CategoryPageResult = coroutineScope {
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
                            // A failed or null lookup drops only that item. awaitAll keeps the
                            // remaining items in the same order as the page's refs.
                            loadCustomCatalogPageJob(addonGate, type, tmdbId)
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
        runCatching { resolveHomeServerCatalogItem(raw) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
            ?: nativeHomeServerMediaItem(raw)
    }

    /** The TMDB language, from the device locale (e.g. `en-US`). */
    fun getContentLanguage(): String = Locale.getDefault().toLanguageTag()

    fun cacheItems(items: List<MediaItem>) {
        items.forEach { if (it.id > 0) itemCache[it.mediaType to it.id] = it }
    }

    /** The title's TMDB details as an item (from the cache when loaded before); throws when TMDB fails. */
    suspend fun catalogItemFor(type: MediaType, tmdbId: Int): MediaItem =
        itemCache[type to tmdbId] ?: tmdbApi.details(type.tmdbPath, tmdbId, apiKey, getContentLanguage()).toMediaItem(type)

    /**
     * True when [availableOn] names nothing, or when one of its services (TMDB provider name or id)
     * streams [item] flat-rate in the content language's region (any region when it names none).
     */
    suspend fun passesAvailabilityFilter(item: MediaItem, availableOn: List<String>): Boolean {
        if (availableOn.isEmpty()) return true
        if (item.id <= 0) return false
        val byRegion = tmdbApi.watchProviders(item.mediaType.tmdbPath, item.id, apiKey).results
        val region = Locale.forLanguageTag(getContentLanguage()).country
        val regions = if (region.isEmpty()) byRegion.values else listOfNotNull(byRegion[region])
        return regions.flatMap { it.flatrate.orEmpty() }
            .any { p -> availableOn.any { it.equals(p.providerName, ignoreCase = true) || it == p.providerId.toString() } }
    }

    /** The predicate of a filtered add-on page: [passesExtraPredicate] with [filter]. */
    fun filteredAddonPageLoader(filter: ClientCatalogFilter): suspend (MediaItem) -> Boolean =
        { passesExtraPredicate(it, filter) }

    /**
     * A page of a client-side catalog: reads source pages through [load] from [offset] on and keeps
     * the items of [mediaType] (any when null) that pass [extra] (which applies [filter]), until
     * [limit] are kept or the source ends. nextOffset is the source position reached.
     */
    suspend fun clientCatalogPage(
        offset: Int,
        limit: Int,
        mediaType: MediaType?,
        filter: ClientCatalogFilter,
        extra: suspend (MediaItem) -> Boolean,
        load: suspend (Int, Int) -> CategoryPageResult,
    ): CategoryPageResult {
        val kept = ArrayList<MediaItem>()
        var position = offset
        var more = true
        while (more && kept.size < limit) {
            val page = load(position, limit - kept.size)
            page.items.filterTo(kept) { (mediaType == null || it.mediaType == mediaType) && extra(it) }
            more = page.hasMore && page.nextOffset > position
            position = page.nextOffset
        }
        return CategoryPageResult(kept, more, position)
    }

    /** Top 10 rows (id with `top10`, or title with `Top 10`) never show more than ten titles. */
    fun isTop10Catalog(catalog: CatalogConfig): Boolean =
        catalog.id.contains("top10", ignoreCase = true) || catalog.title.contains("top 10", ignoreCase = true)

    fun addonCatalogTypeToMediaType(type: String?): MediaType? = addonTypeToMediaType(type)

    /**
     * Listing URL of the home server that a `homeserver:<server name>[:<library id>]` request names
     * (the first connected one for a blank name); null when no such server is connected.
     */
    fun delegatedHomeSource(request: ClientCatalogRequest, catalog: CatalogConfig): String? =
        homeServerRepository.catalogSourceUrl(request.action, request.category)

    /** A page of the home-server listing at the catalog's source URL, each title matched on TMDB when it can be. */
    suspend fun loadHomeServerCatalogPage(catalog: CatalogConfig, offset: Int, limit: Int): CategoryPageResult {
        val source = catalog.sourceUrl ?: return CategoryPageResult(emptyList(), false)
        val page = homeServerRepository.catalogPage(source, offset, limit)
        val gate = Semaphore(6)
        val items = coroutineScope { page.items.map { async { orderedHomeServerItem(gate, it) } }.awaitAll() }
        return CategoryPageResult(items, offset + page.items.size < page.total, offset + page.items.size)
    }

    /** The TMDB item of a home-server title: by its TMDB id, else its IMDb id, else its name and year. */
    suspend fun resolveHomeServerCatalogItem(raw: HomeServerCatalogItem): MediaItem? {
        val type = addonTypeToMediaType(raw.type) ?: MediaType.MOVIE
        val ref = raw.tmdbId?.let { type to it }
            ?: raw.imdbId?.let { resolveImdbToTmdbRef(it, type) }
            ?: resolveCandidate(Semaphore(1), Unresolved(type, raw.name, raw.year))
        return ref?.let { (t, id) -> catalogItemFor(t, id).copy(sourceId = raw.id) }
    }

    /** A home-server title with the server's own metadata. */
    fun nativeHomeServerMediaItem(raw: HomeServerCatalogItem): MediaItem = MediaItem(
        id = raw.tmdbId ?: 0,
        title = raw.name,
        mediaType = addonTypeToMediaType(raw.type) ?: MediaType.MOVIE,
        year = raw.year,
        overview = raw.overview,
        poster = raw.imageUrl,
        sourceId = raw.id,
    )
}

/** TMDB's path word for a media type. */
internal val MediaType.tmdbPath: String get() = if (this == MediaType.MOVIE) "movie" else "tv"

/** TMDB's `media_type` as a media type; people and others give null. */
internal fun tmdbMediaType(value: String?): MediaType? = when (value) {
    "movie" -> MediaType.MOVIE
    "tv" -> MediaType.TV
    else -> null
}

/** A TMDB title as an item; its poster is TMDB's poster path. */
internal fun TmdbTitle.toMediaItem(type: MediaType): MediaItem = MediaItem(
    id = id,
    title = title ?: name.orEmpty(),
    mediaType = type,
    year = (releaseDate ?: firstAirDate)?.take(4)?.toIntOrNull(),
    overview = overview,
    poster = posterPath,
)
