/*
 * Wires the Live TV screen's remote keys, focus, taps and clean-ups to the screen's shared state.
 * start() attaches focus listeners and launches snapshotFlow collectors on the screen's coroutine
 * scope: they record the previous channel, commit typed channel numbers, time the HUD, restore
 * focus and apply fullscreen window changes. It also collects disposables that stop() later
 * disposes in order. onKeyEvent passes each key first to the guide handler, then to the HUD poke,
 * then to the fullscreen handler and last to moveGuideFocus. The handlers are rebuilt for every
 * event from the values read at that moment, and the mutable state fields here are what they and
 * the collectors read and write.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Choreographer
import android.view.View
import android.view.WindowManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.recording.LiveRecordings
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import com.zenvaria.tv.util.DeviceType
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The Live TV screen's remote keys, focus, taps and clean-ups, wired as the screen wires them. A key
 * event goes to the guide handler (the screen's preview handler) first, then to the HUD poke and the
 * fullscreen handler, then to the guide list's own focus moves. The handlers are built for each
 * event from the state of that moment, as each composition builds them.
 */
internal class LiveTvKeys(private val screen: LiveTvScreen) {
    /**
     * The activity is null when the screen's context is not an Activity; the fullscreen window
     * changes, the lifecycle observer and the finish callback are then skipped.
     */
    private val context = screen.context
    private val activity = context as? Activity
    /**
     * A getter, so each read goes to the screen's current playback object rather than one captured
     * at construction.
     */
    private val playback get() = screen.playback
    val deviceType = DeviceType.of(context)
    /**
     * Every device type other than TV counts as touch here, and that flag goes to the focus,
     * fullscreen and visible-range helpers.
     */
    private val isTouchDevice = deviceType != DeviceType.TV

    val selectKeyGuard = GuideSelectKeyGuard()
    val channelMenu = mutableStateOf<ChannelMenuState?>(null)
    val topBarFocusIndex = mutableIntStateOf(0)
    val lastChannelDigitAt = mutableStateOf(0L)
    /**
     * Digits typed so far; start() commits them once CHANNEL_DIGIT_TIMEOUT_MS passes with no
     * change, and an empty buffer starts no timer.
     */
    val channelNumberBuffer = mutableStateOf("")
    val lastZapAtMs = mutableLongStateOf(0L)
    val channelZapOrder = mutableStateOf(ChannelZapOrder.GUIDE)
    val liveRetuneOnSelect = mutableStateOf(false)
    /**
     * Set only by the collector in start(), to the id that was playing before the latest channel
     * change.
     */
    val previousChannelId = mutableStateOf<String?>(null)
    val quickZapOpen = mutableStateOf(false)
    val hudVisible = mutableStateOf(false)
    val hudEngaged = mutableStateOf(false)
    /**
     * A counter read only for its changes: each new value hides the HUD, so bumping it from 0 to 1
     * hides it, whatever it showed.
     */
    val hudHideSignal = mutableStateOf(0)
    val subtitlePickerOpen = mutableStateOf(false)
    val audioPickerOpen = mutableStateOf(false)
    val returnToCallerOnFullscreenExit = mutableStateOf(false)
    /**
     * A channel id to reveal in the guide after fullscreen ends; the collector in start() clears
     * it, then reveals that channel.
     */
    val pendingFocusAfterFullscreenExit = mutableStateOf<String?>(null)
    /**
     * Set when fullscreen closes an open multiview, so resetMultiviewReturn can reopen it later.
     */
    val multiviewReturnPending = mutableStateOf(false)
    val categoryDrawerOpen = mutableStateOf(false)
    val focusCategoryAfterDrawerOpen = mutableStateOf(false)
    val sportsSelected = mutableStateOf(false)
    val sportsFocusSignal = mutableIntStateOf(0)
    val sportsAddonInstallations = mutableStateOf<List<Addon>>(emptyList())
    val currentProfile = mutableStateOf<Profile?>(null)
    val profilePickerOpen = mutableStateOf(false)
    val showMissingProfilePinDialog = mutableStateOf(false)
    val lockedGroupPinError = mutableStateOf<String?>(null)
    val pendingLockedGroupAction = mutableStateOf<LockedGroupPinAction?>(null)
    val notificationsAllowed = mutableStateOf<Boolean?>(null)
    /** The section the top bar opened; the host navigates to it. */
    val openedSection = mutableStateOf<SidebarItem?>(null)
    /** Told to the host: a sub-screen (fullscreen) covers its navigation. */
    val subScreenOpen = mutableStateOf(false)
    /**
     * Holds the callback rather than calling subScreenOpen directly; callers read .value at call
     * time, so a host that swaps the callback is told from then on.
     */
    val onSubScreenChanged = mutableStateOf<(Boolean) -> Unit>({ subScreenOpen.value = it })

    val topBarFocus = FocusRequester()
    val sidebarFocus = FocusRequester()
    val providerFocus = FocusRequester()
    val emptyStateButtonFocus = FocusRequester()
    val fullscreenFocus = FocusRequester()
    /**
     * These flags are set by the FocusStateListener attached to the matching requester in start().
     */
    val channelListFocused = mutableStateOf(false)
    val channelListPlaced = mutableStateOf(false)
    val topBarFocused = mutableStateOf(false)
    val categoryListFocused = mutableStateOf(false)
    val providerSwitcherFocused = mutableStateOf(false)
    val emptyStateFocused = mutableStateOf(false)
    val fullscreenFocused = mutableStateOf(false)

    /** The channel menu overlay: a tap on its scrim closes it, a tap on its panel stays there. */
    val channelMenuScrim = PointerInputScope()
    val channelMenuPanel = PointerInputScope()

    /**
     * The result callback stores the answer in notificationsAllowed, which stays null until an
     * answer has come.
     */
    val notificationPermission = ManagedActivityResultLauncher<String, Boolean>(
        { permission -> context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED },
        { granted -> notificationsAllowed.value = granted },
    )

    /** For the sports panel's rows and the category list (bound references). */
    val addToMultiview get() = AddToMultiviewReference(MULTIVIEW_CAPACITY, context, screen.multiviewTiles, screen.multiviewOpen)
    /**
     * A getter, so each read builds a new reference with the recordings state and launcher of that
     * moment.
     */
    val toggleRecording get() = ToggleRecordingReference(context, LiveRecordings.state, notificationPermission)
    /**
     * Rebuilt on each read from the profile current at that time, so a later profile change is
     * seen.
     */
    val requestCategoryLockToggle
        get() = RequestCategoryLockToggle(currentProfile.value, showMissingProfilePinDialog, lockedGroupPinError, pendingLockedGroupAction)

    /**
     * One-slot arrays, so the current job can be swapped here while the same array is shared with
     * FocusAndScrollCommitJobsDisposable and OnGuideVisibleRangeReference.
     */
    private val focusCommitJob = arrayOfNulls<Job>(1)
    private val mobileScrollCommitJob = arrayOfNulls<Job>(1)
    /**
     * Index of the top guide row as moveChannelFocus tracks it; kept between calls so the shown
     * window only slides when the focus leaves it.
     */
    private var guideFirstVisible = 0
    /**
     * The undo step for the current fullscreen window changes; NoOpDisposable when none are in
     * effect.
     */
    private var fullscreenEffect: DisposableEffectResult = NoOpDisposable()
    private val cleanups = ArrayList<DisposableEffectResult>()

    /**
     * Must run before key events are handled, as it attaches the focus listeners and starts the
     * collectors the handlers rely on.
     */
    fun start() {
        val scope = screen.coroutineScope
        screen.epgFocus.attach(FocusStateListener(channelListFocused))
        topBarFocus.attach(FocusStateListener(topBarFocused))
        sidebarFocus.attach(FocusStateListener(categoryListFocused))
        providerFocus.attach(FocusStateListener(providerSwitcherFocused))
        emptyStateButtonFocus.attach(FocusStateListener(emptyStateFocused))
        fullscreenFocus.attach(FocusStateListener(fullscreenFocused))
        // These hooks belong to shared objects and are overwritten here, so the most recently
        // started screen receives news and music navigation.
        NewsNavigation.navigate = { openedSection.value = SidebarItem.NEWS }
        MusicNavigation.navigate = { openedSection.value = SidebarItem.MUSIC }

        scope.launch {
            // The last id seen: a change from a non-null id records it, so null to "a" records
            // nothing and "a" to "b" makes "b"'s previous channel "a".
            var last: String? = null
            snapshotFlow { screen.playingChannelId.value }.collect { id ->
                if (last != null && last != id) previousChannelId.value = last
                last = id
            }
        }
        // A typed channel number is taken once the digits pause.
        scope.launch {
            // collectLatest cancels a pending wait when the buffer changes, so "1" followed by
            // "12" within the timeout commits only "12".
            snapshotFlow { channelNumberBuffer.value }.collectLatest { typed ->
                if (typed.isEmpty()) return@collectLatest
                delay(CHANNEL_DIGIT_TIMEOUT_MS)
                // Values read now, such as the index map, the window flag and the list, are fixed
                // for this commit, while the state holders let it write back.
                commitChannelNumber(
                    screen.visibleEnrichedState, channelNumberBuffer, screen.rememberedChannelByCategory, screen.categoryScope,
                    screen.lastGuideUserNavigationAt, screen.playingChannelId, screen.focusedChannelId, screen.epgPrefetchAnchorId,
                    playback.playingCatchupProgram, playback.catchupPlaybackOffsetMs, screen.fullscreenGuideOpen,
                    screen.filteredChannelIndexById.value, shouldWindowGuide(), screen.filteredChannelsState.value,
                    screen.guideWindowStart, screen.guideWindowEnd, screen.focusZone, screen.focusSelectedChannelSignal, screen.epgFocus,
                )
            }
        }
        // Each poke shows the fullscreen HUD for a while; an engaged HUD stays until hidden.
        scope.launch {
            // collectLatest restarts the timeout on every poke; outside fullscreen a poke shows
            // nothing, and the collector also runs once for the initial value.
            snapshotFlow { screen.hudPokeSignal.value }.collectLatest {
                if (!screen.isFullScreen.value) return@collectLatest
                hudVisible.value = true
                delay(HUD_TIMEOUT_MS)
                if (!hudEngaged.value) hudVisible.value = false
            }
        }
        // Runs once on the initial value too, which leaves the HUD hidden at start.
        scope.launch { snapshotFlow { hudHideSignal.value }.collect { hudVisible.value = false } }
        // Each change of focus zone gives focusTopBarIfSelected a chance to move focus to the top
        // bar.
        scope.launch { snapshotFlow { screen.focusZone.value }.collect { focusTopBarIfSelected(topBarFocus, screen.focusZone) } }
        // ChoreographerFrameClock joins the coroutine context, so any frame wait inside
        // focusWhenReady is paced by the main thread's Choreographer.
        scope.launch(ChoreographerFrameClock) {
            snapshotFlow {
                // First: the guide list is showing (not fullscreen, channel-list zone); second: it
                // has rows. A change in either cancels a pending focus attempt and starts a new
                // one.
                Pair(!screen.isFullScreen.value && screen.focusZone.value == LiveTvFocusZone.CHANNEL_LIST, screen.filteredChannelsState.value.isNotEmpty())
            }.collectLatest { (visible, placed) ->
                channelListPlaced.value = placed
                focusWhenReady(visible, isTouchDevice, channelListPlaced, channelListFocused, screen.epgFocus)
            }
        }
        // Any change among these six flags cancels the running restoreFullscreenFocus and starts
        // it again with the new state.
        scope.launch {
            snapshotFlow {
                listOf(screen.isFullScreen.value, screen.fullscreenGuideOpen.value, quickZapOpen.value, subtitlePickerOpen.value, audioPickerOpen.value, hudEngaged.value)
            }.collectLatest {
                restoreFullscreenFocus(
                    isTouchDevice, screen.isFullScreen, screen.fullscreenGuideOpen, quickZapOpen, subtitlePickerOpen,
                    audioPickerOpen, hudEngaged, fullscreenFocus,
                )
            }
        }
        // snapshotFlow emits the current value first, so onFullscreenChanged(false) runs at start,
        // clearing the HUD state and telling the host no sub-screen is open.
        scope.launch { snapshotFlow { screen.isFullScreen.value }.collect(::onFullscreenChanged) }
        scope.launch {
            // Cleared before the reveal so that setting the same id again later is a change that
            // snapshotFlow emits; the null emission returns early.
            snapshotFlow { pendingFocusAfterFullscreenExit.value }.collect { id ->
                if (id == null) return@collect
                pendingFocusAfterFullscreenExit.value = null
                revealGuideChannel(
                    screen.filteredChannelIndexById.value, shouldWindowGuide(), screen.filteredChannelsState.value, screen.guideWindowStart,
                    screen.guideWindowEnd, screen.focusZone, screen.focusSelectedChannelSignal, screen.epgFocus, id,
                )
            }
        }
        // Told to, the list focuses the selected row: OK then acts on it.
        scope.launch {
            // Each bump resolves focusedChannelId against the current filtered list; the slot gets
            // null when nothing is focused or the id is not in the list.
            snapshotFlow { screen.focusSelectedChannelSignal.intValue }.collect {
                screen.focusedChannelObject[0] = screen.focusedChannelId.value
                    ?.let { id -> screen.filteredChannelIndexById.value[id]?.let(screen.filteredChannelsState.value::getOrNull) }
            }
        }
        // A tap on the channel menu's scrim clears channelMenu, which closes the menu.
        scope.launch { with(TapDismissHandler { channelMenu.value = null }) { channelMenuScrim.invoke() } }
        scope.launch { with(TapEmptyHandler) { channelMenuPanel.invoke() } }

        // stop() disposes these in the order they are added here.
        cleanups += CurrentOnSubScreenChangedDisposable(onSubScreenChanged)
        cleanups += FocusAndScrollCommitJobsDisposable(focusCommitJob, mobileScrollCommitJob)
        // The lambda reads onSubScreenChanged.value when called, not now, so a swapped callback is
        // the one used.
        cleanups += ProgramActionLookupDisposable(screen.programActionLookupJob, screen.programActionLookupGuard) { onSubScreenChanged.value(it) }
        activity?.let { host ->
            // Playback stops while the activity is not visible and resumes when it is again.
            val owner = ActivityLifecycleOwner(host)
            // ON_STOP marks playback as background and stops the player; ON_START acts only after
            // such a stop, then bumps liveRetuneSignal, the counter retune() bumps, so the first
            // start does not retune twice.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_STOP) {
                    playback.playbackForeground.value = false
                    playback.exoPlayer.stop()
                } else if (event == Lifecycle.Event.ON_START && !playback.playbackForeground.value) {
                    playback.playbackForeground.value = true
                    playback.liveRetuneSignal.intValue++
                }
            }
            owner.lifecycle.addObserver(observer)
            // The disposable is kept with the other cleanups so stop() handles the observer too.
            cleanups += LifecycleObserverDisposable(owner, observer)
        }
    }

    /**
     * The fullscreen effect is replaced by NoOpDisposable after disposing, and the list is
     * cleared, so a second stop() disposes nothing again.
     */
    fun stop() {
        fullscreenEffect.dispose()
        fullscreenEffect = NoOpDisposable()
        cleanups.forEach { it.dispose() }
        cleanups.clear()
    }

    /** The activity's key event, through the screen's handlers in their order; true when consumed. */
    fun onKeyEvent(nativeEvent: android.view.KeyEvent): Boolean {
        val event = KeyEvent(nativeEvent)
        // A key the guide handler consumes goes no further: the HUD is not poked and fullscreen
        // never sees it.
        if (guideKeyHandler().invoke(event)) return true
        // Every key the guide handler leaves pokes the HUD; its result is ignored, so the event
        // still goes on.
        HudKeyPokeListener(hudVisible, screen.hudPokeSignal).invoke(event)
        // A digit is the guide handler's alone: one press is one digit, in fullscreen too.
        if (digitForTvKeyCode(nativeEvent.keyCode) == null && fullscreenKeyHandler().invoke(event)) return true
        return moveGuideFocus(event)
    }

    /**
     * Windowing starts only above LiveTvScreen.GUIDE_WINDOW rows; a list exactly that long is not
     * windowed.
     */
    private fun shouldWindowGuide() = screen.filteredChannelsState.value.size > LiveTvScreen.GUIDE_WINDOW

    private fun hasProfile() = currentProfile.value != null

    /** The category's channel count: its count in the tree for a paged playlist, else the list's size. */
    private fun selectedCategoryTotalCount(): Int {
        val loaded = screen.filteredChannelsState.value.size
        if (!screen.largePlaylist.value) return loaded
        val tree = screen.visibleEnrichedState.value.tree
        // Searches the top, global and hidden categories for the selected id; a paged category
        // counted at 5000 with 200 rows loaded gives 5000, and a category not found gives the
        // loaded size.
        return (tree.top + tree.global.categories + tree.hidden.categories)
            .firstOrNull { it.id == screen.selectedCategoryId.value }?.count ?: loaded
    }

    /**
     * The programme offset the playing catch-up URL opens at: prepareStream sets the playback offset
     * to that anchor plus the start offset it was given, and records the start offset.
     */
    private fun catchupUrlAnchorOffsetMs() =
        playback.catchupPlaybackOffsetMs.longValue - playback.lastPreparedCatchupOffsetMs.longValue

    /**
     * The signal's value carries no meaning; only the change is read.
     */
    private fun retune() {
        playback.liveRetuneSignal.intValue++
    }

    /**
     * Built anew for each key event: values read with .value here are fixed for it, while holders
     * are passed so it can write back. The sidebar count drops by one without a profile, so N
     * entries give N-1.
     */
    private fun guideKeyHandler() = LiveTvKeyHandler(
        selectKeyGuard, channelMenuActions(), { playback.liveAccountBusy.value = null },
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL,
        {
            // Retry: let go of the open connections and take the account's slot again.
            playback.liveAccountBusy.value = null
            // Captured so the predicate given to reopen compares with the channel that was playing
            // when Retry was pressed; retune is given for both later callbacks.
            val id = screen.playingChannelId.value
            playback.liveStreamGate.reopen(screen.coroutineScope, { screen.playingChannelId.value == id }, ::retune, ::retune)
        },
        {
            // This action clears the busy state and retunes at once, without reopening the stream
            // gate.
            playback.liveAccountBusy.value = null
            retune()
        },
        screen.focusedChannelObject, SidebarItem.entries.size - (if (hasProfile()) 0 else 1), sportsAddonInstallations.value,
        hasProfile(), { profilePickerOpen.value = true }, { openedSection.value = SidebarItem.SEARCH },
        { openedSection.value = SidebarItem.HOME }, { openedSection.value = SidebarItem.WATCHLIST },
        { openedSection.value = SidebarItem.SETTINGS }, screen.multiviewOpen, screen.isFullScreen, channelMenu,
        playback.liveAccountBusy, screen.searchOpen, screen.focusZone, screen.focusedChannelId, screen.visibleEnrichedState,
        screen.effectiveGuideNowNext, screen.tvState.value.snapshot.favoriteChannels.toSet(), screen.variantGroups.value,
        screen.lastGuideUserNavigationAt, screen.playingChannelId, liveRetuneOnSelect, playback.liveRetuneSignal,
        screen.visibleEnrichedState.value.all, screen.rememberedChannelByCategory, screen.categoryScope, screen.epgPrefetchAnchorId,
        playback.playingCatchupProgram, playback.catchupPlaybackOffsetMs, screen.fullscreenGuideOpen,
        screen.filteredChannelIndexById.value, shouldWindowGuide(), screen.filteredChannelsState.value, screen.guideWindowStart,
        screen.guideWindowEnd, screen.focusSelectedChannelSignal, screen.epgFocus, screen.programActionLookupJob,
        screen.programActionLookupGuard, screen.programActionDialog, screen.programActionVodMatch,
        screen.programActionLookupInProgress, screen.hudPokeSignal, lastChannelDigitAt, channelNumberBuffer, topBarFocusIndex,
        sportsSelected, sportsFocusSignal, screen.tvState, emptyStateButtonFocus, playlistCategorySections(), providerFilters(),
        categoryDrawerOpen, focusCategoryAfterDrawerOpen, sidebarFocus, providerFocus,
    )

    /**
     * Rebuilt per event like the guide handler; the catch-up anchor offset and the category total
     * are computed now, and the finish callback does nothing without an activity.
     */
    private fun fullscreenKeyHandler() = FullscreenKeyHandler(
        playback.exoPlayer, isTouchDevice, screen.isFullScreen, screen.fullscreenGuideOpen, screen.hudPokeSignal, quickZapOpen,
        playback.playingCatchupProgram, playback.playerPlayWhenReady, catchupUrlAnchorOffsetMs(), playback.playingChannel.value,
        playback.playerPositionMs, playback.pendingCatchupSeekReopenMs, playback.catchupPlaybackOffsetMs,
        playback.lastPreparedStreamUrl, playback.catchupReloadSignal, screen.visibleEnrichedState, lastChannelDigitAt,
        channelNumberBuffer, screen.rememberedChannelByCategory, screen.categoryScope, screen.lastGuideUserNavigationAt,
        screen.playingChannelId, screen.focusedChannelId, screen.epgPrefetchAnchorId, screen.filteredChannelIndexById.value,
        shouldWindowGuide(), screen.filteredChannelsState.value, screen.guideWindowStart, screen.guideWindowEnd, screen.focusZone,
        screen.focusSelectedChannelSignal, screen.epgFocus, lastZapAtMs, channelZapOrder.value,
        screen.visibleEnrichedState.value.all.map { it.id }, screen.visibleEnrichedState.value.index.byId, screen.variantGroups.value,
        screen.filteredChannelsState, selectedCategoryTotalCount(), screen.pagedLoadedLimit, hudEngaged, previousChannelId,
        screen.allEnrichedState.value.all, liveRetuneOnSelect, playback.liveRetuneSignal, hudHideSignal, playback.playerIsBuffering,
        { activity?.finish() }, returnToCallerOnFullscreenExit, pendingFocusAfterFullscreenExit,
    )

    /** Play, the favourite mark, then the channel's other copies. */
    private fun channelMenuActions(): List<ChannelMenuAction> {
        // With no menu open there are no actions, so the guide handler gets an empty list.
        val menu = channelMenu.value ?: return emptyList()
        val channel = menu.channel
        // The favourite label follows the state the menu was opened with, not a fresh lookup.
        val favorite = if (menu.isFavorite) R.string.live_menu_favorite_remove else R.string.live_menu_favorite_add
        // Play comes first and the favourite toggle second, then each copy other than the channel
        // itself, labelled with its source's name.
        return listOf(
            ChannelMenuAction(context.getString(R.string.live_menu_play)) {
                // The menu closes before the channel is selected, so selection does not run with
                // the overlay still open.
                channelMenu.value = null
                selectChannel(
                    screen.visibleEnrichedState, screen.variantGroups.value, screen.playingChannelId, liveRetuneOnSelect,
                    playback.liveRetuneSignal, screen.visibleEnrichedState.value.all, screen.rememberedChannelByCategory,
                    screen.categoryScope, screen.lastGuideUserNavigationAt, screen.focusedChannelId, screen.epgPrefetchAnchorId,
                    playback.playingCatchupProgram, playback.catchupPlaybackOffsetMs, screen.fullscreenGuideOpen,
                    screen.filteredChannelIndexById.value, shouldWindowGuide(), screen.filteredChannelsState.value,
                    screen.guideWindowStart, screen.guideWindowEnd, screen.focusZone, screen.focusSelectedChannelSignal,
                    screen.epgFocus, screen.programActionLookupJob, screen.programActionLookupGuard, screen.programActionDialog,
                    screen.programActionVodMatch, screen.programActionLookupInProgress, screen.isFullScreen, screen.hudPokeSignal,
                    channel,
                )
            },
            ChannelMenuAction(context.getString(favorite)) {
                channelMenu.value = null
                screen.viewModel.toggleFavorite(channel.id)
            },
        ) + menu.variants.filter { it.id != channel.id }.map { variant ->
            ChannelMenuAction(variant.source.name, PickVariantAction(::pickVariant, variant))
        }
    }

    /**
     * Closes the channel menu, then passes the chosen copy with the current guide state to
     * playVariant.
     */
    private fun pickVariant(variant: EnrichedChannel) {
        channelMenu.value = null
        playVariant(
            screen.visibleEnrichedState, screen.variantGroups.value, screen.rememberedChannelByCategory, screen.categoryScope,
            screen.lastGuideUserNavigationAt, screen.playingChannelId, screen.focusedChannelId, screen.epgPrefetchAnchorId,
            playback.playingCatchupProgram, playback.catchupPlaybackOffsetMs, screen.fullscreenGuideOpen,
            screen.filteredChannelIndexById.value, shouldWindowGuide(), screen.filteredChannelsState.value, screen.guideWindowStart,
            screen.guideWindowEnd, screen.focusZone, screen.focusSelectedChannelSignal, screen.epgFocus, variant,
        )
    }

    /** The account's playlists with their categories, in the tree's order. */
    private fun playlistCategorySections(): List<PlaylistCategorySection> {
        // Only the tree's global categories are grouped; sections keep the order of the configured
        // sources, and a source with no categories is dropped, so sources A and B where only A has
        // some give one section.
        val categories = screen.visibleEnrichedState.value.tree.global.categories
        return screen.tvState.value.config.sources.map { source ->
            PlaylistCategorySection(source.id, source.name, categories.filter { it.playlistId == source.id })
        }.filter { it.categories.isNotEmpty() }
    }

    /** All providers, then each playlist; there is nothing to switch with fewer than two playlists. */
    private fun providerFilters(): List<TvProviderFilter> {
        val sources = screen.tvState.value.config.sources
        // Sources with ids 3 and 7 give "source:all", "source:3" and "source:7"; one source or
        // none gives no filters at all.
        if (sources.size < 2) return emptyList()
        return listOf(TvProviderFilter("source:all", context.getString(R.string.live_provider_all))) +
            sources.map { TvProviderFilter("source:${it.id}", it.name) }
    }

    /**
     * The guide list's own focus moves (Compose's focus search): Up and Down step through the
     * channel rows, past the first row to the top bar; Left goes to the categories and Right back.
     * The list scrolls to keep the focused row in view and reports the rows it shows.
     */
    private fun moveGuideFocus(event: KeyEvent): Boolean {
        // Key-up events and every key in fullscreen or search return false, leaving the event
        // unhandled.
        if (event.type != KeyEventType.KeyDown || screen.isFullScreen.value || screen.searchOpen.value) return false
        // The key goes through mirrorHorizontalForRtl with the layout's RTL flag, and the checks
        // below use the mirrored key.
        val key = mirrorHorizontalForRtl(event.key, context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL)
        val zone = screen.focusZone
        return when {
            zone.value == LiveTvFocusZone.CHANNEL_LIST && key == Key.DirectionUp -> moveChannelFocus(-1)
            zone.value == LiveTvFocusZone.CHANNEL_LIST && key == Key.DirectionDown -> moveChannelFocus(1)
            // The zone changes before focus is requested; requestFocus throws when its requester
            // is not attached, so runCatching keeps the key consumed even then.
            zone.value == LiveTvFocusZone.CHANNEL_LIST && key == Key.DirectionLeft -> {
                zone.value = LiveTvFocusZone.CATEGORY_LIST
                runCatching { sidebarFocus.requestFocus() }
                true
            }
            (zone.value == LiveTvFocusZone.CATEGORY_LIST || zone.value == LiveTvFocusZone.PROVIDER_SWITCHER) && key == Key.DirectionRight -> {
                zone.value = LiveTvFocusZone.CHANNEL_LIST
                runCatching { screen.epgFocus.requestFocus() }
                true
            }
            else -> false
        }
    }

    private fun moveChannelFocus(delta: Int): Boolean {
        val list = screen.filteredChannelsState.value
        // An empty list leaves the key unconsumed.
        if (list.isEmpty()) return false
        // Null when nothing is focused or the focused id is not in the filtered list; the next row
        // is then 0 for either direction.
        val at = screen.focusedChannelId.value?.let { screen.filteredChannelIndexById.value[it] }
        val next = if (at == null) 0 else at + delta
        // Up from the first row hands the focus zone to the top bar and consumes the key.
        if (next < 0) {
            screen.focusZone.value = LiveTvFocusZone.TOPBAR
            return true
        }
        // Down from the last row does not move the focus; it asks for the rows after the list.
        if (next >= list.size) {
            RequestGuideWindowAfterReference(list, selectedCategoryTotalCount(), screen.pagedLoadedLimit).invoke()
            return true
        }
        val channel = list[next]
        screen.focusedChannelObject[0] = channel
        screen.focusedChannelId.value = channel.id
        // Keeps the focused row inside an 8-row window: from top 0, moving to row 9 gives
        // coerceIn(2, 9) = 2, showing rows 2 to 9; then moving to row 1 gives coerceIn(-6, 1) = 1.
        guideFirstVisible = guideFirstVisible.coerceIn(next - GUIDE_VISIBLE_ROWS + 1, next)
        // The last shown row is capped by the list size: with 5 rows and top 0 it reports rows 0
        // to 4.
        OnGuideVisibleRangeReference(
            isTouchDevice, list, mobileScrollCommitJob, screen.coroutineScope, shouldWindowGuide(), selectedCategoryTotalCount(),
            screen.epgPrefetchAnchorId, screen.rememberedChannelByCategory, screen.categoryScope, screen.pagedLoadedLimit,
            screen.guideWindowStart, screen.guideWindowEnd,
        ).invoke(guideFirstVisible, minOf(list.size, guideFirstVisible + GUIDE_VISIBLE_ROWS) - 1)
        // Once the focus rests, its row anchors the guide and is the category's remembered channel.
        val scope = screen.categoryScope
        // Each move cancels the pending commit, so only a row where focus rests for
        // GUIDE_SCROLL_COMMIT_MS is committed, under the category scope read before the launch.
        focusCommitJob[0]?.cancel()
        focusCommitJob[0] = screen.coroutineScope.launch {
            delay(GUIDE_SCROLL_COMMIT_MS)
            screen.epgPrefetchAnchorId.value = channel.id
            screen.rememberedChannelByCategory[scope] = channel.id
        }
        return true
    }

    /**
     * Entering fullscreen: phones turn to landscape and the window hides the status bar, until the
     * restore runs; leaving it reopens a multiview it came from and the HUD ends.
     */
    private fun onFullscreenChanged(full: Boolean) {
        // The previous effect is disposed first, so its restore runs before a new one records the
        // orientation.
        fullscreenEffect.dispose()
        fullscreenEffect = if (full && activity != null) {
            // Read before any change, so the restore returns to the orientation in use before
            // fullscreen.
            val previousOrientation = activity.requestedOrientation
            // Only phones are turned to landscape; every device gets the fullscreen window flag.
            if (deviceType == DeviceType.PHONE) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            OrientationAndWindowRestoreDisposable(previousOrientation, deviceType, activity, activity.window)
        } else {
            NoOpDisposable()
        }
        // Entering fullscreen from an open multiview closes it and marks it for return.
        if (full && screen.multiviewOpen.value) {
            multiviewReturnPending.value = true
            screen.multiviewOpen.value = false
        }
        // Leaving fullscreen also ends an engaged HUD and closes quick zap, so none of them is
        // still open the next time.
        if (!full) {
            hudEngaged.value = false
            hudVisible.value = false
            quickZapOpen.value = false
        }
        // Runs on both entering and leaving, with the pending flag set just above.
        resetMultiviewReturn(screen.isFullScreen, multiviewReturnPending, screen.multiviewTiles, screen.multiviewOpen)
        // Reads the callback at call time, so a host that swapped it is told.
        onSubScreenChanged.value(full)
    }

    companion object {
        /**
         * The multiview limit handed to AddToMultiviewReference.
         */
        const val MULTIVIEW_CAPACITY = 4
        /** Rows of the guide list on screen at once. */
        const val GUIDE_VISIBLE_ROWS = 8
        /**
         * How long a poke keeps the fullscreen HUD visible unless it is engaged.
         */
        const val HUD_TIMEOUT_MS = 5_000L
    }
}

/** Frames from the main thread's Choreographer, as Compose's Android frame clock gives them. */
private object ChoreographerFrameClock : MonotonicFrameClock {
    /**
     * Suspends until the next frame, runs onFrame with that frame's time in nanoseconds and
     * resumes with its result.
     */
    override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R =
        suspendCancellableCoroutine { cont ->
            val callback = Choreographer.FrameCallback { cont.resume(onFrame(it)) }
            // Choreographer.getInstance works only on a thread with a Looper, so the wait has to
            // start on such a thread.
            Choreographer.getInstance().postFrameCallback(callback)
            // A cancelled wait removes its callback, so a later frame does not run onFrame for it.
            cont.invokeOnCancellation { Choreographer.getInstance().removeFrameCallback(callback) }
        }
}

/** The host activity's start and stop as a Lifecycle: android.app.Activity is no LifecycleOwner. */
private class ActivityLifecycleOwner(private val host: Activity) : Lifecycle(), LifecycleOwner, Application.ActivityLifecycleCallbacks {
    /**
     * Every observer added; it is the same list that decides when the application callbacks are
     * registered.
     */
    private val observers = ArrayList<LifecycleEventObserver>()
    override val lifecycle: Lifecycle get() = this
    /**
     * Starts at CREATED and changes only through start and stop events.
     */
    override var currentState = State.CREATED

    override fun addObserver(observer: LifecycleObserver) {
        // The application callbacks are registered for the first observer and unregistered after
        // the last one leaves, so they run only while someone listens.
        if (observers.isEmpty()) host.application.registerActivityLifecycleCallbacks(this)
        // Only a LifecycleEventObserver can be added; any other observer type fails the cast with
        // ClassCastException.
        observers += observer as LifecycleEventObserver
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers -= observer as LifecycleEventObserver
        if (observers.isEmpty()) host.application.unregisterActivityLifecycleCallbacks(this)
    }

    private fun dispatch(activity: Activity, event: Lifecycle.Event) {
        // The application reports every activity, so events from any activity other than the host
        // are dropped by identity.
        if (activity !== host) return
        // ON_START moves the state to STARTED and ON_STOP moves it back to CREATED.
        currentState = event.targetState
        // Iterates a copy, so an observer that removes itself during dispatch does not disturb the
        // loop.
        observers.toList().forEach { it.onStateChanged(this, event) }
    }

    override fun onActivityStarted(activity: Activity) = dispatch(activity, Event.ON_START)
    override fun onActivityStopped(activity: Activity) = dispatch(activity, Event.ON_STOP)
    /**
     * Only start and stop are forwarded; the other callbacks do nothing, so observers never see
     * create, resume, pause or destroy.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
