package com.zenvaria.tv.ui.screens.tv.live

/** Collapse source channels into one entry per variant group. */
suspend fun collapseSourceChannels(
    source: List<EnrichedChannel>,
    variantGroups: Map<String, List<EnrichedChannel>>,
): List<EnrichedChannel> = collapseChannelVariants(source, variantGroups)
