/*
 * Routes every key event on the live TV screen through a fixed priority chain: select-key
 * debouncing, the channel context menu, the account-busy dialog, select and long-press on the
 * channel list, digit entry, and finally top-bar navigation. The handler is a function object of
 * type (KeyEvent) -> Boolean; returning true consumes the event and false lets it travel on. It
 * keeps no state of its own. Instead it reads and writes the MutableState holders and callbacks
 * given to its constructor, and the UI that shares them reacts to the changes. Each modal stage
 * returns early, so later stages never see keys a modal already took.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import com.zenvaria.tv.ui.screens.tv.TvUiState

import java.util.HashMap

import kotlinx.coroutines.Job

/**
 * All screen state arrives by reference, so writes here are visible to whoever owns the holders.
 * The one-element arrays act as mutable cells: focusedChannelObject[0] is read as the focused
 * channel, and programActionLookupJob is passed through unchanged.
 */
internal class LiveTvKeyHandler(
    private val selectKeyGuard: GuideSelectKeyGuard,
    private val channelMenuActions: List<ChannelMenuAction>,
    private val dismissAccountBusy: () -> Unit,
    private val isRtl: Boolean,
    private val retryAfterAccountBusy: () -> Unit,
    private val playAnywayAfterAccountBusy: () -> Unit,
    private val focusedChannelObject: Array<EnrichedChannel?>,
    private val maxTopBarIndex: Int,
    private val sportsAddonInstallations: List<Addon>,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val multiviewOpen: MutableState<Boolean>,
    private val isFullScreen: MutableState<Boolean>,
    private val channelMenu: MutableState<ChannelMenuState?>,
    private val liveAccountBusy: MutableState<LiveAccountBusy?>,
    private val searchOpen: MutableState<Boolean>,
    private val focusZone: MutableState<LiveTvFocusZone>,
    private val focusedChannelId: MutableState<String?>,
    private val visibleEnrichedState: MutableState<EnrichedChannels>,
    private val effectiveGuideNowNext: HashMap<String, IptvNowNext>,
    private val favSet: Set<String>,
    private val variantGroups: Map<String, List<EnrichedChannel>>,
    private val lastGuideUserNavigationAt: MutableLongState,
    private val playingChannelId: MutableState<String?>,
    private val liveRetuneOnSelect: MutableState<Boolean>,
    private val liveRetuneSignal: MutableIntState,
    private val visibleChannels: List<EnrichedChannel>,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val epgPrefetchAnchorId: MutableState<String?>,
    private val playingCatchupProgram: MutableState<IptvProgram?>,
    private val catchupPlaybackOffsetMs: MutableLongState,
    private val fullscreenGuideOpen: MutableState<Boolean>,
    private val filteredChannelIndexById: Map<String, Int>,
    private val shouldWindowGuide: Boolean,
    private val filteredChannels: List<EnrichedChannel>,
    private val guideWindowStart: MutableIntState,
    private val guideWindowEnd: MutableIntState,
    private val focusSelectedChannelSignal: MutableIntState,
    private val epgFocus: FocusRequester,
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val programActionDialog: MutableState<ProgramActionData?>,
    private val programActionVodMatch: MutableState<MediaItem?>,
    private val programActionLookupInProgress: MutableState<Boolean>,
    private val hudPokeSignal: MutableState<Int>,
    private val lastChannelDigitAt: MutableState<Long>,
    private val channelNumberBuffer: MutableState<String>,
    private val topBarFocusIndex: MutableIntState,
    private val sportsSelected: MutableState<Boolean>,
    private val sportsFocusSignal: MutableIntState,
    private val tvState: State<TvUiState>,
    private val emptyStateButtonFocus: FocusRequester,
    private val playlistCategorySections: List<PlaylistCategorySection>,
    private val providerFilters: List<TvProviderFilter>,
    private val categoryDrawerOpen: MutableState<Boolean>,
    private val focusCategoryAfterDrawerOpen: MutableState<Boolean>,
    private val sidebarFocus: FocusRequester,
    private val providerFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
            // While multiview is open outside fullscreen, keys are left unhandled here.
            if (multiviewOpen.value && !isFullScreen.value) return false
            // DirectionCenter and Enter are treated the same in every stage below.
            val isSelectKey = event.key == Key.DirectionCenter || event.key == Key.Enter
            // The guard sees the native down and event times plus the repeat count; when it
            // reports the press as consumed, the event is swallowed before any other stage runs.
            if (isSelectKey && selectKeyGuard.consume(
                    downTime = event.nativeKeyEvent.downTime,
                    eventTime = event.nativeKeyEvent.eventTime,
                    isDown = event.type == KeyEventType.KeyDown,
                    repeatCount = event.nativeKeyEvent.repeatCount
                )
            ) {
                return true
            }
            // The channel menu acts as a modal only when it is open and has at least one action,
            // which also keeps lastIndex at 0 or more for the clamps below.
            if (channelMenu.value != null && channelMenuActions.isNotEmpty()) {
                // Key-up and other non-down events are swallowed too, so none of them reach the
                // list behind the menu.
                if (event.type != KeyEventType.KeyDown) return true
                if (isSelectKey) {
                    // Auto-repeat of a held select is ignored, so holding the key does not fire
                    // the focused action over and over.
                    if (event.nativeKeyEvent.repeatCount > 0) return true
                    selectKeyGuard.blockCurrentPress(true)
                }
                when (event.key) {
                    // The focus index is clamped at 0, so Up on the first action leaves it there.
                    Key.DirectionUp -> {
                        channelMenu.value = channelMenu.value?.let { menu ->
                            menu.copy(focusedIndex = (menu.focusedIndex - 1).coerceAtLeast(0))
                        }
                    }
                    // The index is clamped at the last action; with 3 actions, Down at index 2
                    // stays at 2.
                    Key.DirectionDown -> {
                        channelMenu.value = channelMenu.value?.let { menu ->
                            menu.copy(
                                focusedIndex = (menu.focusedIndex + 1)
                                    .coerceAtMost(channelMenuActions.lastIndex)
                            )
                        }
                    }
                    Key.DirectionCenter, Key.Enter -> {
                        // A missing menu counts as index 0, and coerceIn pulls a stale index back
                        // into range before the action list is indexed.
                        val idx = (channelMenu.value?.focusedIndex ?: 0).coerceIn(0, channelMenuActions.lastIndex)
                        channelMenuActions.getOrNull(idx)?.onClick?.invoke()
                    }
                    Key.Escape, Key.Back -> {
                        // Clearing the state closes the menu; the next key then falls through to
                        // the normal stages.
                        channelMenu.value = null
                    }
                    else -> Unit
                }
                // Every key is consumed while the menu is open, including ones with no branch
                // above.
                return true
            } else if (liveAccountBusy.value != null && event.type == KeyEventType.KeyDown &&
                (event.key == Key.DirectionUp || event.key == Key.DirectionDown)
            ) {
                // Vertical moves close the account-busy prompt; the key then goes on to normal handling.
                dismissAccountBusy()
            }
            // These are the keys the account-busy dialog takes over. Up and Down are not in the
            // list, because they already dismissed the dialog above.
            val consumesBusyMenuKeys = isSelectKey ||
                event.key == Key.DirectionLeft || event.key == Key.DirectionRight ||
                event.key == Key.Back || event.key == Key.Escape
            // The dialog is modal only for the keys listed above; any other key passes through to
            // the later stages even while the dialog is showing.
            val isBusyModal = liveAccountBusy.value != null && consumesBusyMenuKeys
            if (isBusyModal) {
                if (event.type != KeyEventType.KeyDown) return true
                if (isSelectKey) {
                    if (event.nativeKeyEvent.repeatCount > 0) return true
                    selectKeyGuard.blockCurrentPress(true)
                }
                // The key is passed through mirrorHorizontalForRtl with isRtl before matching, the
                // same mapping the top bar uses.
                when (mirrorHorizontalForRtl(event.key, isRtl)) {
                    Key.Escape, Key.Back -> dismissAccountBusy()
                    Key.DirectionLeft -> {
                        // The dialog has two buttons, and Left clamps the focus at 0.
                        liveAccountBusy.value = liveAccountBusy.value?.let { dialog ->
                            dialog.copy(focusedIndex = (dialog.focusedIndex - 1).coerceAtLeast(0))
                        }
                    }
                    Key.DirectionRight -> {
                        // Right clamps the focus at 1, the second button.
                        liveAccountBusy.value = liveAccountBusy.value?.let { dialog ->
                            dialog.copy(focusedIndex = (dialog.focusedIndex + 1).coerceAtMost(1))
                        }
                    }
                    else -> if (liveAccountBusy.value?.focusedIndex == 0) {
                        // Only select keys reach this else branch; focus 0 retries and any other
                        // focus plays anyway.
                        retryAfterAccountBusy()
                    } else {
                        playAnywayAfterAccountBusy()
                    }
                }
                return true
            }
            // On the channel list, select tells a tap apart from a long press, but only when
            // search, fullscreen and the channel menu are all inactive.
            if (isSelectKey && !searchOpen.value && !isFullScreen.value && channelMenu.value == null &&
                focusZone.value == LiveTvFocusZone.CHANNEL_LIST
            ) {
                // The cached channel object is preferred; if it is absent, the focused id is
                // looked up in the visible index. If both fail, nothing happens but the key is
                // still consumed.
                val focusedObject = focusedChannelObject[0] ?: focusedChannelId.value?.let {
                    visibleEnrichedState.value.index.byId[it]
                }
                // The first down of a press (repeat 0) clears the hold flag so a new press starts
                // fresh.
                if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount == 0) {
                    selectKeyGuard.holdHandled = false
                } else if (event.type == KeyEventType.KeyDown && !selectKeyGuard.holdHandled) {
                    // A repeated down means the key is being held. The menu opens once, and the
                    // flag stops later repeats and the key-up from acting again. Trace: down(0)
                    // clears the flag, down(1) opens the menu, and up sees hold=true and selects
                    // nothing.
                    selectKeyGuard.holdHandled = true
                    focusedObject?.let {
                        openChannelMenu(selectKeyGuard, effectiveGuideNowNext, favSet, variantGroups, lastGuideUserNavigationAt, channelMenu, it, true)
                    }
                } else if (event.type == KeyEventType.KeyUp) {
                    // The flag is read, then reset for the next press.
                    val hold = selectKeyGuard.holdHandled
                    selectKeyGuard.holdHandled = false
                    if (!hold) {
                        focusedObject?.let {
                            // Only a short press with no hold menu tunes the channel;
                            // selectChannel receives all of the shared guide, playback and focus
                            // state it updates.
                            selectChannel(visibleEnrichedState, variantGroups, playingChannelId, liveRetuneOnSelect, liveRetuneSignal,
                                visibleChannels, rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAt,
                                focusedChannelId, epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs,
                                fullscreenGuideOpen, filteredChannelIndexById, shouldWindowGuide, filteredChannels,
                                guideWindowStart, guideWindowEnd, focusZone, focusSelectedChannelSignal, epgFocus,
                                programActionLookupJob, programActionLookupGuard, programActionDialog, programActionVodMatch,
                                programActionLookupInProgress, isFullScreen, hudPokeSignal, it)
                        }
                    }
                }
                // All select events in this zone are consumed, whichever branch ran.
                return true
            }
            // Digits count only on the first down and outside search. There is no fullscreen
            // check, so number entry also works in fullscreen.
            if (!searchOpen.value && event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount == 0) {
                // digitForTvKeyCode maps the native key code and returns null for any key that is
                // not a digit.
                val digit = digitForTvKeyCode(event.nativeKeyEvent.keyCode)
                if (digit != null) {
                    // The digit handler's own result decides whether the event is consumed.
                    return handleChannelNumberDigit(
                        visibleEnrichedState, lastChannelDigitAt, channelNumberBuffer,
                        rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAt,
                        playingChannelId, focusedChannelId, epgPrefetchAnchorId,
                        playingCatchupProgram, catchupPlaybackOffsetMs, fullscreenGuideOpen,
                        filteredChannelIndexById, shouldWindowGuide, filteredChannels,
                        guideWindowStart, guideWindowEnd, focusZone, focusSelectedChannelSignal,
                        epgFocus, hudPokeSignal, digit
                    )
                }
            }
            // Top-bar handling needs a key down with search and fullscreen both off; every other
            // event returns false.
            return if (!searchOpen.value && !isFullScreen.value && event.type == KeyEventType.KeyDown) {
            // This time is recorded for every key down that gets this far, even when the zone
            // below returns false.
            noteGuideUserNavigation(lastGuideUserNavigationAt)
            when (focusZone.value) {
                LiveTvFocusZone.TOPBAR -> {
                    when (mirrorHorizontalForRtl(event.key, isRtl)) {
                        Key.DirectionLeft -> {
                            // Left stops at index 0 and Right stops at maxTopBarIndex. With a
                            // maximum of 7 and index 7, Right changes nothing but still consumes
                            // the key.
                            if (topBarFocusIndex.intValue > 0) {
                                topBarFocusIndex.intValue =
                                    (topBarFocusIndex.intValue - 1).coerceIn(0, maxTopBarIndex)
                            }
                            true
                        }
                        Key.DirectionRight -> {
                            if (topBarFocusIndex.intValue < maxTopBarIndex) {
                                topBarFocusIndex.intValue =
                                    (topBarFocusIndex.intValue + 1).coerceIn(0, maxTopBarIndex)
                            }
                            true
                        }
                        Key.DirectionDown -> {
                            // Once sports is selected, DOWN drops into the sport-list panel.
                            if (sportsSelected.value) {
                                // The signal counter is bumped so that observers of
                                // sportsFocusSignal see a change even when the zone was already
                                // SPORTS.
                                focusZone.value = LiveTvFocusZone.SPORTS
                                sportsFocusSignal.intValue++
                            } else {
                                // Channels count as available when the TV source is configured or
                                // the snapshot already holds channels.
                                val hasAnyChannels =
                                    tvState.value.isConfigured || tvState.value.snapshot.channels.isNotEmpty()
                                if (!hasAnyChannels && sportsAddonInstallations.isEmpty()) {
                                    // No sports addon and no IPTV: focus the empty-state button instead.
                                    focusZone.value = LiveTvFocusZone.CATEGORY_LIST
                                    // runCatching keeps a failing requestFocus from throwing out
                                    // of the key handler, for example when the requester is not
                                    // yet attached.
                                    runCatching { emptyStateButtonFocus.requestFocus() }
                                } else {
                                    // In every other case, Down hands focus to the provider
                                    // switcher, which gets the category and sidebar state it
                                    // needs.
                                    focusProviderSwitcher(playlistCategorySections, providerFilters, lastGuideUserNavigationAt,
                                        categoryDrawerOpen, focusCategoryAfterDrawerOpen, focusZone, sidebarFocus, providerFocus)
                                }
                            }
                            true
                        }
                        Key.DirectionCenter, Key.Enter -> {
                            // Index 0 is the profile chip only when a profile exists.
                            if (hasProfile && topBarFocusIndex.intValue == 0) {
                                onSwitchProfile()
                            } else {
                                when (topBarFocusedItem(topBarFocusIndex.intValue, hasProfile)) {
                                    SidebarItem.SEARCH -> onNavigateToSearch()
                                    SidebarItem.HOME -> onNavigateToHome()
                                    // TV is the current screen, so selecting it does nothing, and
                                    // a null item is ignored the same way.
                                    SidebarItem.TV -> Unit
                                    SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                    SidebarItem.NEWS -> NewsNavigation.open()
                                    SidebarItem.MUSIC -> MusicNavigation.open()
                                    SidebarItem.SETTINGS -> onNavigateToSettings()
                                    null -> Unit
                                }
                            }
                            // Select in the top bar is always consumed, even when it triggers
                            // nothing.
                            true
                        }
                        else -> false
                    }
                }
                // Other zones are not handled here.
                LiveTvFocusZone.CATEGORY_LIST,
                LiveTvFocusZone.CHANNEL_LIST,
                LiveTvFocusZone.EPG,
                LiveTvFocusZone.SPORTS,
                LiveTvFocusZone.PROVIDER_SWITCHER -> false
            }
        } else {
            // Key-up events, search and fullscreen all end here as unhandled.
            false
        }
    }
}
