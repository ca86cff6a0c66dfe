/*
 * Returns the channels of the selected category from the visible index, passing the current
 * favourites and recents so those special categories can resolve.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

internal suspend fun loadChannelResult(
    visibleEnrichedState: MutableState<EnrichedChannels>,
    recents: MutableState<LinkedHashSet<String>>,
    memoryMergedCopyIds: Set<String>,
    selectedCategoryId: MutableState<String>,
    state: State<TvUiState>
): List<EnrichedChannel> {
    val categoryId = selectedCategoryId.value
    val channelsForCategory = visibleEnrichedState.value.index.channelsFor(
        categoryId,
        state.value.snapshot.favoriteChannels,
        recents.value
    )
    // Group categories, whose ids start with grp:, keep every channel; other categories drop ids
    // listed in memoryMergedCopyIds, and the filter is skipped when that set is empty.
    return if (categoryId.startsWith("grp:") || memoryMergedCopyIds.isEmpty()) {
        channelsForCategory
    } else {
        channelsForCategory.filterNot { it.id in memoryMergedCopyIds }
    }
}
