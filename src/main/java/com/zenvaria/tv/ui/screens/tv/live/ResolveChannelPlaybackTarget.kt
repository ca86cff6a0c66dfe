/*
 * Suspends while the view model resolves a playable stream for the channel and returns that
 * target. Nothing is caught here, so any failure reaches the caller.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun resolveChannelPlaybackTarget(
    viewModel: TvViewModel,
    channel: IptvChannel,
): IptvPlaybackTarget = viewModel.resolvePlayableStreamUrl(channel)
