package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Bound reference to the screen's handler for the range of guide rows currently visible. */
internal class OnGuideVisibleRange(
    private val isTouchDevice: Boolean,
    private val filteredChannels: List<EnrichedChannel>,
    private val mobileScrollCommitJob: Array<Job?>,
    private val focusCommitScope: CoroutineScope,
    private val shouldWindowGuide: Boolean,
    private val selectedCategoryTotalCount: Int,
    private val epgPrefetchAnchorIdState: MutableState<String?>,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val pagedLoadedLimitState: MutableIntState,
    private val guideWindowStartState: MutableIntState,
    private val guideWindowEndState: MutableIntState
) : Function2<Int, Int, Unit> {
    /**
     * start and end are the visible row range supplied by the caller.
     */
    override fun invoke(start: Int, end: Int) {
        // Captured values go first, then start and end, in the order onGuideVisibleRange
        // declares. The three MutableIntState holders share one type, so swapping them here would
        // still compile. The list, windowing flag and total count stay fixed for this instance.
        onGuideVisibleRange(
            isTouchDevice,
            filteredChannels,
            mobileScrollCommitJob,
            focusCommitScope,
            shouldWindowGuide,
            selectedCategoryTotalCount,
            epgPrefetchAnchorIdState,
            rememberedChannelByCategory,
            categoryScope,
            pagedLoadedLimitState,
            guideWindowStartState,
            guideWindowEndState,
            start,
            end
        )
    }
}
