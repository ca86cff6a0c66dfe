/*
 * Watches the sports scan request and the sports-selected flag, waits for them to settle, then
 * passes each latest non-null request to a LiveTvSportsCollector, which reads and writes the
 * shared states it is given. LiveSportsWorkPolicy picks the settle delay for each emission from
 * the selected flag and whether a scan result already exists. Because the flow is conflated,
 * requests that arrive during a slow scan collapse into the newest one.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.ui.screens.tv.TvUiState
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlin.jvm.internal.Ref

/**
 * The opt-in is needed for the selector form of debounce.
 */
@OptIn(FlowPreview::class)
internal suspend fun collectSportsScan(
    uiState: State<TvUiState>,
    latestSportsScanRequest: State<SportsScanRequest?>,
    latestSportsSelected: State<Boolean>,
    sportsScan: MutableState<SportsScanResult?>,
    viewModel: TvViewModel,
    latestSportsScanClock: State<Long>,
    latestSportsDisplayChannels: State<List<EnrichedChannel>>,
    latestSportsProviderMatcher: State<(EnrichedChannel) -> Boolean>,
    latestSportsChannelCount: State<Int>,
    sportsLoading: MutableState<Boolean>,
    sportsError: MutableState<Boolean>,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
    sportsProgrammeResolver: SportsProgrammeResolver,
    selectedProviderId: MutableState<String>,
) {
    // Nothing runs until a snapshot has loaded; a loadedAt at or before the epoch counts as not
    // loaded.
    if (uiState.value.snapshot.loadedAt.toEpochMilli() <= 0L) return
    // Holds the last scan time for the collector across requests and starts at 0.
    val lastSportsScanAt = Ref.LongRef()
    snapshotFlow {
        // Pairing both values means a change to either restarts the debounce; only the request
        // goes past it.
        latestSportsScanRequest.value to latestSportsSelected.value
    }.debounce { (_, selected) ->
        // Settle time depends on whether a scan result already exists.
        LiveSportsWorkPolicy.rescanSettleMs(
            selected,
            sportsScan.value != null,
        )
    }.map { (request, _) ->
        request
    }.filterNotNull().conflate().collect(LiveTvSportsCollector(
        lastSportsScanAt = lastSportsScanAt,
        viewModel = viewModel,
        sportsScan = sportsScan,
        latestSportsScanRequest = latestSportsScanRequest,
        latestSportsScanClock = latestSportsScanClock,
        latestSportsDisplayChannels = latestSportsDisplayChannels,
        latestSportsProviderMatcher = latestSportsProviderMatcher,
        latestSportsChannelCount = latestSportsChannelCount,
        sportsLoading = sportsLoading,
        sportsError = sportsError,
        latestSportsSelected = latestSportsSelected,
        hiddenGroupSet = hiddenGroupSet,
        restrictedGroupSet = restrictedGroupSet,
        sportsProgrammeResolver = sportsProgrammeResolver,
        selectedProviderId = selectedProviderId,
    ))
}
