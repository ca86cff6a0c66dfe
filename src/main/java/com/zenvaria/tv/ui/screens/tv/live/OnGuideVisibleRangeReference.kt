/*
 * Adapts onGuideVisibleRange to a (first, last) -> Unit callback by storing twelve values from the
 * guide screen and passing them ahead of the reported range. Several are shared mutable holders:
 * the Job array, the remembered-channel map and the int and string states. So whatever
 * onGuideVisibleRange does to them acts on the same objects the screen reads.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class OnGuideVisibleRangeReference(
    val isTouchDevice: Boolean,
    val filteredChannels: List<EnrichedChannel>,
    val mobileScrollCommitJob: Array<Job?>,
    val focusCommitScope: CoroutineScope,
    val shouldWindowGuide: Boolean,
    val selectedCategoryTotalCount: Int,
    val epgPrefetchAnchorIdState: MutableState<String?>,
    val rememberedChannelByCategory: MutableMap<String, String>,
    val categoryScope: String,
    val pagedLoadedLimitState: MutableIntState,
    val guideWindowStartState: MutableIntState,
    val guideWindowEndState: MutableIntState
) : Function2<Int, Int, Unit> {
    /**
     * first and last follow the twelve captured values, as onGuideVisibleRange takes them.
     * Swapping them would pass the range reversed.
     */
    override fun invoke(first: Int, last: Int) {
        // filteredChannels, categoryScope and the two counts are fixed per instance, so a call
        // cannot see a newer list or category unless a new instance is built.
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
            first,
            last
        )
    }
}
