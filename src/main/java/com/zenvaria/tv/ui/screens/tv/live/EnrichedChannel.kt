package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

/** A channel as the screen lists it: its 1-based [number] and whether it is adult content. */
data class EnrichedChannel(
    val id: String,
    val source: IptvChannel,
    val number: Int,
    val isAdult: Boolean,
)

/** The screen's channels: all of them, their category index and the category tree. */
data class EnrichedChannels(
    val all: List<EnrichedChannel> = emptyList(),
    val index: LiveCategoryIndex = LiveCategoryIndex(emptyMap(), emptyList(), emptyMap()),
    val tree: LiveCategoryTree = LiveCategoryTree(emptyList(), LiveCategorySection(emptyList()), LiveCategorySection(emptyList())),
)
