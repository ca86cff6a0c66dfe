/*
 * Reads the current recents set and the group order from the TV UI state once, at call time, and
 * passes them with the favorite and hidden group sets to buildFastStartupChannelState.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvUiState

import java.util.LinkedHashSet

internal fun buildFastStartupState(
    snapshot: List<IptvChannel>,
    favoriteSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    tvState: State<TvUiState>,
): EnrichedChannels = buildFastStartupChannelState(
    snapshot,
    favoriteSet,
    recents.value,
    hiddenGroupSet,
    tvState.value.snapshot.groupOrder,
)
