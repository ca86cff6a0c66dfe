package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvGroupSummary
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.nowNextAt
import com.zenvaria.tv.data.repository.shiftGuide
import com.zenvaria.tv.ui.screens.tv.TvUiState
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Live TV screen without rendering: the state holders are the screen. Created with the app's
 * TvViewModel; [start] sets the loaders going on the main thread, [stop] ends them, and the
 * activity hands its key events to [onKeyEvent].
 */
class LiveTvScreen(
    val context: Context,
    val viewModel: TvViewModel,
    /** From this many channels on, categories list a window of the paged store, not memory. */
    private val largePlaylistChannels: Int = 20_000,
) {
    /** Main-thread scope of the screen, live between [start] and [stop]. */
    val coroutineScope = CoroutineScope(
        SupervisorJob() + Handler(Looper.getMainLooper()).let { main -> Executor { main.post(it) } }.asCoroutineDispatcher(),
    )
    private var applyObserver: ObserverHandle? = null

    val tvState: MutableState<TvUiState> = mutableStateOf(viewModel.uiState.value)
    val recents = mutableStateOf(LinkedHashSet<String>())
    val hiddenGroupSet = mutableStateOf<Set<String>>(emptySet())
    val restrictedGroupSet = mutableStateOf<Set<String>>(emptySet())
    val selectedProviderId = mutableStateOf("source:all")
    val selectedCategoryId = mutableStateOf("all")
    val mergeSourceChannels = mutableStateOf(true)
    val largePlaylist = mutableStateOf(false)

    /** Every channel; then the active provider's ([visibleEnrichedState]) and the category's. */
    val allEnrichedState = mutableStateOf(EnrichedChannels())
    val visibleEnrichedState = mutableStateOf(EnrichedChannels())
    val filteredChannelsState = mutableStateOf<List<EnrichedChannel>>(emptyList())
    val filteredChannelIndexById = mutableStateOf<Map<String, Int>>(emptyMap())
    val variantGroups = mutableStateOf<Map<String, List<EnrichedChannel>>>(emptyMap())

    val lastKnownPagedTotal = mutableIntStateOf(0)
    val lastKnownPlaylistGroupCounts = mutableStateOf<List<IptvGroupSummary>>(emptyList())
    val pagedStoreRevision = mutableLongStateOf(0L)
    val pagedMergedCopies = mutableIntStateOf(0)
    val pagedLoadedLimit = mutableIntStateOf(PAGE_SIZE)

    val searchQuery = mutableStateOf("")
    val searchResults = mutableStateOf<List<EnrichedChannel>>(emptyList())

    /** The guide of the channels in [guideWindowStart, guideWindowEnd), time fixes applied. */
    val effectiveGuideNowNext = HashMap<String, IptvNowNext>()
    val guideRevision = mutableIntStateOf(0)
    val guideWindowStart = mutableIntStateOf(0)
    val guideWindowEnd = mutableIntStateOf(GUIDE_WINDOW)
    val guideClockMillis = mutableLongStateOf(System.currentTimeMillis())

    val focusZone = mutableStateOf(LiveTvFocusZone.CHANNEL_LIST)
    val focusedChannelObject = arrayOfNulls<EnrichedChannel>(1)
    val focusedChannelId = mutableStateOf<String?>(null)
    val playingChannelId = mutableStateOf<String?>(null)
    /** The focused (else playing) channel's guide over days around the clock. */
    val currentNowNext = mutableStateOf<IptvNowNext?>(null)
    /** The preview pane: the channel and its now/next, see [focusedChannelPreview]. */
    val preview = mutableStateOf<Pair<EnrichedChannel, IptvNowNext?>?>(null)

    /** Screen state the key handlers share with the rest of the screen. */
    val isFullScreen = mutableStateOf(false)
    val fullscreenGuideOpen = mutableStateOf(false)
    val hudPokeSignal = mutableStateOf(0)
    val searchOpen = mutableStateOf(false)
    val multiviewOpen = mutableStateOf(false)
    val multiviewTiles = mutableStateOf<List<MultiviewTile>>(emptyList())
    /** The channel last tuned or scrolled to per category scope (see [categoryScope]). */
    val rememberedChannelByCategory = HashMap<String, String>()
    val lastGuideUserNavigationAt = mutableLongStateOf(0L)
    val epgPrefetchAnchorId = mutableStateOf<String?>(null)
    val focusSelectedChannelSignal = mutableIntStateOf(0)
    val epgFocus = FocusRequester()
    val programActionLookupJob = arrayOfNulls<Job>(1)
    val programActionLookupGuard = EpgVodLookupGuard()
    val programActionDialog = mutableStateOf<ProgramActionData?>(null)
    val programActionVodMatch = mutableStateOf<MediaItem?>(null)
    val programActionLookupInProgress = mutableStateOf(false)
    /** The provider and category the guide shows, as one key. */
    val categoryScope: String get() = "${selectedProviderId.value}|${selectedCategoryId.value}"
    /** Key handling, focus, taps and the screen's clean-ups (see LiveTvKeys). */
    internal val keys = LiveTvKeys(this)

    /** The player, its listeners and clean-ups, and the playback state (see LiveTvPlayback). */
    internal val playback = LiveTvPlayback(this)

    /** The sports tab: its scan, catalogue, event and preference actions (see LiveTvSports). */
    internal val sports = LiveTvSports(this)

    fun start() {
        // Compose's own apply loop is not running: send the global snapshot's writes to snapshotFlow.
        val applyPending = AtomicBoolean()
        applyObserver = Snapshot.registerGlobalWriteObserver {
            if (applyPending.compareAndSet(false, true)) {
                coroutineScope.launch {
                    applyPending.set(false)
                    Snapshot.sendApplyNotifications()
                }
            }
        }
        val repository = viewModel.iptvRepository
        val prefs = context.getSharedPreferences("live_tv", Context.MODE_PRIVATE)
        coroutineScope.launch { viewModel.uiState.collect { tvState.value = it } }
        if (tvState.value.snapshot.channels.isEmpty()) viewModel.refresh()

        // Startup state: the cheap enrichment first, then the full one.
        coroutineScope.launch {
            snapshotFlow { Triple(tvState.value.snapshot, hiddenGroupSet.value, recents.value) }.collectLatest { (snapshot, hidden, _) ->
                val favorites = snapshot.favoriteChannels.toSet()
                largePlaylist.value = snapshot.channels.size >= largePlaylistChannels
                lastKnownPagedTotal.intValue = pagedChannelTotal(viewModel)
                lastKnownPlaylistGroupCounts.value = loadPlaylistGroupCounts(viewModel)
                pagedMergedCopies.intValue = pagedMergedSourceCopyCount(repository)
                pagedStoreRevision.longValue = pagedChannelStoreRevision(viewModel)
                allEnrichedState.value = withContext(Dispatchers.Default) {
                    buildFastStartupState(snapshot.channels, favorites, recents, hidden, tvState)
                }
                if (largePlaylist.value) return@collectLatest
                allEnrichedState.value = withContext(Dispatchers.Default) {
                    val enriched = buildEnrichedChannels(snapshot.channels)
                    val index = buildLiveCategoryIndex(enriched, hidden)
                    val favCount = favorites.count { isVisibleNonAdultChannel(index, it) }
                    val recentCount = recents.value.count { isVisibleNonAdultChannel(index, it) }
                    EnrichedChannels(enriched, index, buildCategoryTree(enriched, favCount, recentCount, hidden, snapshot.groupOrder))
                }
            }
        }
        // Provider filter: the active provider's channels, their index and category tree.
        coroutineScope.launch {
            snapshotFlow { listOf(allEnrichedState.value, selectedProviderId.value, tvState.value.config, recents.value) }.collectLatest {
                val current = allEnrichedState.value
                val hidden = hiddenGroupSet.value
                val favorites = tvState.value.snapshot.favoriteChannels.toSet()
                val visible = loadVisibleChannels(current, selectedProviderId, tvState)
                val index = buildLiveCategoryIndex(visible, hidden)
                val tree = loadCategoryTree(current, visible, favorites, recents, hidden, selectedProviderId, index, tvState)
                visibleEnrichedState.value = EnrichedChannels(visible, index, tree)
            }
        }
        // The selected category's channels (from memory, or the paged store for large playlists),
        // one per variant group.
        coroutineScope.launch {
            snapshotFlow {
                listOf(visibleEnrichedState.value, selectedCategoryId.value, pagedLoadedLimit.intValue, mergeSourceChannels.value, restrictedGroupSet.value)
            }.collectLatest {
                val hidden = hiddenGroupSet.value
                val restricted = restrictedGroupSet.value
                val channels = if (largePlaylist.value) {
                    val direct = loadDirectChannels(
                        viewModel, pagedLoadedLimit.intValue, visibleEnrichedState.value.tree,
                        tvState.value.snapshot.favoriteChannels, recents, hidden, restricted, mergeSourceChannels.value,
                        selectedCategoryId, lastKnownPagedTotal, lastKnownPlaylistGroupCounts, selectedProviderId,
                    )
                    enrichFastStartupChannels(direct)
                } else {
                    val copies = if (mergeSourceChannels.value) {
                        mergedSourceCopyMemoryIds(visibleEnrichedState.value.all, hidden + restricted)
                    } else emptySet()
                    loadChannelResult(visibleEnrichedState, recents, copies, selectedCategoryId, tvState)
                }
                val groups = buildChannelGroups(channels)
                val collapsed = collapseVisibleChannels(channels, groups)
                variantGroups.value = groups
                filteredChannelIndexById.value = indexChannels(collapsed)
                filteredChannelsState.value = collapsed
            }
        }
        // The guide of the channels in the window.
        coroutineScope.launch {
            snapshotFlow {
                listOf(filteredChannelsState.value, guideWindowStart.intValue, guideWindowEnd.intValue, guideClockMillis.longValue, pagedStoreRevision.longValue)
            }.collectLatest {
                val channels = filteredChannelsState.value
                val ids = channels.subList(
                    guideWindowStart.intValue.coerceIn(0, channels.size),
                    guideWindowEnd.intValue.coerceIn(guideWindowStart.intValue.coerceIn(0, channels.size), channels.size),
                ).map { it.id }.toSet()
                val clock = guideClockMillis.longValue
                val guide = indexGuideWindow(viewModel, ids, clock - 3 * HOUR_MS, clock + 12 * HOUR_MS)
                val fixes = repository.guideFixes()
                effectiveGuideNowNext.clear()
                guide.forEach { (id, nowNext) -> effectiveGuideNowNext[id] = nowNext.shiftGuide(fixes.offsetMsFor(id)) }
                guideRevision.intValue++
            }
        }
        // The focused (else playing) channel's own guide, and the preview pane.
        coroutineScope.launch {
            snapshotFlow { Pair(focusedChannelId.value ?: playingChannelId.value, pagedStoreRevision.longValue) }.collectLatest { (id, _) ->
                currentNowNext.value = id?.let { loadGuide(viewModel, it, guideClockMillis.longValue, repository.guideFixes()) }
            }
        }
        coroutineScope.launch {
            snapshotFlow {
                listOf(
                    focusedChannelId.value, playingChannelId.value, focusZone.value, guideRevision.intValue, currentNowNext.value,
                    filteredChannelsState.value, visibleEnrichedState.value, guideClockMillis.longValue,
                )
            }.collect {
                preview.value = FocusedChannelPreviewReference(
                    focusedChannelObject, visibleEnrichedState, filteredChannelIndexById.value, filteredChannelsState.value,
                    currentNowNext.value, effectiveGuideNowNext, focusZone, focusedChannelId, playingChannelId, guideClockMillis,
                ).invoke()
            }
        }
        coroutineScope.launch {
            snapshotFlow { searchQuery.value.trim() }.collectLatest { query ->
                searchResults.value = if (query.isEmpty()) emptyList() else withContext(Dispatchers.Default) {
                    viewModel.searchEnrichedChannels(hiddenGroupSet.value, restrictedGroupSet.value, query)
                }
            }
        }
        coroutineScope.launch {
            while (true) {
                delay(30_000)
                guideClockMillis.longValue = System.currentTimeMillis()
            }
        }
        // The channel played last time is focused again; the one playing is saved.
        coroutineScope.launch {
            prefs.getString("last_channel", null)?.let { saved ->
                snapshotFlow { pagedStoreRevision.longValue }.collectLatest { revision ->
                    if (revision > 0L && focusedChannelId.value == null) {
                        loadSavedChannel(viewModel, saved)?.let { focus(enrich(it, 0)) }
                    }
                }
            }
        }
        coroutineScope.launch {
            snapshotFlow { playingChannelId.value }.collect { id ->
                if (id != null) prefs.edit().putString("last_channel", id).apply()
                if (id != null) recents.value = LinkedHashSet(listOf(id) + recents.value)
            }
        }

        keys.start()
        playback.start()
        sports.start()
    }

    /** Focuses a channel by id: from the provider's channels, else from the paged store. */
    fun focusChannel(id: String) {
        coroutineScope.launch {
            val channel = visibleEnrichedState.value.index.byId[id] ?: hydrateChannel(viewModel, id)?.let { enrich(it, 0) }
            if (channel != null) focus(channel)
        }
    }

    private fun focus(channel: EnrichedChannel) {
        focusedChannelObject[0] = channel
        focusedChannelId.value = channel.id
    }

    /** The activity's key events; true when one of the screen's handlers consumed it. */
    fun onKeyEvent(event: KeyEvent): Boolean {
        if (keys.onKeyEvent(event)) return true
        return false
    }

    fun stop() {
        keys.stop()
        playback.stop()
        sports.stop()
        applyObserver?.dispose()
        coroutineScope.cancel()
    }

    companion object {
        const val PAGE_SIZE = 200
        const val GUIDE_WINDOW = 40
        private const val HOUR_MS = 3_600_000L
    }
}

/**
 * The preview pane's channel and its now/next at the guide clock. While the channel list or the
 * guide has the focus it is the focused channel (the held object, else found by id), elsewhere
 * the playing one; each falls back to the other. The guide comes from the window's guide, else
 * [currentNowNext] when that is the focused (else playing) channel's.
 */
internal fun focusedChannelPreview(
    focusedChannelObject: Array<EnrichedChannel?>,
    visibleEnrichedState: MutableState<EnrichedChannels>,
    filteredChannelIndexById: Map<String, Int>,
    filteredChannels: List<EnrichedChannel>,
    currentNowNext: IptvNowNext?,
    effectiveGuideNowNext: HashMap<String, IptvNowNext>,
    focusZoneState: MutableState<LiveTvFocusZone>,
    focusedChannelIdState: MutableState<String?>,
    playingChannelIdState: MutableState<String?>,
    guideClockMillisState: State<Long>,
): Pair<EnrichedChannel, IptvNowNext?>? {
    fun find(id: String?): EnrichedChannel? = id?.let {
        filteredChannelIndexById[it]?.let(filteredChannels::getOrNull) ?: visibleEnrichedState.value.index.byId[it]
    }
    val focusedId = focusedChannelIdState.value
    val focused = focusedChannelObject[0]?.takeIf { it.id == focusedId } ?: find(focusedId)
    val playing = find(playingChannelIdState.value)
    val browsing = focusZoneState.value == LiveTvFocusZone.CHANNEL_LIST || focusZoneState.value == LiveTvFocusZone.EPG
    val channel = (if (browsing) focused ?: playing else playing ?: focused) ?: return null
    val guide = effectiveGuideNowNext[channel.id]
        ?: currentNowNext.takeIf { channel.id == (focusedId ?: playingChannelIdState.value) }
    val programs = guide?.let { (listOfNotNull(it.now, it.next, it.later) + it.upcoming).distinct().sortedBy { p -> p.startUtcMillis } }
    return channel to programs?.let { nowNextAt(it, guideClockMillisState.value) }
}
