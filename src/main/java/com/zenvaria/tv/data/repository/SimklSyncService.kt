package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.api.withQuery
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

/**
 * The Simkl API: the linked account's library and public Simkl listings. The base URL is the
 * setting `zenvaria.simkl.url`, the app's client id `zenvaria.simkl.clientId`; library calls send
 * [accessToken], set when the account is linked.
 */
class SimklSyncService(
    private val clientId: String = System.getProperty("zenvaria.simkl.clientId", ""),
    private val baseUrl: String = serviceUrl("simkl", 17603),
) {
    @Volatile var accessToken: String? = null

    private fun headers(): Map<String, String> = buildMap {
        put("simkl-api-key", clientId)
        accessToken?.let { put("Authorization", "Bearer $it") }
    }

    /** Library titles with the status [action] (`watching`, `plantowatch`, `completed`, ...) that have a TMDB id. */
    suspend fun getLibraryItems(action: String): List<MediaItem> {
        val library = httpGetJson<SimklLibrary>("$baseUrl/sync/all-items/$action", headers())
        return library.movies.orEmpty().mapNotNull { it.movie?.toItem(MediaType.MOVIE) } +
            library.shows.orEmpty().mapNotNull { it.show?.toItem(MediaType.TV) }
    }

    /** The first [count] titles of a listing such as `movies/trending` or `tv/best`. */
    suspend fun getListingTitles(path: String, count: Int): List<SimklTitle> =
        httpGetJson<Array<SimklTitle>>(withQuery("$baseUrl/$path", "limit" to count), headers()).take(count)
}

data class SimklLibrary(val movies: List<SimklEntry>? = null, val shows: List<SimklEntry>? = null)

data class SimklEntry(val movie: SimklTitle? = null, val show: SimklTitle? = null)

/** A Simkl title; Simkl writes the TMDB id as a string. */
data class SimklTitle(val title: String? = null, val year: Int? = null, val ids: SimklIds? = null) {
    fun toItem(type: MediaType): MediaItem? =
        ids?.tmdb?.toIntOrNull()?.let { MediaItem(id = it, title = title.orEmpty(), mediaType = type, year = year) }
}

data class SimklIds(val tmdb: String? = null)
