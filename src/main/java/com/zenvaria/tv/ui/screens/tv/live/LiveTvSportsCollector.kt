/*
 * Turns each incoming scan request into a sports-event scan and publishes the loading flag, the
 * error flag and the result through Compose state holders. If the cached result has events for the
 * same catalogue scope and flags, it waits out the rest of the throttle window and then re-reads
 * the newest request. Successful scans are merged with the previous events, stored in sportsScan,
 * timestamped in lastSportsScanAt and handed to the view model cache. Channels, clock and matcher
 * are read from State holders when a scan starts, so each run uses current values.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class LiveTvSportsCollector(
    private val lastSportsScanAt: Ref.LongRef,
    private val viewModel: TvViewModel,
    private val sportsScan: MutableState<SportsScanResult?>,
    private val latestSportsScanRequest: State<SportsScanRequest?>,
    private val latestSportsScanClock: State<Long>,
    private val latestSportsDisplayChannels: State<List<EnrichedChannel>>,
    private val latestSportsProviderMatcher: State<(EnrichedChannel) -> Boolean>,
    private val latestSportsChannelCount: State<Int>,
    private val sportsLoading: MutableState<Boolean>,
    private val sportsError: MutableState<Boolean>,
    private val latestSportsSelected: State<Boolean>,
    private val hiddenGroupSet: Set<String>,
    private val restrictedGroupSet: Set<String>,
    private val sportsProgrammeResolver: SportsProgrammeResolver,
    private val selectedProviderId: MutableState<String>
) : FlowCollector<SportsScanRequest> {
    override suspend fun emit(value: SportsScanRequest) {
        var request = value
        val cachedScan = sportsScan.value
        // Reuse needs a non-empty event list, matching refresh and retryOnOpen flags, and a scope
        // that sameCatalogueScope accepts.
        val canReuseCurrentScan = cachedScan?.takeIf {
            it.events.isNotEmpty() &&
                it.request.refresh == value.refresh &&
                it.request.retryOnOpen == value.retryOnOpen &&
                sameCatalogueScope(it.request.key, value.key)
        } != null
        if (canReuseCurrentScan) {
            // A scan of the same scope is reused until five minutes have passed since the last one.
            val wait = lastSportsScanAt.element +
                300_000L -
                SystemClock.elapsedRealtime()
            if (wait > 0L) {
                delay(wait)
                // Requests may arrive during the delay, so the newest one replaces the original;
                // if none is present, no scan runs.
                request = latestSportsScanRequest.value ?: return
            }
        }
        // An equal request already stored means nothing changed, so the scan is skipped.
        if (sportsScan.value?.request == request) return
        // Inputs are snapshotted once so the whole scan sees one consistent set.
        val clock = latestSportsScanClock.value
        val channels = latestSportsDisplayChannels.value
        val matchChannel = latestSportsProviderMatcher.value
        val guide = request.guide
        // Catalogues of more than 10,000 channels are scanned as large playlists.
        val largeCatalogue = latestSportsChannelCount.value > 10_000
        sportsLoading.value = true
        sportsError.value = false
        try {
            val scanDispatcher = LiveSportsWorkPolicy.guideScanDispatcher(
                latestSportsSelected.value
            )
            val refreshed = withContext(scanDispatcher) {
                sportsScanEvents(
                    guide = guide,
                    viewModel = viewModel,
                    scanNow = clock,
                    largePlaylist = largeCatalogue,
                    hiddenGroupSet = hiddenGroupSet,
                    restrictedGroupSet = restrictedGroupSet,
                    scanChannels = channels,
                    sportsProgrammeResolver = sportsProgrammeResolver,
                    selectedProviderId = selectedProviderId.value,
                    providerMatches = matchChannel
                )
            }
            // A null scan leaves the previous result in place and only raises the error flag.
            if (refreshed == null) {
                sportsError.value = true
            } else {
                val previousEvents = sportsScan.value?.events.orEmpty()
                // New events are combined with the old ones through retainedSportsEvents instead
                // of replacing them outright.
                val mergedEvents = withContext(LiveSportsWorkPolicy.dispatcher) {
                    retainedSportsEvents(previousEvents, refreshed)
                }
                val result = SportsScanResult(request, mergedEvents)
                sportsScan.value = result
                // Only a successful scan restarts the throttle window; failures leave the old
                // timestamp.
                lastSportsScanAt.element = SystemClock.elapsedRealtime()
                viewModel.setCachedSportsSchedule(result)
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being reported as a scan error.
            throw error
        } catch (error: Exception) {
            sportsError.value = true
        } finally {
            // Loading is cleared on success, failure and cancellation alike.
            sportsLoading.value = false
        }
    }
}
