package com.zenvaria.tv.data.repository

/**
 * A title of a home server's library listing: the server's own id and metadata, and the TMDB and
 * IMDb ids when the server knows them. [type] is `movie` or `series`.
 */
data class HomeServerCatalogItem(
    val id: String,
    val name: String,
    val type: String,
    val year: Int? = null,
    val tmdbId: Int? = null,
    val imdbId: String? = null,
    val overview: String? = null,
    val imageUrl: String? = null,
)

/** One page of a listing and the listing's total count. */
data class HomeServerCatalogPage(val items: List<HomeServerCatalogItem> = emptyList(), val total: Int = 0)
