package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.serviceGson
import com.zenvaria.tv.data.model.MediaType

/**
 * A catalog handed to one of the app's own accounts, written `provider:action[:category]`:
 * `trakt:watchlist`, `trakt:watched`, `simkl:<library status>`, `homeserver:<server name>[:<library id>]`,
 * `vod:<any>[:<group>]`. The media type comes from the add-on type (null: both).
 */
class ClientCatalogRequest(
    val provider: String,
    val action: String,
    val mediaType: MediaType?,
    val category: String?,
) {
    companion object {
        fun parse(delegate: String, addonType: String?): ClientCatalogRequest {
            val parts = delegate.split(':', limit = 3).map { it.trim() }
            return ClientCatalogRequest(
                provider = parts[0].lowercase(),
                action = parts.getOrElse(1) { "" },
                mediaType = addonTypeToMediaType(addonType),
                category = parts.getOrNull(2)?.ifEmpty { null },
            )
        }
    }
}

/** A catalog's client filter, JSON `{"availableOn":["<service name or TMDB provider id>", ...]}`. */
data class ClientCatalogFilter(val availableOn: List<String> = emptyList()) {
    companion object {
        fun parse(json: String?): ClientCatalogFilter =
            if (json.isNullOrBlank()) ClientCatalogFilter()
            else serviceGson.fromJson(json, ClientCatalogFilter::class.java)
    }
}

/** Add-on type to media type: `movie` is a film, `series`/`tv` a series, others none. */
internal fun addonTypeToMediaType(type: String?): MediaType? = when (type?.lowercase()) {
    "movie" -> MediaType.MOVIE
    "series", "tv" -> MediaType.TV
    else -> null
}
