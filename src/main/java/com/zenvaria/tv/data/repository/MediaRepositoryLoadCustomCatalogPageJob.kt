/*
 * Resolves one catalog item while holding a permit from the shared semaphore, and turns lookup
 * failures into null.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MediaRepository.loadCustomCatalogPageJob(semaphore: Semaphore, type: MediaType, tmdbId: Int): MediaItem? = semaphore.withPermit {
            // Cancellation is rethrown so the caller's coroutine scope still cancels, while any
            // other failure yields null.
            runCatching { catalogItemFor(type, tmdbId) }
                .onFailure { if (it is CancellationException) throw it }.getOrNull()
        }
