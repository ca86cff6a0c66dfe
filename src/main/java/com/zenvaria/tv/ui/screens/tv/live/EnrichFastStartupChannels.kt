/*
 * Enriches each direct channel for fast startup with a one-based position, so the first gets index
 * 1.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

internal suspend fun enrichFastStartupChannels(directChannels: List<IptvChannel>): List<EnrichedChannel> {
    return directChannels.mapIndexed { index, channel ->
        enrichForFastStartup(channel, index = index + 1)
    }
}
