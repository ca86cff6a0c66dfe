package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

/**
 * Enriches every channel of the snapshot, passing its 1-based position.
 */
internal fun buildEnrichedChannels(
    snapshot: List<IptvChannel>
): List<EnrichedChannel> =
    snapshot.mapIndexed { index, channel -> enrich(channel, index + 1) }
