package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.x63

/** Bound reference to the screen's guide window request that loads the channels after the current window. */
internal class RequestGuideWindowAfter(
    private val filteredChannels: List<EnrichedChannel>,
    private val selectedCategoryTotalCount: Int,
    private val pagedLoadedLimitState: MutableIntState
) : FunctionReferenceImpl(0, x63::class.java, "requestGuideWindowAfter", "LiveTvScreen\$requestGuideWindowAfter(Ljava/util/List;ILandroidx/compose/runtime/MutableIntState;)V", 0), Function0<Unit> {
    /**
     * Takes no arguments, matching the arity 0 given to the reference; every input comes from
     * values captured at construction.
     */
    override fun invoke() {
        // The list and total count are snapshots taken when this reference was built, while the
        // paged limit is passed as the state holder, so the callee sees its live value.
        `LiveTvScreen$requestGuideWindowAfter`(filteredChannels, selectedCategoryTotalCount, pagedLoadedLimitState)
    }
}
