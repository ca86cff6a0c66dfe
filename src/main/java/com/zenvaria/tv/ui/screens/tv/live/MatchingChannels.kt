/*
 * Finds IPTV channels for a set of broadcaster keys by going through the broadcaster index and
 * then the repository, and drops adult channels, all on the default dispatcher.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun matchingChannels(
    index: SportsBroadcasterIndex,
    broadcasterKeys: Set<String>,
    viewModel: TvViewModel,
    previousCandidates: List<IptvChannel>,
): List<IptvChannel> = withContext(Dispatchers.Default) {
    // The repository fetch runs inside withContext as well, so it also happens on the default
    // dispatcher; previousCandidates is used only in the final reuseIfEqual step.
    viewModel.iptvRepository.pagedChannelsByIds(index.matchingIds(broadcasterKeys))
        // The adult check runs on the enriched copy; the original channel is kept.
        .filterNot { enrichForFastStartup(it, 0).isAdult }
        .reuseIfEqual(previousCandidates)
}
