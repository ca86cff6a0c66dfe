/*
 * Turns requestGuideWindowAfter into a no-argument callback, holding the channel list, total count
 * and the shared paged-limit state it needs.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState

internal class RequestGuideWindowAfterReference(
    val filteredChannels: List<EnrichedChannel>,
    val selectedCategoryTotalCount: Int,
    val pagedLoadedLimitState: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        requestGuideWindowAfter(filteredChannels, selectedCategoryTotalCount, pagedLoadedLimitState)
    }
}
