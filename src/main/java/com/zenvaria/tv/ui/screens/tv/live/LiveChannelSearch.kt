/*
 * Searches channels through the repository's paged search, removes those in adult, hidden or
 * restricted groups, and enriches the rest for fast startup.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * The index given to enrichForFastStartup is 1-based and counted after filtering, so the third
 * surviving channel gets 3 even if earlier results were dropped.
 */
internal fun TvViewModel.searchEnrichedChannels(
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
    query: String,
): List<EnrichedChannel> =
    iptvRepository.pagedSearchChannels(
        query,
        200,
    ).asSequence()
        .filterNot { it.isAdultGroup() }
        .filterNot { it.isInHiddenGroup(hiddenGroupSet) }
        .filterNot { it.isInRestrictedGroup(restrictedGroupSet) }
        .mapIndexed { index, channel -> enrichForFastStartup(channel, index + 1) }
        .toList()

private fun IptvChannel.isAdultGroup(): Boolean =
    isAdultGroup(group, name)

/**
 * A blank group is looked up as "Ungrouped", keyed together with the playlist id derived from the
 * channel id.
 */
private fun IptvChannel.isInHiddenGroup(hiddenGroupSet: Set<String>): Boolean =
    PlaylistGroupKey.build(
        StalkerPortalSupport.playlistIdFromChannelId(id),
        group.ifBlank { "Ungrouped" },
    ) in hiddenGroupSet

private fun IptvChannel.isInRestrictedGroup(restrictedGroupSet: Set<String>): Boolean =
    isRestrictedPlaylistGroup(this, restrictedGroupSet)
