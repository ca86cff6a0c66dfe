/*
 * Resolves one unresolved addon meta entry to a TMDB ref while holding a permit from a shared
 * semaphore. It pairs the ref with the position recorded for the entry's id.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore

internal class MediaRepositoryResolvedFromMeta(
    private val metaSemaphore: Semaphore,
    private val repository: MediaRepository,
    private val descriptor: MediaRepository.AddonCatalogDescriptor,
    private val unresolved: MediaRepository.UnresolvedAddonMeta,
    private val metaPosition: HashMap<String, Int>,
) {
    suspend operator fun invoke(): Pair<Pair<MediaType, Int>, Int>? {
        metaSemaphore.acquire()
        return try {
            // A null resolution returns null early; the finally block still releases the permit.
            // Ids absent from metaPosition get Int.MAX_VALUE.
            val ref = repository.resolveAddonMetaToTmdbRef(descriptor, unresolved) ?: return null
            ref to (metaPosition[unresolved.id] ?: Int.MAX_VALUE)
        } finally {
            metaSemaphore.release()
        }
    }
}
