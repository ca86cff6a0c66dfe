/*
 * Resolves one VOD seed into a media item while holding a semaphore permit, and returns null on
 * failure.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore

internal suspend fun loadVodSeedItem(
    semaphore: Semaphore,
    repository: MediaRepository,
    seed: IptvRepository.VodCatalogSeed
): MediaItem? {
    semaphore.acquire()
    return try {
        repository.resolveVodSeedToItem(seed)
    } catch (e: Exception) {
        // Cancellation is rethrown so that coroutine cancellation still propagates.
        if (e is CancellationException) throw e
        null
    } finally {
        semaphore.release()
    }
}
