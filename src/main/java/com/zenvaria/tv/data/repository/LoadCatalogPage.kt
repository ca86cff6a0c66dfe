package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Hydrates one page of catalogue seeds into ready [MediaItem]s. Every seed on the page is
 * hydrated first; entries without a result are filtered out afterwards. Fetches run
 * concurrently, at most six at a time.
 */
internal suspend fun MediaRepository.loadCatalogPage(
    seeds: List<MediaItem>,
    scope: CoroutineScope,
    offset: Int,
    pageSize: Int
): MediaRepository.CategoryPageResult {
    val pageSeeds = seeds.drop(offset).take(pageSize)
    // A new pool per call, so the six-fetch limit covers this page only, not concurrent page
    // loads.
    val semaphore = Semaphore(6)
    val items = pageSeeds.map { seed ->
        scope.async {
            fetchCatalogItem(semaphore, seed)
        }
    }.awaitAll().filterNotNull()
    // nextOffset counts seeds consumed, so seeds that returned null never cause later seeds to be
    // skipped or repeated.
    return MediaRepository.CategoryPageResult(
        items = items,
        hasMore = offset + pageSeeds.size < seeds.size,
        nextOffset = offset + pageSeeds.size
    )
}
