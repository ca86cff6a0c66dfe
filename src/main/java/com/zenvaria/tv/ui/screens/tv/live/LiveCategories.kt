package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.StalkerPortalSupport

/** Enriches the channels cheaply (numbered from 1), then builds their index and category tree. */
fun buildFastStartupChannelState(
    channels: List<IptvChannel>,
    favoriteSet: Set<String>,
    recents: Set<String>,
    hiddenGroupSet: Set<String>,
    groupOrder: List<String>,
): EnrichedChannels {
    val all = channels.mapIndexed { i, channel -> enrichForFastStartup(channel, i + 1) }
    val index = buildCategoryIndex(all, hiddenGroupSet)
    val favCount = favoriteSet.count { isVisibleNonAdultChannel(index, it) }
    val recentCount = recents.count { isVisibleNonAdultChannel(index, it) }
    return EnrichedChannels(all, index, buildCategoryTree(all, favCount, recentCount, hiddenGroupSet, groupOrder))
}

/** Indexes the channels outside [hiddenGroupSet] by id, and every group's channels by `grp:` id. */
fun buildCategoryIndex(channels: List<EnrichedChannel>, hiddenGroupSet: Set<String>): LiveCategoryIndex {
    val visible = channels.filterNot { isRestrictedPlaylistGroup(it, hiddenGroupSet) }
    return LiveCategoryIndex(
        visible.associateBy { it.id },
        visible,
        channels.groupBy { "grp:" + PlaylistGroupKey.of(it.source) },
    )
}

/**
 * `all` (the channels of the shown groups), `fav` and `recent`, then one category per group in
 * [groupOrder] (groups it lacks last), split into shown and hidden groups.
 */
fun buildCategoryTree(
    channels: List<EnrichedChannel>,
    favCount: Int,
    recentCount: Int,
    hiddenGroupSet: Set<String>,
    groupOrder: List<String>,
): LiveCategoryTree {
    val rank = groupOrder.withIndex().associate { it.value to it.index }
    val groups = channels.groupBy { PlaylistGroupKey.of(it.source) }.entries
        .sortedBy { rank[it.key] ?: Int.MAX_VALUE }
        .map { (key, list) -> LiveCategory("grp:$key", StalkerPortalSupport.playlistIdFromChannelId(list[0].id), list.size) }
    val (hidden, global) = groups.partition { it.id.removePrefix("grp:") in hiddenGroupSet }
    val top = listOf(
        LiveCategory("all", null, global.sumOf { it.count }),
        LiveCategory("fav", null, favCount),
        LiveCategory("recent", null, recentCount),
    )
    return LiveCategoryTree(top, LiveCategorySection(global), LiveCategorySection(hidden))
}

fun isVisibleNonAdultChannel(index: LiveCategoryIndex, id: String): Boolean =
    index.byId[id]?.isAdult == false

/**
 * `source:all`, or a source the account no longer has, accepts every channel; `source:<id>` (or
 * `<id>`) accepts that playlist's channels.
 */
fun providerMatcher(providerId: String, config: IptvConfig): (EnrichedChannel) -> Boolean {
    val playlistId = providerId.removePrefix("source:")
    if (config.sources.none { it.id == playlistId }) return { true }
    return { StalkerPortalSupport.playlistIdFromChannelId(it.id) == playlistId }
}
