package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.FunctionOwner

/**
 * filteredChannels and selectedCategoryTotalCount are fixed when this is built; only
 * pagedLoadedLimitState is read live. A new reference is needed whenever the list or count
 * changes.
 */
internal class RequestGuideWindowAfterReference(
    val filteredChannels: List<EnrichedChannel>,
    val selectedCategoryTotalCount: Int,
    val pagedLoadedLimitState: MutableIntState
) : FunctionReferenceImpl(
    0,
    FunctionOwner::class.java,
    "requestGuideWindowAfter",
    "LiveTvScreen\$requestGuideWindowAfter(" +
        "Ljava/util/List;" +
        "I" +
        "Landroidx/compose/runtime/MutableIntState;" +
        ")V",
    0
), Function0<Unit> {
    override fun invoke() {
        requestGuideWindowAfter(filteredChannels, selectedCategoryTotalCount, pagedLoadedLimitState)
    }
}
