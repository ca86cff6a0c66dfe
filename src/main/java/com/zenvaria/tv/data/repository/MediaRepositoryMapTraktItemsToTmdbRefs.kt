/*
 * Maps Trakt list items to (media type, TMDB id) pairs. Items that already carry a TMDB id map
 * directly. Title-only items are resolved concurrently through the repository in the caller's
 * scope, and items with neither an id nor a title are dropped.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktPublicListItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

internal class MediaRepositoryMapTraktItemsToTmdbRefs(
    private val items: List<TraktPublicListItem>,
    private val repository: MediaRepository,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Pair<MediaType, Int>> {
        if (items.isEmpty()) return emptyList()
        val resolved = mutableListOf<Pair<MediaType, Int>>()
        val unresolved = mutableListOf<Unresolved>()
        items.forEach { item ->
            val tmdb = item.movie?.ids?.tmdb
            // A movie id is checked before a show id, so an item carrying both yields a MOVIE ref.
            if (tmdb != null) {
                resolved += MediaType.MOVIE to tmdb
                return@forEach
            }
            val showTmdb = item.show?.ids?.tmdb
            if (showTmdb != null) {
                resolved += MediaType.TV to showTmdb
                return@forEach
            }
            // Without any TMDB id, a non-blank trimmed movie title wins over a show title, and the
            // year travels along with it.
            val movieTitle = item.movie?.title?.trim().orEmpty()
            if (movieTitle.isNotBlank()) {
                unresolved += Unresolved(MediaType.MOVIE, movieTitle, item.movie?.year)
                return@forEach
            }
            val showTitle = item.show?.title?.trim().orEmpty()
            if (showTitle.isNotBlank()) {
                unresolved += Unresolved(MediaType.TV, showTitle, item.show?.year)
            }
        }
        if (unresolved.isNotEmpty()) {
            // Only the first 40 title-only items are looked up, at most five at a time.
            val semaphore = Semaphore(5)
            // Each lookup runs as an async in the passed scope, with the shared semaphore handed
            // to every call. Awaiting in list order keeps request order, and mapNotNull discards
            // lookups that returned null.
            val titleRefs = unresolved.take(40).map { request ->
                scope.async { repository.resolveCandidate(semaphore, request) }
            }.mapNotNull { it.await() }
            // Title refs are appended after all id refs, so for input [titleOnly, withId] the id
            // item comes first in the result.
            resolved += titleRefs
        }
        return resolved.toList()
    }
}
