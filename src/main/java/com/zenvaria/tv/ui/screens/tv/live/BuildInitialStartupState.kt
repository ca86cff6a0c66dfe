/*
 * Builds the starting channel state from a playlist snapshot. The recents and TV UI state holders
 * are read once, when called, so the result holds the recents and group order as they stood then.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvUiState

import java.util.LinkedHashSet

internal fun buildInitialStartupState(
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
