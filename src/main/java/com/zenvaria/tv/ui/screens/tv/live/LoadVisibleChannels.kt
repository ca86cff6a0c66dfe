/*
 * Keeps only those channels of the current set that the providerMatcher, built from the selected
 * provider id and app config, accepts.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

internal suspend fun loadVisibleChannels(
    current: EnrichedChannels,
    selectedProviderId: MutableState<String>,
    state: State<TvUiState>
): List<EnrichedChannel> {
    return current.all.filter(
        providerMatcher(
            selectedProviderId.value, state.value.config
        )
    )
}
