package com.zenvaria.tv.data.model

/** How a catalog row is built: a standard row of its source, or a collection (a TMDB collection's parts). */
enum class CatalogKind { STANDARD, COLLECTION }

/** Where a catalog's titles come from. */
enum class CatalogSourceType { TRAKT, MDBLIST, SIMKL, TMDB, ADDON, PREINSTALLED, HOME_SERVER, YOUTUBE }

/**
 * A configured catalog row. [sourceUrl] and [sourceRef] locate it at its source (a list URL and a
 * list id or path, an add-on's base URL and catalog id, a home-server listing URL, a playlist);
 * [clientDelegate] (`provider:action[:category]`) hands the row to one of the app's own accounts,
 * [clientFilter] is a filter JSON (`{"availableOn":[...]}`) and [addonCatalogType] the add-on type
 * (`movie`, `series`).
 */
data class CatalogConfig(
    val id: String,
    val title: String,
    val kind: CatalogKind = CatalogKind.STANDARD,
    val sourceType: CatalogSourceType,
    val sourceUrl: String? = null,
    val sourceRef: String? = null,
    val clientDelegate: String? = null,
    val clientFilter: String? = null,
    val addonCatalogType: String? = null,
)
