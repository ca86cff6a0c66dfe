package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Second bound reference to the screen's handler for the visible guide row range. */
internal class OnGuideVisibleRangeAlt(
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
) :
        Function2<Int, Int, Unit> {
    /**
     * Same target and parameter list as OnGuideVisibleRange, so both classes forward to one
     * function. A change to its parameter list must be made in both classes.
     */
    override fun invoke(start: Int, end: Int) {
        // Argument order follows onGuideVisibleRange, with start and end last. The window start,
        // window end and paged limit all have type MutableIntState, so a swap among them compiles
        // without error.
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
