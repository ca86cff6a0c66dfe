/*
 * Produces the live category tree for the selected provider, either by trimming the already built
 * tree or by building a fresh one. When neither the global nor the hidden categories of the
 * current tree match the provider, a new tree is built from the visible channels with favourite
 * and recent counts and the snapshot's group order. Otherwise only the provider's categories are
 * kept and the all, fav and recent counters are rewritten to match them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

internal suspend fun loadCategoryTree(
    current: EnrichedChannels,
    visibleChannels: List<EnrichedChannel>,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    selectedProviderId: MutableState<String>,
    index: LiveCategoryIndex,
    state: State<TvUiState>
): LiveCategoryTree {
    // Categories may reference the provider either with or without its "source:" prefix.
    val sourcePlaylistId = selectedProviderId.value.removePrefix("source:")
    // A category matches if its playlistId equals the raw or unprefixed provider id, or its id
    // starts with grp:<id>: in either form; for provider source:abc, playlistId abc or id
    // grp:abc:news both match.
    val hasCurrentProviderCategories = current.tree.global.categories.any {
        it.playlistId == selectedProviderId.value ||
            it.playlistId == sourcePlaylistId ||
            it.id.startsWith("grp:${selectedProviderId.value}:") ||
            it.id.startsWith("grp:$sourcePlaylistId:")
    }
    val hasCurrentHiddenCategories = current.tree.hidden.categories.any {
        it.playlistId == selectedProviderId.value ||
            it.playlistId == sourcePlaylistId ||
            it.id.startsWith("grp:${selectedProviderId.value}:") ||
            it.id.startsWith("grp:$sourcePlaylistId:")
    }
    // A fresh tree is built only when no category in either list matches; a single match among
    // hidden categories is enough to reuse the current tree.
    val needsOfficialFilteredTree = !hasCurrentProviderCategories && !hasCurrentHiddenCategories

    val cleanTree = if (needsOfficialFilteredTree) {
        // Favourite and recent counts include only ids that isVisibleNonAdultChannel accepts for
        // the given index, so ids missing from the index do not inflate them.
        val favCount = favSet.count { isVisibleNonAdultChannel(index, it) }
        val recentCount = recents.value.count { isVisibleNonAdultChannel(index, it) }
        buildCategoryTree(
            visibleChannels,
            favCount,
            recentCount,
            hiddenGroupSet,
            state.value.snapshot.groupOrder
        )
    } else {
        val visibleCategories = current.tree.global.categories.filter {
            it.playlistId == selectedProviderId.value ||
                it.playlistId == sourcePlaylistId ||
                it.id.startsWith("grp:${selectedProviderId.value}:") ||
                it.id.startsWith("grp:$sourcePlaylistId:")
        }
        val visibleHiddenCategories = current.tree.hidden.categories.filter {
            it.playlistId == selectedProviderId.value ||
                it.playlistId == sourcePlaylistId ||
                it.id.startsWith("grp:${selectedProviderId.value}:") ||
                it.id.startsWith("grp:$sourcePlaylistId:")
        }
        // The all count sums only the kept global categories, so channels in hidden categories
        // never add to it; with no kept categories it is zero.
        val allCount = visibleCategories.sumOf { it.count }
        val recentCount = recents.value.count { isVisibleNonAdultChannel(index, it) }
        val favCount = favSet.count { isVisibleNonAdultChannel(index, it) }
        // Top entries other than all, fav and recent keep their stored counts unchanged.
        val cleanTop = current.tree.top.map { cat ->
            when (cat.id) {
                "all" -> cat.copy(count = allCount)
                "fav" -> cat.copy(count = favCount)
                "recent" -> cat.copy(count = recentCount)
                else -> cat
            }
        }
        // Fields of the tree other than top, global and hidden are carried over from the current
        // tree as they are.
        current.tree.copy(
            top = cleanTop,
            global = current.tree.global.copy(categories = visibleCategories),
            hidden = current.tree.hidden.copy(categories = visibleHiddenCategories)
        )
    }
    return cleanTree
}
