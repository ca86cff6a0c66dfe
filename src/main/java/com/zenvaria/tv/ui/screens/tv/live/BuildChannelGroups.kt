package com.zenvaria.tv.ui.screens.tv.live

/** Build duplicate-variant groups for the visible channels. */
suspend fun buildChannelGroups(
    accessibleVisibleChannels: List<EnrichedChannel>,
): Map<String, List<EnrichedChannel>> = buildVariantGroups(accessibleVisibleChannels)
