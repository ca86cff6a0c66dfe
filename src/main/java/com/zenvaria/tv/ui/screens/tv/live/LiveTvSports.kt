/*
 * Holds the sports tab's state as Compose states, which start() fills through coroutines on the
 * screen's scope. Each input is a snapshotFlow, and collectLatest cancels work in flight when a
 * newer value arrives. The data flows as a chain: a scan request feeds the scan, which runs only
 * while the tab is selected. Separately, the guide day's artwork yields the broadcaster channels.
 * The scan, the artwork and those channels make the catalogue, and add-on events are refreshed on
 * each scan. The catalogue and add-on events are then merged into events. start also routes player
 * errors to onChannelFailed, and stop releases what start registered.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsGameDetails
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.repository.SportsAddonStream
import java.io.IOException
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The Live TV screen's sports tab, wired as the screen wires it. While the tab is selected the
 * guide scan runs and publishes its result; the sports networks' channels, the day's fixtures and
 * their broadcaster channels, the catalogue and its add-on sources follow it. The panel's event and
 * preference actions are the functions below, and a failing event channel fails over to the next.
 */
internal class LiveTvSports(private val screen: LiveTvScreen) {
    private val viewModel = screen.viewModel
    /**
     * These are getters, so every read goes through the screen's current keys and playback.
     */
    private val selected get() = screen.keys.sportsSelected
    private val playback get() = screen.playback

    /**
     * Written by the first collector in start and read by collectSportsScan.
     */
    val scanRequest = mutableStateOf<SportsScanRequest?>(null)
    /**
     * Published by collectSportsScan. Each new non-null value triggers an add-on refresh.
     */
    val scan = mutableStateOf<SportsScanResult?>(null)
    val loading = mutableStateOf(false)
    val error = mutableStateOf(false)
    /**
     * Shared by playEvent, playAddonStream and onChannelFailed. The play functions replace it, and
     * a failure advances it.
     */
    val failover = mutableStateOf<SportsFailover?>(null)
    /** The sports networks' channels by network id; [stages] tells how the search went. */
    val networkChannels = mutableStateOf<Map<String, List<IptvChannel>>>(emptyMap())
    /**
     * Passed into findSportsChannels on each network search.
     */
    val stages = StageRecorder()
    /**
     * The fixtures of the guide clock's UTC day. These are kept when a load fails.
     */
    val artwork = mutableStateOf<List<SportsEventArtwork>>(emptyList())
    val fixtureChannels = mutableStateOf<List<IptvChannel>>(emptyList())
    val catalogue = mutableStateOf<List<SportsGuideEvent>>(emptyList())
    val addonEvents = mutableStateOf<List<SportsAddonEvent>>(emptyList())
    /** The catalogue with its add-on sources: the events the panel lists. */
    val events = mutableStateOf<List<SportsGuideEvent>>(emptyList())

    /** For the panel: an add-on event's streams and a game's details (bound references). */
    val resolveAddonStreams: suspend (SportsAddonEvent) -> List<SportsAddonStream> =
        SportsAddonResolveReference(viewModel.sportsAddonRepository)
    val loadGameDetails: suspend (String) -> SportsGameDetails = LoadSportsGameDetailsAdapter(viewModel)

    /**
     * One instance is reused across every collectSportsScan restart.
     */
    private val resolver = SportsProgrammeResolver()
    /**
     * Each derivedStateOf recomputes only when a state it reads changes. Readers inside the scan
     * therefore see current values without restarting it.
     */
    private val displayChannels = derivedStateOf { screen.visibleEnrichedState.value.all }
    private val providerMatches = derivedStateOf { providerMatcher(screen.selectedProviderId.value, screen.tvState.value.config) }
    private val channelCount = derivedStateOf { screen.tvState.value.snapshot.channels.size }
    /**
     * Filled by start and emptied by stop.
     */
    private val cleanups = ArrayList<DisposableEffectResult>()

    fun start() {
        val scope = screen.coroutineScope
        // The scan's request: the guide window's programmes and the catalogue scope, once the store is loaded.
        scope.launch {
            snapshotFlow {
                listOf(screen.selectedProviderId.value, screen.hiddenGroupSet.value, screen.restrictedGroupSet.value,
                    screen.pagedStoreRevision.longValue, screen.guideRevision.intValue)
            }.collect {
                // The revision is read again here rather than taken from the emitted list. A
                // revision of 0 publishes no request.
                val revision = screen.pagedStoreRevision.longValue
                // guideRevision triggers an emission but is not part of the key. A guide change
                // therefore re-publishes the same catalogue key with fresh now/next data.
                if (revision > 0L) {
                    val excluded = screen.hiddenGroupSet.value + screen.restrictedGroupSet.value
                    val key = SportsCatalogueKey(screen.selectedProviderId.value, excluded, revision)
                    // HashMap(...) copies the map, so later changes to the screen's now/next map
                    // do not reach a request that was already published.
                    scanRequest.value = SportsScanRequest(false, false, key, HashMap(screen.effectiveGuideNowNext))
                }
            }
        }
        scope.launch {
            snapshotFlow {
                listOf(selected.value, screen.tvState.value.snapshot.loadedAt, screen.hiddenGroupSet.value, screen.restrictedGroupSet.value)
            }.collectLatest {
                if (selected.value) {
                    collectSportsScan(
                        screen.tvState, scanRequest, selected, scan, viewModel, screen.guideClockMillis, displayChannels,
                        providerMatches, channelCount, loading, error, screen.hiddenGroupSet.value,
                        screen.restrictedGroupSet.value, resolver, screen.selectedProviderId,
                    )
                }
            }
        }
        scope.launch {
            snapshotFlow {
                listOf(screen.pagedStoreRevision.longValue, screen.selectedProviderId.value, screen.hiddenGroupSet.value, screen.restrictedGroupSet.value)
            }.collectLatest {
                // Each restart first passes awaitSportsWorkSlot with the tab flag. A newer
                // emission cancels both the wait and the search.
                awaitSportsWorkSlot(selected)
                val excluded = screen.hiddenGroupSet.value + screen.restrictedGroupSet.value
                // Hidden and restricted groups are merged into one exclusion set for the search.
                networkChannels.value = findSportsChannels(providerMatches.value, stages, viewModel, excluded)
            }
        }
        // The fixtures of the guide clock's day (UTC); the tab keeps what it has while the source is away.
        scope.launch {
            // LocalDate.toString gives the ISO day. snapshotFlow emits only when that string
            // changes, so artwork loads once per UTC day, plus again after a restart.
            snapshotFlow { Instant.ofEpochMilli(screen.guideClockMillis.longValue).atZone(ZoneOffset.UTC).toLocalDate().toString() }
                .collectLatest { day ->
                    awaitSportsWorkSlot(selected)
                    val loaded = try {
                        SportsEventArtworkDayReference(viewModel).invoke(day)
                    } catch (e: IOException) {
                        // On an IOException the previous artwork stays as it was.
                        return@collectLatest
                    }
                    // reuseArtwork is given the previous list as well as the loaded one.
                    artwork.value = reuseArtwork(loaded, artwork.value)
                }
        }
        scope.launch {
            // The emitted artwork is ignored because broadcasterKeys reads the state object
            // itself. The pair only decides when this reruns.
            snapshotFlow { artwork.value to screen.allEnrichedState.value }.collectLatest { (_, channels) ->
                val keys = broadcasterKeys(artwork)
                // The previous fixtureChannels value is passed into matchingChannels.
                fixtureChannels.value = matchingChannels(SportsBroadcasterIndex(channels.all), keys, viewModel, fixtureChannels.value)
            }
        }
        scope.launch {
            snapshotFlow { listOf(scan.value, artwork.value, fixtureChannels.value, screen.guideClockMillis.longValue) }.collectLatest {
                awaitSportsWorkSlot(selected)
                // The previous catalogue is passed in along with the scan's events, the artwork,
                // the fixture channels and the clock.
                catalogue.value = sportsCatalogue(
                    scan.value?.events.orEmpty(), artwork.value, fixtureChannels.value, catalogue.value, screen.guideClockMillis,
                )
            }
        }
        // The add-on events: the stored copy first; each published scan refreshes them over it.
        scope.launch {
            val repository = viewModel.sportsAddonRepository
            // This seeds the add-on list from storage before any scan is published.
            addonEvents.value = reuseAddonEvents(repository.storedEvents(), addonEvents.value)
            // filterNotNull holds the refresh until the first scan exists. After that, each
            // distinct scan triggers one refresh.
            snapshotFlow { scan.value }.filterNotNull().collectLatest {
                val fresh = try {
                    repository.events()
                } catch (e: IOException) {
                    // A failed fetch hands an empty list to refreshAddonEvents, together with the
                    // loading flag and the stored copy.
                    emptyList()
                }
                refreshAddonEvents(fresh, loading.value, repository.storedEvents(), addonEvents)
                // Whatever refreshAddonEvents left in addonEvents is written back to storage.
                repository.storeEvents(addonEvents.value)
            }
        }
        scope.launch {
            snapshotFlow { listOf(catalogue.value, addonEvents.value, artwork.value, screen.guideClockMillis.longValue) }.collectLatest {
                // The previous events list is passed in with the catalogue, add-on events and
                // artwork.
                events.value = decoratedEvents(catalogue.value, addonEvents.value, artwork.value, events.value, screen.guideClockMillis)
            }
        }
        val failures = object : Player.Listener {
            // Every playback error goes to onChannelFailed, which ignores it unless a failover is
            // armed.
            override fun onPlayerError(error: PlaybackException) = onChannelFailed()
        }
        // The listener is added here and removed through the cleanup below, so start and stop must
        // pair.
        playback.exoPlayer.addListener(failures)
        cleanups += SportsWatchingEventDisposable(viewModel)
        cleanups += object : DisposableEffectResult {
            override fun dispose() = playback.exoPlayer.removeListener(failures)
        }
    }

    fun stop() {
        // Cleanups run in the order they were added. Clearing the list afterwards makes a second
        // stop do nothing.
        cleanups.forEach { it.dispose() }
        cleanups.clear()
    }

    /** Plays an event's [channel] in fullscreen, failing over through [channels]. */
    fun playEvent(event: SportsGuideEvent, channel: IptvChannel, channels: List<IptvChannel>) {
        // A fresh LiveTvPlaySportsChannel is built on each call from the screen's current states,
        // then invoked once.
        LiveTvPlaySportsChannel(
            screen.coroutineScope, viewModel, failover, screen.rememberedChannelByCategory, screen.categoryScope,
            screen.programActionLookupJob, screen.programActionLookupGuard, screen.programActionDialog,
            screen.programActionVodMatch, screen.programActionLookupInProgress, screen.lastGuideUserNavigationAt,
            screen.playingChannelId, screen.focusedChannelId, screen.epgPrefetchAnchorId, playback.playingCatchupProgram,
            playback.catchupPlaybackOffsetMs, screen.fullscreenGuideOpen, screen.isFullScreen, screen.hudPokeSignal,
        ).invoke(event, channel, channels)
    }

    /** Plays an add-on [event]'s [stream] (one [resolveAddonStreams] gave) in fullscreen. */
    fun playAddonStream(event: SportsAddonEvent, stream: SportsAddonStream) {
        // This path shares failover with playEvent and is handed the installed add-ons and the
        // playing channel.
        LiveTvPlayAddonSource(
            screen.keys.sportsAddonInstallations.value, screen.context, playback.playingChannel, viewModel,
            screen.rememberedChannelByCategory, screen.categoryScope, failover, screen.programActionLookupJob,
            screen.programActionLookupGuard, screen.programActionDialog, screen.programActionVodMatch,
            screen.programActionLookupInProgress, screen.lastGuideUserNavigationAt, screen.playingChannelId,
            screen.focusedChannelId, screen.epgPrefetchAnchorId, playback.playingCatchupProgram,
            playback.catchupPlaybackOffsetMs, screen.fullscreenGuideOpen, screen.isFullScreen, screen.hudPokeSignal,
        ).invoke(event, stream)
    }

    /**
     * Each action runs in the screen's scope and returns its Job.
     */
    fun changeScoreAlerts(enabled: Boolean): Job = screen.coroutineScope.launch { setScoreAlerts(viewModel, enabled) }

    fun toggleFollow(follow: SportsFollow): Job = screen.coroutineScope.launch { toggleSportsFollow(viewModel, follow) }

    fun setEventReminder(event: SportsGuideEvent, enabled: Boolean): Job =
        screen.coroutineScope.launch { updateSportsReminders(viewModel, event, enabled) }

    /** A programme's reminder button: [reminded] is its state as shown, so each press toggles it. */
    fun toggleProgrammeReminder(reminder: SportsReminder, reminded: Boolean): Job =
        screen.coroutineScope.launch { viewModel.updateSportsReminder(reminder, reminded) }

    /** The playing channel of the event failed: the failover moves on and, after a pause, plays the next. */
    fun onChannelFailed() {
        // With no playing channel there is nothing to fail over.
        val failedId = screen.playingChannelId.value ?: return
        // Handling stops here when no failover is armed or afterFailure gives null.
        val (updated, next) = failover.value?.afterFailure(failedId) ?: return
        // The advanced failover is stored before the retry starts. An error during the retry's
        // pause therefore works from the updated list.
        failover.value = updated
        screen.coroutineScope.launch {
            // The guide windowing flag and the filtered list are taken at the time of the failure
            // and passed to the retry.
            retryFailedSportsChannel(
                updated, failedId, next, failover, screen.playingChannelId, screen.isFullScreen, viewModel,
                screen.rememberedChannelByCategory, screen.categoryScope, screen.programActionLookupJob,
                screen.programActionLookupGuard, screen.programActionDialog, screen.programActionVodMatch,
                screen.programActionLookupInProgress, screen.lastGuideUserNavigationAt, screen.focusedChannelId,
                screen.epgPrefetchAnchorId, playback.playingCatchupProgram, playback.catchupPlaybackOffsetMs,
                screen.fullscreenGuideOpen, screen.hudPokeSignal, screen.visibleEnrichedState, screen.variantGroups.value,
                screen.filteredChannelIndexById.value, screen.filteredChannelsState.value.size > LiveTvScreen.GUIDE_WINDOW,
                screen.filteredChannelsState.value, screen.guideWindowStart, screen.guideWindowEnd, screen.focusZone,
                screen.focusSelectedChannelSignal, screen.epgFocus,
            )
        }
    }
}
