package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// Resolve one external entry to a TMDB id via a TMDB search: the first result of
// the same type whose year matches, else the first result of the same type.
// Null if there is none or the search fails.
internal suspend fun MediaRepository.resolveCandidate(
    sem: Semaphore,
    candidate: Unresolved
): Pair<MediaType, Int>? = sem.withPermit {
    runCatching {
        val results = tmdbApi.searchMulti(apiKey, candidate.title, getContentLanguage())
            .results
            .filter {
                // Other media types, such as people, map to null and never equal candidate.type.
                when (it.mediaType) {
                    "movie" -> MediaType.MOVIE
                    "tv" -> MediaType.TV
                    else -> null
                } == candidate.type
            }
        // A missing or unparseable date gives null, which matches only when candidate.year is null.
        val match = results.firstOrNull { r ->
            val y = (r.releaseDate ?: r.firstAirDate)?.take(4)?.toIntOrNull()
            candidate.year == null || y == candidate.year
        } ?: results.firstOrNull()
        match?.let { candidate.type to it.id }
    }.getOrNull()
}
