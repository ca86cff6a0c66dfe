package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.httpGetText
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.api.withQuery
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.sync.Semaphore
import org.w3c.dom.Element
import org.xml.sax.InputSource

private const val TMDB_PAGE_SIZE = 20

/**
 * A collection row: the films of the TMDB collection [CatalogConfig.sourceRef] (or the id in the
 * source URL's `/collection/<id>`), in TMDB's order, paged locally. A negative offset, a limit
 * below one or no collection give an empty page.
 */
internal suspend fun MediaRepository.loadCollectionCatalogPage(catalog: CatalogConfig, offset: Int, limit: Int): MediaRepository.CategoryPageResult {
    val collectionId = catalog.sourceRef ?: catalog.sourceUrl?.let { Regex("/collection/(\\d+)").find(it)?.groupValues?.get(1) }
    if (collectionId == null || offset < 0 || limit <= 0) return MediaRepository.CategoryPageResult(emptyList(), false)
    val parts = tmdbApi.collection(collectionId, apiKey, getContentLanguage()).parts.orEmpty().map { it.toMediaItem(MediaType.MOVIE) }
    val page = parts.drop(offset).take(limit)
    return MediaRepository.CategoryPageResult(page, offset + page.size < parts.size, offset + page.size)
}

/**
 * A page of a partner-managed built-in row: its TMDB listing (see [PartnerCatalogs]), read in
 * TMDB's pages of 20 from [offset] on. Titles without a media type take the listing's (`tv` in the
 * path: series).
 */
internal suspend fun MediaRepository.loadManagedBuiltInPage(catalog: CatalogConfig, offset: Int, limit: Int): MediaRepository.CategoryPageResult {
    val path = PartnerCatalogs.listingPath(catalog.id)
    val listingType = if ("tv" in path.split('/')) MediaType.TV else MediaType.MOVIE
    val items = ArrayList<MediaItem>()
    var position = offset
    var total = Int.MAX_VALUE
    while (items.size < limit && position < total) {
        val page = tmdbApi.listing(path, position / TMDB_PAGE_SIZE + 1, apiKey, getContentLanguage())
        total = page.totalResults
        val rows = page.results.drop(position % TMDB_PAGE_SIZE).take(limit - items.size)
        if (rows.isEmpty()) break
        rows.mapTo(items) { it.toMediaItem(tmdbMediaType(it.mediaType) ?: listingType) }
        position += rows.size
    }
    return MediaRepository.CategoryPageResult(items, position < total, position)
}

/**
 * The videos of a YouTube playlist ([CatalogConfig.sourceRef], or the `list=` of the source URL)
 * from its Atom feed (base URL setting `zenvaria.youtube.url`), newest first, as items that carry
 * the video id.
 */
internal suspend fun MediaRepository.youTubeCatalogItems(catalog: CatalogConfig): List<MediaItem> {
    val playlist = catalog.sourceRef ?: catalog.sourceUrl?.let { Regex("[?&]list=([^&#]+)").find(it)?.groupValues?.get(1) }
        ?: return emptyList()
    val feed = httpGetText(withQuery("${serviceUrl("youtube", 17605)}/feeds/videos.xml", "playlist_id" to playlist))
    val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
    val entries = factory.newDocumentBuilder().parse(InputSource(StringReader(feed))).getElementsByTagNameNS(ATOM, "entry")
    return (0 until entries.length).map { i ->
        val entry = entries.item(i) as Element
        fun text(ns: String, tag: String) = entry.getElementsByTagNameNS(ns, tag).item(0)?.textContent
        MediaItem(
            id = 0,
            title = text(ATOM, "title").orEmpty(),
            mediaType = MediaType.MOVIE,
            poster = (entry.getElementsByTagNameNS(MEDIA, "thumbnail").item(0) as Element?)?.getAttribute("url"),
            sourceId = text(YT, "videoId"),
        )
    }
}

private const val ATOM = "http://www.w3.org/2005/Atom"
private const val MEDIA = "http://search.yahoo.com/mrss/"
private const val YT = "http://www.youtube.com/xml/schemas/2015"

/** The TMDB item of a VOD title, found by its name and year; the item carries the VOD stream id. */
internal suspend fun MediaRepository.resolveVodSeedToItem(seed: IptvRepository.VodCatalogSeed): MediaItem? {
    val (type, id) = resolveCandidate(Semaphore(1), Unresolved(seed.mediaType, seed.name, seed.year)) ?: return null
    return catalogItemFor(type, id).copy(sourceId = seed.streamId)
}

/** The add-on catalog itself when the add-on hands it to a client account ([CatalogConfig.clientDelegate]). */
internal fun MediaRepository.resolveAddonClientCatalog(catalog: CatalogConfig): CatalogConfig? =
    catalog.takeIf { !it.clientDelegate.isNullOrBlank() }

/** The add-on catalog's client filter JSON, when it has one. */
internal fun MediaRepository.resolveAddonClientFilter(catalog: CatalogConfig): String? =
    catalog.clientFilter?.takeIf { it.isNotBlank() }
