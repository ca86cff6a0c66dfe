package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.withPermit

// Resolve one external entry to a TMDB id via a TMDB search: the first result of
// the same type whose year matches, else the first result of the same type.
// Null if there is none or the search fails.
internal suspend fun MediaRepository.resolveCandidate(
    sem: kotlinx.coroutines.sync.Semaphore,
    c: Unresolved
): Pair<MediaType, Int>? = sem.withPermit {
    runCatching {
        val results = tmdbApi.searchMulti(apiKey, c.title, getContentLanguage())
            .results
            .filter {
                // Other media types, such as people, map to null and never equal c.type.
                when (it.mediaType) {
                    "movie" -> MediaType.MOVIE
                    "tv" -> MediaType.TV
                    else -> null
                } == c.type
            }
        // A missing or unparseable date gives null, which matches only when c.year is null.
        val match = results.firstOrNull { r ->
            val y = (r.releaseDate ?: r.firstAirDate)?.take(4)?.toIntOrNull()
            c.year == null || y == c.year
        } ?: results.firstOrNull()
        match?.let { c.type to it.id }
    }.getOrNull()
}
