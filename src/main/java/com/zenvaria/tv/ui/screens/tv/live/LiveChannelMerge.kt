package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.repository.IptvChannelMerge
import com.zenvaria.tv.data.repository.StalkerPortalSupport

private val EnrichedChannel.mergeKey get() = IptvChannelMerge.key(source.epgId, source.tvgName)

/** Channels sharing a merge key, where there are two or more, in list order. */
fun buildVariantGroups(channels: List<EnrichedChannel>): Map<String, List<EnrichedChannel>> =
    channels.filter { it.mergeKey.isNotEmpty() }.groupBy { it.mergeKey }.filterValues { it.size > 1 }

/** Keeps the first channel of each variant group, in list order. */
fun collapseChannelVariants(
    channels: List<EnrichedChannel>,
    groups: Map<String, List<EnrichedChannel>>,
): List<EnrichedChannel> = channels.filter { channel -> groups[channel.mergeKey]?.first()?.id.let { it == null || it == channel.id } }

/**
 * The ids of the copies of a channel from a later source: the first source, in list order, with a
 * channel of a merge key keeps it. Channels in [excludedGroups] take no part.
 */
fun mergedSourceCopyIds(channels: List<EnrichedChannel>, excludedGroups: Set<String>): Set<String> {
    val primary = HashMap<String, String?>()
    val copies = LinkedHashSet<String>()
    for (channel in channels) {
        if (isRestrictedPlaylistGroup(channel, excludedGroups)) continue
        val key = channel.mergeKey.ifEmpty { continue }
        val playlistId = StalkerPortalSupport.playlistIdFromChannelId(channel.id)
        if (primary.getOrPut(key) { playlistId } != playlistId) copies += channel.id
    }
    return copies
}
