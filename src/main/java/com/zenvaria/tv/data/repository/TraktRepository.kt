package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktPublicListItem
import com.zenvaria.tv.data.api.TraktPublicListMedia
import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

/**
 * The Trakt API (v2): public lists, and the linked account's watchlist and history. The base URL
 * is the setting `zenvaria.trakt.url`, the app's client id `zenvaria.trakt.clientId`; account calls
 * send [accessToken], set when the account is linked.
 */
class TraktRepository(
    private val clientId: String = System.getProperty("zenvaria.trakt.clientId", ""),
    private val baseUrl: String = serviceUrl("trakt", 17602),
) {
    @Volatile var accessToken: String? = null

    private fun headers(): Map<String, String> = buildMap {
        put("trakt-api-version", "2")
        put("trakt-api-key", clientId)
        accessToken?.let { put("Authorization", "Bearer $it") }
    }

    /** Entries of `users/<user>/lists/<slug>`, in list order. */
    suspend fun getPublicListItems(user: String, slug: String): List<TraktPublicListItem> =
        httpGetJson<Array<TraktPublicListItem>>("$baseUrl/users/$user/lists/$slug/items", headers()).toList()

    /** Watchlist titles that have a TMDB id. */
    suspend fun getWatchlist(): List<MediaItem> =
        httpGetJson<Array<TraktPublicListItem>>("$baseUrl/sync/watchlist", headers()).mapNotNull { entry ->
            entry.movie?.toItem(MediaType.MOVIE) ?: entry.show?.toItem(MediaType.TV)
        }

    /** TMDB ids of the watched movies. */
    suspend fun getWatchedMovies(): List<Int> =
        httpGetJson<Array<TraktPublicListItem>>("$baseUrl/sync/watched/movies", headers()).mapNotNull { it.movie?.ids?.tmdb }

    /** One key per watched episode: `show_tmdb:<show TMDB id>:<season>:<episode>`. */
    suspend fun getWatchedEpisodes(): List<String> =
        httpGetJson<Array<TraktWatchedShow>>("$baseUrl/sync/watched/shows", headers()).flatMap { watched ->
            val id = watched.show?.ids?.tmdb ?: return@flatMap emptyList()
            watched.seasons.orEmpty().flatMap { season ->
                season.episodes.orEmpty().map { "show_tmdb:$id:${season.number}:${it.number}" }
            }
        }

    private fun TraktPublicListMedia.toItem(type: MediaType): MediaItem? =
        ids?.tmdb?.let { MediaItem(id = it, title = title.orEmpty(), mediaType = type, year = year) }
}

/** A watched show with its watched episodes by season. */
data class TraktWatchedShow(val show: TraktPublicListMedia? = null, val seasons: List<TraktWatchedSeason>? = null)

data class TraktWatchedSeason(val number: Int = 0, val episodes: List<TraktWatchedEpisode>? = null)

data class TraktWatchedEpisode(val number: Int = 0)
