package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvChannel
import java.time.Instant

/**
 * The channels of every source as last loaded, their group keys in playlist order and the
 * favourite channel ids in the order they were added. [loadedAt] is the epoch until loaded.
 */
data class IptvSnapshot(
    val channels: List<IptvChannel> = emptyList(),
    val groupOrder: List<String> = emptyList(),
    val favoriteChannels: List<String> = emptyList(),
    val loadedAt: Instant = Instant.EPOCH,
)
