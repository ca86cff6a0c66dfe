package com.zenvaria.tv.data.repository

/**
 * Built-in catalogs the partner manages. Their ids are `partner:<TMDB listing path>` (for example
 * `partner:trending/movie/week`), and their rows come straight from that listing.
 */
object PartnerCatalogs {
    private const val PREFIX = "partner:"

    fun isManaged(id: String): Boolean = id.startsWith(PREFIX) && id.length > PREFIX.length

    fun listingPath(id: String): String = id.removePrefix(PREFIX)
}
