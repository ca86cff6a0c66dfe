/*
 * Resolves one title and media type hint to a TMDB ref while holding a shared semaphore permit. It
 * pairs the ref with the recorded position.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore

internal class MediaRepositoryResolvedTitleRefs(
    private val titleSemaphore: Semaphore,
    private val repository: MediaRepository,
    private val title: String,
    private val hint: MediaType,
    private val titlePosition: HashMap<Pair<String, MediaType>, Int>,
) {
    suspend operator fun invoke(): Pair<Pair<MediaType, Int>, Int>? {
        titleSemaphore.acquire()
        return try {
            val ref = repository.resolveTitleToTmdbRef(title, hint) ?: return null
            // The position is keyed by title and hint together, so the same title under another
            // type has its own entry; a missing key gives Int.MAX_VALUE.
            ref to (titlePosition[title to hint] ?: Int.MAX_VALUE)
        } finally {
            titleSemaphore.release()
        }
    }
}
