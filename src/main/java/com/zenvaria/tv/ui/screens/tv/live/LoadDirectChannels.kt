/*
 * Delegates a paged channel fetch for the selected category to loadPagedChannelWindow, reading
 * each mutable state once at call time and taking the repository from the view model.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.data.model.IptvGroupSummary

internal suspend fun loadDirectChannels(
    viewModel: TvViewModel,
    effectivePageLimit: Int,
    tree: LiveCategoryTree,
    favoriteOrderIds: List<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
    mergeSourceChannels: Boolean,
    selectedCategoryId: MutableState<String>,
    lastKnownPagedTotal: MutableIntState,
    lastKnownPlaylistGroupCounts: MutableState<List<IptvGroupSummary>>,
    selectedProviderId: MutableState<String>
): List<IptvChannel> {
    // Hidden and restricted group titles are merged into one exclusion set, recents are copied
    // into a list in their insertion order, and the last known total and group counts are passed
    // as they stand.
    return loadPagedChannelWindow(
        repository = viewModel.iptvRepository,
        categoryId = selectedCategoryId.value,
        pageLimit = effectivePageLimit,
        totalForIndex = lastKnownPagedTotal.intValue,
        playlistGroupCounts = lastKnownPlaylistGroupCounts.value,
        tree = tree,
        favIds = favoriteOrderIds,
        recentIds = recents.value.toList(),
        hiddenGroupTitles = hiddenGroupSet + restrictedGroupSet,
        activeProviderId = selectedProviderId.value,
        mergeSourceChannels = mergeSourceChannels
    )
}
