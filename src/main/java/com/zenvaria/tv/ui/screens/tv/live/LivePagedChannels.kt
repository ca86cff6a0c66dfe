package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvGroupSummary
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.StalkerPortalSupport

/**
 * The first [pageLimit] channels of a category from the paged store, for the active provider.
 * `all` is bounded by [totalForIndex] and leaves out hidden groups (and merged copies when
 * [mergeSourceChannels] and every provider is shown); `fav` and `recent` follow the given ids; a
 * `grp:` category of [tree] is bounded by its group count.
 */
suspend fun loadPagedChannelWindow(
    repository: IptvRepository,
    categoryId: String,
    pageLimit: Int,
    totalForIndex: Int,
    playlistGroupCounts: List<IptvGroupSummary>,
    tree: LiveCategoryTree,
    favIds: List<String>,
    recentIds: List<String>,
    hiddenGroupTitles: Set<String>,
    activeProviderId: String,
    mergeSourceChannels: Boolean,
): List<IptvChannel> {
    val playlistId = activeProviderId.removePrefix("source:").takeUnless { it == "all" }
    suspend fun byIds(ids: List<String>) = repository.pagedChannelsByIds(ids)
        .filter { playlistId == null || StalkerPortalSupport.playlistIdFromChannelId(it.id) == playlistId }
        .filterNot { isRestrictedPlaylistGroup(it, hiddenGroupTitles) }
        .take(pageLimit)
    return when (categoryId) {
        "fav" -> byIds(favIds)
        "recent" -> byIds(recentIds)
        "all" -> repository.pagedChannels(
            playlistId, null, hiddenGroupTitles, mergeSourceChannels && playlistId == null, minOf(pageLimit, totalForIndex),
        )
        else -> {
            val category = (tree.global.categories + tree.hidden.categories).firstOrNull { it.id == categoryId }
                ?: return emptyList()
            val key = categoryId.removePrefix("grp:")
            val count = playlistGroupCounts.firstOrNull { PlaylistGroupKey.build(it.playlistId, it.group) == key }?.count ?: 0
            repository.pagedChannels(category.playlistId, key, emptySet(), false, minOf(pageLimit, count))
        }
    }
}
