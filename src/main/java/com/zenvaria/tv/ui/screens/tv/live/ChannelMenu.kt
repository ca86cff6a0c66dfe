package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext

/** The open channel menu: its channel, the guide line, the favourite mark, the channel's copies and the focused action. */
data class ChannelMenuState(
    val channel: EnrichedChannel,
    val nowNext: IptvNowNext?,
    val isFavorite: Boolean,
    val variants: List<EnrichedChannel>,
    val focusedIndex: Int = 0,
)

/** One entry of the channel menu. */
class ChannelMenuAction(val label: String, val onClick: () -> Unit)
