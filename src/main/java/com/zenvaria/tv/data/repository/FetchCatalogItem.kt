package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Fetches one catalogue seed's metadata while holding a permit from [permits]. Returns null
 * when the fetch fails, so a single bad title cannot sink the whole page; cancellation is
 * rethrown.
 */
internal suspend fun MediaRepository.fetchCatalogItem(
    permits: Semaphore,
    seed: MediaItem
): MediaItem? {
    permits.withPermit {
        // Cancellation is caught before Exception, or a cancelled page load would turn into null
        // items instead of stopping.
        return try {
            catalogItemFor(seed.mediaType, seed.id)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            null
        }
    }
}
