package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Page 1 of the WeTrakr recommendations row; other pages, or no WeTrakr
 * connection, give an empty result. Each recommended id is resolved via
 * [catalogItemFor], at most six at a time; one item's resolution failure
 * doesn't drop the rest.
 */
internal suspend fun MediaRepository.loadWeTrakrRecommendations(
    page: Int,
    type: MediaType
): MediaRepository.CategoryPageResult = coroutineScope {
    if (page != 1 || !weTrakrLists.isConnected()) {
        return@coroutineScope MediaRepository.CategoryPageResult(emptyList(), false)
    }
    // Cancellation is rethrown so a cancelled scope isn't hidden as an empty row.
    val tmdbIds = runCatching { weTrakrLists.recommended(type) }
        .onFailure { if (it is CancellationException) throw it }
        .getOrElse { emptyList() }
    // The limit of six applies per call, since each call makes its own semaphore.
    val sem = Semaphore(6)
    // Awaiting in list order keeps the recommended order; unresolved ids are dropped.
    val items = tmdbIds.map { id ->
        async {
            sem.withPermit {
                runCatching { catalogItemFor(type, id.toInt()) }
                    .onFailure { if (it is CancellationException) throw it }
                    .getOrNull()
            }
        }
    }.mapNotNull { it.await() }
    MediaRepository.CategoryPageResult(items, hasMore = false)
}
