/*
 * Delegates directly to mergedSourceCopyIds with the same channels and excluded groups.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal fun mergedSourceCopyMemoryIds(
    channels: List<EnrichedChannel>,
    excludedGroups: Set<String>,
): Set<String> = mergedSourceCopyIds(channels, excludedGroups)
