package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.repository.IptvChannelMerge
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * The caller's edition of [channel] is always included, even when its
 * playlist group is hidden or restricted.
 */
internal suspend fun channelVariants(
    channel: EnrichedChannel,
    viewModel: TvViewModel,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
): List<EnrichedChannel> {
    val key = IptvChannelMerge.key(channel.source.epgId, channel.source.tvgName)
    // Variants are numbered from 1 in repository order.
    val enriched = viewModel.iptvRepository.pagedChannelVariants(key)
        .mapIndexed { index, ch -> ch.enrichForFastStartup(index + 1) }
        .filterNot { it.isRestrictedPlaylistGroup(hiddenGroupSet + restrictedGroupSet) }
    // The caller's channel goes first when the filter removed it or the lookup missed it.
    val all = if (enriched.any { it.id == channel.id }) enriched
    else listOf(channel) + enriched
    // A repeated id keeps its first entry.
    return all.distinctBy { it.id }
}
