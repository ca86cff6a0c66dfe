/*
 * Searches by every sports network prefix, keeps channels that match the current provider, sit
 * outside excluded groups and are not adult, then groups the survivors by the sports network their
 * name maps to, keyed by network id.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun findSportsChannels(
    providerMatches: (EnrichedChannel) -> Boolean,
    stages: StageRecorder,
    viewModel: TvViewModel,
    excluded: Set<String>,
): Map<String, List<IptvChannel>> {
    // A prefix shared by several networks is queried only once.
    val queries = SPORTS_NETWORKS
        .flatMap { it.prefixes }
        .distinct()
    // A channel found by more than one prefix is kept once, by id.
    val rawResults = queries
        .flatMap { viewModel.iptvRepository.pagedSearchChannels(it, 60) }
        .distinctBy { it.id }
    val providerResults = rawResults
        .map { it.enrichForFastStartup(0) }
        .filter(providerMatches)
    val visible = providerResults
        // Drop channels whose group (plain or playlist-scoped) is excluded.
        .filter { it.source.group.trim() !in excluded &&
            PlaylistGroupKey.build(it.source.id.channelPlaylistId(), it.source.group.trim()) !in excluded }
        .filterNot { it.isAdult }
    // Channels whose name maps to no sports network are dropped here.
    val matched = visible
        .mapNotNull { ch ->
            val network = sportsNetworkForChannel(ch.source.name)
                ?: return@mapNotNull null
            network.id to ch.source
        }
    // Counts shrink stage by stage, e.g. raw=40 provider=25 visible=22 matched=18, followed by up
    // to three raw channel names.
    stages.summary =
        "raw=${rawResults.size} provider=${providerResults.size} " +
        "visible=${visible.size} " +
        "matched=${matched.size}${rawResults.take(3).joinToString(prefix = " sample=") { ch -> ch.name }}"
    // Within each network, channels keep their search order.
    return matched.groupBy({ it.first }, { it.second })
}
