/*
 * Resolves one IMDb id to a TMDB ref, using the media type hint, while holding a shared semaphore
 * permit. It pairs the ref with the id's recorded position.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore

internal class MediaRepositoryResolvedImdbRefs(
    private val imdbSemaphore: Semaphore,
    private val repository: MediaRepository,
    private val imdbId: String,
    private val hint: MediaType,
    private val imdbPosition: HashMap<String, Int>,
) {
    suspend operator fun invoke(): Pair<Pair<MediaType, Int>, Int>? {
        imdbSemaphore.acquire()
        return try {
            // An early null return still releases the permit in finally; an id without a recorded
            // position gets Int.MAX_VALUE.
            val ref = repository.resolveImdbToTmdbRef(imdbId, hint) ?: return null
            ref to (imdbPosition[imdbId] ?: Int.MAX_VALUE)
        } finally {
            imdbSemaphore.release()
        }
    }
}
