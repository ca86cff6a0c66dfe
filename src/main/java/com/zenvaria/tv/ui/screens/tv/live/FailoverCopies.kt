package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvChannelMerge
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * The failover copies to try for [channel]: the variants sharing its merged key, minus
 * those in hidden or restricted playlist groups. Empty if the lookup fails.
 */
internal fun failoverCopies(
    channel: EnrichedChannel,
    model: TvViewModel,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
): List<IptvChannel> {
    // Any exception from building the key or looking up variants is swallowed, so callers get an
    // empty list rather than a failure.
    return runCatching {
        val key = IptvChannelMerge.key(channel.source.epgId, channel.source.tvgName)
        // A variant is dropped when its group is in either set.
        model.iptvRepository.pagedChannelVariants(key)
            .filterNot { isRestrictedPlaylistGroup(it, hiddenGroupSet + restrictedGroupSet) }
    }.getOrElse { emptyList() }
}
