package com.zenvaria.tv.data.repository

import com.google.gson.annotations.SerializedName
import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.api.withQuery
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaType
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/** Runs [block]; a failure gives null, cancellation is rethrown. */
internal suspend fun <T> nullOnFailure(block: suspend () -> T?): T? = try {
    block()
} catch (cancelled: CancellationException) {
    throw cancelled
} catch (e: Exception) {
    null
}

/** A `<user>/<slug>` ref, else the user and slug that [marker] finds in [url]. */
private fun userAndSlug(ref: String?, url: String?, marker: Regex): Pair<String, String>? {
    ref?.split('/')?.takeIf { it.size == 2 && it.none(String::isBlank) }?.let { return it[0] to it[1] }
    val match = url?.let { marker.find(it) } ?: return null
    return match.groupValues[1] to match.groupValues[2]
}

/** Refs of a public Trakt list (`<user>/<slug>` or its URL); null when neither names one. */
internal suspend fun MediaRepository.loadTraktCatalogRefs(sourceUrl: String?, sourceRef: String?): List<Pair<MediaType, Int>>? {
    val (user, slug) = userAndSlug(sourceRef, sourceUrl, Regex("/users/([^/]+)/lists/([^/?#]+)")) ?: return null
    val items = traktRepository.getPublicListItems(user, slug)
    return coroutineScope { MediaRepositoryMapTraktItemsToTmdbRefs(items, this@loadTraktCatalogRefs)(this) }
}

/**
 * Refs of an MDBList list (`<user>/<slug>` or its URL; base URL setting `zenvaria.mdblist.url`,
 * key `zenvaria.mdblist.key`), by TMDB id, else IMDb id; null when neither names a list.
 */
internal suspend fun MediaRepository.loadMdblistCatalogRefs(sourceUrl: String?, sourceRef: String?): List<Pair<MediaType, Int>>? {
    val (user, slug) = userAndSlug(sourceRef, sourceUrl, Regex("/lists/([^/]+)/([^/?#]+)")) ?: return null
    val url = withQuery("${serviceUrl("mdblist", 17604)}/lists/$user/$slug/items", "apikey" to System.getProperty("zenvaria.mdblist.key", ""))
    return httpGetJson<Array<MdblistItem>>(url).mapNotNull { item ->
        val type = if (item.mediatype == "show") MediaType.TV else MediaType.MOVIE
        item.id?.takeIf { it > 0 }?.let { type to it } ?: item.imdbId?.let { resolveImdbToTmdbRef(it, type) }
    }
}

data class MdblistItem(val id: Int? = null, @SerializedName("imdb_id") val imdbId: String? = null, val mediatype: String? = null)

/**
 * The first [count] refs of a Simkl listing ([CatalogConfig.sourceRef], or the path of the source
 * URL, such as `movies/trending`); titles without a TMDB id are left out.
 */
internal suspend fun MediaRepository.loadSimklCatalogRefs(catalog: CatalogConfig, count: Int): List<Pair<MediaType, Int>> {
    val path = catalog.sourceRef ?: catalog.sourceUrl?.substringAfter("://")?.substringAfter('/') ?: return emptyList()
    val type = if (path.startsWith("movies")) MediaType.MOVIE else MediaType.TV
    val titles = simklSyncService?.getListingTitles(path.trim('/'), count).orEmpty()
    return titles.mapNotNull { it.ids?.tmdb?.toIntOrNull()?.let { id -> type to id } }
}

/** Refs of a TMDB list ([sourceRef], or the id in the URL's `/list/<id>`), in list order. */
internal suspend fun MediaRepository.loadTmdbCatalogRefs(sourceUrl: String?, sourceRef: String?): List<Pair<MediaType, Int>> {
    val listId = sourceRef ?: sourceUrl?.let { Regex("/list/(\\d+)").find(it)?.groupValues?.get(1) } ?: return emptyList()
    return tmdbApi.list(listId, apiKey, getContentLanguage()).items.orEmpty()
        .mapNotNull { t -> tmdbMediaType(t.mediaType)?.let { it to t.id } }
}

data class AddonCatalogResponse(val metas: List<AddonMeta>? = null)

data class AddonMetaResponse(val meta: AddonMeta? = null)

/** An add-on entry; ids are `tmdb:<id>`, IMDb ids or the add-on's own. */
data class AddonMeta(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val year: Int? = null,
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("moviedb_id") val moviedbId: Int? = null,
)

private fun enc(segment: String) = URLEncoder.encode(segment, "UTF-8").replace("+", "%20")

/**
 * A page of an add-on catalog (base URL [CatalogConfig.sourceUrl], id [CatalogConfig.sourceRef],
 * type [CatalogConfig.addonCatalogType]) as TMDB refs. The add-on pages by `skip` with its own page
 * size, so its pages are read from [offset] on until one entry more than [limit] is in hand (that
 * one tells whether more follow) or it runs out.
 */
internal suspend fun MediaRepository.loadAddonCatalogRefsPage(catalog: CatalogConfig, offset: Int, limit: Int): MediaRepository.AddonCatalogRefsPage {
    val descriptor = MediaRepository.AddonCatalogDescriptor(
        baseUrl = catalog.sourceUrl.orEmpty().removeSuffix("/manifest.json").trimEnd('/'),
        type = catalog.addonCatalogType ?: "movie",
        catalogId = catalog.sourceRef ?: catalog.id,
    )
    val metas = ArrayList<AddonMeta>()
    while (metas.size <= limit) {
        val skip = offset + metas.size
        val url = "${descriptor.baseUrl}/catalog/${enc(descriptor.type)}/${enc(descriptor.catalogId)}" +
            (if (skip > 0) "/skip=$skip" else "") + ".json"
        val page = httpGetJson<AddonCatalogResponse>(url).metas.orEmpty()
        if (page.isEmpty()) break
        metas += page
    }
    val pageMetas = metas.take(limit)
    return MediaRepository.AddonCatalogRefsPage(parseAddonPageRefs(descriptor, pageMetas), metas.size > limit, offset + pageMetas.size)
}

/**
 * TMDB refs of add-on entries in entry order, without repeats: `tmdb:` ids directly; IMDb ids,
 * other ids (through the add-on's meta) and bare names resolved concurrently, at most six of a
 * kind at once. Entries that don't resolve are left out.
 */
private suspend fun MediaRepository.parseAddonPageRefs(
    descriptor: MediaRepository.AddonCatalogDescriptor,
    metas: List<AddonMeta>,
): List<Pair<MediaType, Int>> = coroutineScope {
    val hint = addonCatalogTypeToMediaType(descriptor.type) ?: MediaType.MOVIE
    val refPosition = HashMap<Pair<MediaType, Int>, Int>()
    val imdbPosition = HashMap<String, Int>()
    val titlePosition = HashMap<Pair<String, MediaType>, Int>()
    val metaPosition = HashMap<String, Int>()
    val imdbHint = HashMap<String, MediaType>()
    val metaType = HashMap<String, String>()
    metas.forEachIndexed { i, meta ->
        val type = addonCatalogTypeToMediaType(meta.type) ?: hint
        val id = meta.id.orEmpty()
        val imdb = meta.imdbId ?: id.takeIf { it.startsWith("tt") }
        val tmdb = meta.moviedbId ?: id.takeIf { it.startsWith("tmdb:") }?.substringAfter(':')?.toIntOrNull()
        when {
            tmdb != null -> refPosition.putIfAbsent(type to tmdb, i)
            imdb != null -> if (imdbPosition.putIfAbsent(imdb, i) == null) imdbHint[imdb] = type
            id.isNotBlank() -> if (metaPosition.putIfAbsent(id, i) == null) metaType[id] = meta.type ?: descriptor.type
            !meta.name.isNullOrBlank() -> titlePosition.putIfAbsent(meta.name to type, i)
        }
    }
    val imdbSemaphore = Semaphore(6)
    val titleSemaphore = Semaphore(6)
    val metaSemaphore = Semaphore(6)
    val repository = this@parseAddonPageRefs
    val lookups: List<Deferred<Pair<Pair<MediaType, Int>, Int>?>> =
        imdbPosition.keys.map { async { MediaRepositoryResolvedImdbRefs(imdbSemaphore, repository, it, imdbHint.getValue(it), imdbPosition)() } } +
            titlePosition.keys.map { (title, type) -> async { MediaRepositoryResolvedTitleRefs(titleSemaphore, repository, title, type, titlePosition)() } } +
            metaPosition.keys.map { id ->
                async { MediaRepositoryResolvedFromMeta(metaSemaphore, repository, descriptor, MediaRepository.UnresolvedAddonMeta(id, metaType.getValue(id)), metaPosition)() }
            }
    lookups.awaitAll().filterNotNull().forEach { (ref, position) ->
        if (position < (refPosition[ref] ?: Int.MAX_VALUE)) refPosition[ref] = position
    }
    refPosition.keys.sortedWith(MediaRepositoryParseAddonPageRefsSortedBy(refPosition))
}

/** The TMDB title an IMDb id belongs to, of the hinted type when TMDB knows both; null if none or on failure. */
internal suspend fun MediaRepository.resolveImdbToTmdbRef(imdbId: String, hint: MediaType): Pair<MediaType, Int>? = nullOnFailure {
    val found = tmdbApi.findByImdb(imdbId, apiKey)
    val movie = found.movieResults.firstOrNull()?.let { MediaType.MOVIE to it.id }
    val tv = found.tvResults.firstOrNull()?.let { MediaType.TV to it.id }
    if (hint == MediaType.TV) tv ?: movie else movie ?: tv
}

/** The TMDB title a name finds when searched as [hint] (see [resolveCandidate]). */
internal suspend fun MediaRepository.resolveTitleToTmdbRef(title: String, hint: MediaType): Pair<MediaType, Int>? =
    resolveCandidate(Semaphore(1), Unresolved(hint, title, null))

/** Resolves an add-on entry through its meta (`meta/<type>/<id>.json`): TMDB id, else IMDb id, else name and year. */
internal suspend fun MediaRepository.resolveAddonMetaToTmdbRef(
    descriptor: MediaRepository.AddonCatalogDescriptor,
    meta: MediaRepository.UnresolvedAddonMeta,
): Pair<MediaType, Int>? = nullOnFailure {
    val full = httpGetJson<AddonMetaResponse>("${descriptor.baseUrl}/meta/${enc(meta.type)}/${enc(meta.id)}.json").meta
        ?: return@nullOnFailure null
    val type = addonCatalogTypeToMediaType(full.type ?: meta.type) ?: MediaType.MOVIE
    full.moviedbId?.let { type to it }
        ?: full.imdbId?.let { resolveImdbToTmdbRef(it, type) }
        ?: full.name?.takeIf { it.isNotBlank() }?.let { resolveCandidate(Semaphore(1), Unresolved(type, it, full.year)) }
}
