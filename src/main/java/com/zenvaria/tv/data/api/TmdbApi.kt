package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * TMDB v3 client (plain HTTP + Gson). Its base URL is the setting `zenvaria.tmdb.url`. [type] is
 * TMDB's path word, `movie` or `tv`.
 */
class TmdbApi(private val baseUrl: String = serviceUrl("tmdb", 17601)) {

    suspend fun searchMulti(apiKey: String, query: String, language: String): TmdbResults =
        httpGetJson(withQuery("$baseUrl/search/multi", "api_key" to apiKey, "query" to query, "language" to language))

    suspend fun details(type: String, id: Int, apiKey: String, language: String): TmdbTitle =
        httpGetJson(withQuery("$baseUrl/$type/$id", "api_key" to apiKey, "language" to language))

    /** Titles known by an IMDb id, as movie and TV results. */
    suspend fun findByImdb(imdbId: String, apiKey: String): TmdbFindResults =
        httpGetJson(withQuery("$baseUrl/find/$imdbId", "api_key" to apiKey, "external_source" to "imdb_id"))

    /** A user list: every item with its media type. */
    suspend fun list(listId: String, apiKey: String, language: String): TmdbResults =
        httpGetJson(withQuery("$baseUrl/list/$listId", "api_key" to apiKey, "language" to language))

    /** A collection: its films as parts. */
    suspend fun collection(collectionId: String, apiKey: String, language: String): TmdbResults =
        httpGetJson(withQuery("$baseUrl/collection/$collectionId", "api_key" to apiKey, "language" to language))

    /** One page (of 20) of a paged listing such as `trending/movie/week` or `tv/popular`. */
    suspend fun listing(path: String, page: Int, apiKey: String, language: String): TmdbResults =
        httpGetJson(withQuery("$baseUrl/$path", "api_key" to apiKey, "page" to page, "language" to language))

    /** Where a title streams, by region. */
    suspend fun watchProviders(type: String, id: Int, apiKey: String): TmdbWatchProviders =
        httpGetJson(withQuery("$baseUrl/$type/$id/watch/providers", "api_key" to apiKey))
}

/** A title as TMDB lists it: movies carry [title]/[releaseDate], series [name]/[firstAirDate]. */
data class TmdbTitle(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    @SerializedName("media_type") val mediaType: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
)

/** A list response: search and listing [results], a user list's [items] or a collection's [parts]. */
data class TmdbResults(
    val results: List<TmdbTitle> = emptyList(),
    val items: List<TmdbTitle>? = null,
    val parts: List<TmdbTitle>? = null,
    @SerializedName("total_results") val totalResults: Int = 0,
)

data class TmdbFindResults(
    @SerializedName("movie_results") val movieResults: List<TmdbTitle> = emptyList(),
    @SerializedName("tv_results") val tvResults: List<TmdbTitle> = emptyList(),
)

data class TmdbWatchProviders(val results: Map<String, TmdbRegionProviders> = emptyMap())

/** Flat-rate (subscription) providers of one region. */
data class TmdbRegionProviders(val flatrate: List<TmdbProvider>? = null)

data class TmdbProvider(
    @SerializedName("provider_id") val providerId: Int,
    @SerializedName("provider_name") val providerName: String,
)
