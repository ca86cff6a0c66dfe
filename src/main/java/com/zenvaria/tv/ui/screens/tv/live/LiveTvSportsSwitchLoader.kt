/*
 * Fetches the channels listed by a sports switch request and returns an empty list on any failure.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.SportsSwitchRequest
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.CancellationException

@Suppress("SwallowedException")
internal suspend fun loadSportsSwitchChannels(
    viewModel: TvViewModel,
    request: SportsSwitchRequest,
): List<IptvChannel> = try {
    viewModel.iptvRepository.pagedChannelsByIds(request.channelIds)
} catch (cancelled: CancellationException) {
    throw cancelled
} catch (_: Throwable) {
    emptyList()
}
