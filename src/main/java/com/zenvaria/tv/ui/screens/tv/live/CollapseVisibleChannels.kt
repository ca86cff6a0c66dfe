package com.zenvaria.tv.ui.screens.tv.live

/**
 * Collapse visible channels into one entry per variant group.
 */
suspend fun collapseVisibleChannels(
    accessibleVisibleChannels: List<EnrichedChannel>,
    groups: Map<String, List<EnrichedChannel>>,
): List<EnrichedChannel> = collapseChannelVariants(accessibleVisibleChannels, groups)
