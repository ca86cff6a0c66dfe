package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Hydrates one page of IPTV VOD catalogue seeds into [com.zenvaria.tv.data.model.MediaItem]s.
 * Seeds are fetched concurrently (at most six at a time), and entries that come back without
 * an item are dropped from the page.
 */
internal suspend fun MediaRepository.loadVodCatalogPage(
    vodSeeds: List<IptvRepository.VodCatalogSeed>,
    scope: CoroutineScope,
    offset: Int,
    pageSize: Int
): MediaRepository.CategoryPageResult {
    // drop and take throw on a negative offset or pageSize; an offset past the end gives an empty
    // page.
    val pageSeeds = vodSeeds.drop(offset).take(pageSize)
    val semaphore = Semaphore(6)
    val items = pageSeeds.map { seed ->
        scope.async {
            loadVodSeedItem(semaphore, this@loadVodCatalogPage, seed)
        }
    }.awaitAll().filterNotNull()
    // Paging advances by seeds, not kept items. With 25 seeds, offset 20 and size 10, nextOffset
    // is 25 and hasMore is false.
    return MediaRepository.CategoryPageResult(
        items = items,
        hasMore = offset + pageSeeds.size < vodSeeds.size,
        nextOffset = offset + pageSeeds.size
    )
}
