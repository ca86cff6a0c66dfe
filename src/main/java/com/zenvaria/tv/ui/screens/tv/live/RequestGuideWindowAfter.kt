package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState

/** Bound reference to the screen's guide window request that loads the channels after the current window. */
internal class RequestGuideWindowAfter(
    private val filteredChannels: List<EnrichedChannel>,
    private val selectedCategoryTotalCount: Int,
    private val pagedLoadedLimitState: MutableIntState
) : Function0<Unit> {
    /**
     * Takes no arguments; every input comes from values captured at construction.
     */
    override fun invoke() {
        // The list and total count are snapshots taken when this reference was built, while the
        // paged limit is passed as the state holder, so the callee sees its live value.
        requestGuideWindowAfter(filteredChannels, selectedCategoryTotalCount, pagedLoadedLimitState)
    }
}
