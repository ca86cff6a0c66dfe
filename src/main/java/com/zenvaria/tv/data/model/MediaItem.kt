package com.zenvaria.tv.data.model

/** Kind of a title: a film or a series. */
enum class MediaType { MOVIE, TV }

/**
 * One title of a catalog row. [id] is the TMDB id (0 when the title is known only to its source),
 * [poster] a TMDB poster path or an image URL;
 * [sourceId] is the source's own id for titles that play from a home server, a VOD list or YouTube.
 */
data class MediaItem(
    val id: Int,
    val title: String,
    val mediaType: MediaType,
    val year: Int? = null,
    val overview: String? = null,
    val poster: String? = null,
    val sourceId: String? = null,
)
