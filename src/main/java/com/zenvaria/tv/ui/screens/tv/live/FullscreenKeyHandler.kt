/*
 * Turns remote and keyboard key presses during fullscreen playback into player commands, channel
 * zaps and changes to shared screen state. The handler is a function from a Compose key event to a
 * Boolean, where true marks the event as consumed. It checks in a fixed order: the open fullscreen
 * guide, the quick zap panel, catchup transport keys, channel digits, the touch-device cutoff,
 * channel zapping, Left/Right/OK and finally Back. The MutableState holders belong to the caller
 * and are written here so the screen reacts. Plain values such as lists, maps, playingChannel and
 * the anchor offset are fixed when the instance is built.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.IptvProgram

/** Key handler for fullscreen live and catchup playback. */
internal class FullscreenKeyHandler(
    private val exoPlayer: ExoPlayer,
    private val isTouchDevice: Boolean,
    private val isFullScreen: MutableState<Boolean>,
    private val fullscreenGuideOpen: MutableState<Boolean>,
    private val hudPokeSignal: MutableState<Int>,
    private val quickZapOpen: MutableState<Boolean>,
    private val playingCatchupProgram: MutableState<IptvProgram?>,
    private val playerPlayWhenReady: MutableState<Boolean>,
    private val catchupUrlAnchorOffsetMs: Long,
    private val playingChannel: EnrichedChannel?,
    private val playerPositionMs: MutableLongState,
    private val pendingCatchupSeekReopenMs: MutableState<Long?>,
    private val catchupPlaybackOffsetMs: MutableLongState,
    private val lastPreparedStreamUrl: MutableState<String?>,
    private val catchupReloadSignal: MutableIntState,
    private val visibleEnrichedState: MutableState<EnrichedChannels>,
    private val lastChannelDigitAt: MutableState<Long>,
    private val channelNumberBuffer: MutableState<String>,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val lastGuideUserNavigationAt: MutableLongState,
    private val playingChannelId: MutableState<String?>,
    private val focusedChannelId: MutableState<String?>,
    private val epgPrefetchAnchorId: MutableState<String?>,
    private val filteredChannelIndexById: Map<String, Int>,
    private val shouldWindowGuide: Boolean,
    private val filteredChannels: List<EnrichedChannel>,
    private val guideWindowStart: MutableIntState,
    private val guideWindowEnd: MutableIntState,
    private val focusZone: MutableState<LiveTvFocusZone>,
    private val focusSelectedChannelSignal: MutableIntState,
    private val epgFocus: FocusRequester,
    private val lastZapAtMs: MutableLongState,
    private val channelZapOrder: ChannelZapOrder,
    private val zapChannelIds: List<String>,
    private val visibleChannelsById: Map<String, EnrichedChannel>,
    private val variantGroups: Map<String, List<EnrichedChannel>>,
    private val filteredChannelsState: MutableState<List<EnrichedChannel>>,
    private val selectedCategoryTotalCount: Int,
    private val pagedLoadedLimit: MutableIntState,
    private val hudEngaged: MutableState<Boolean>,
    private val previousChannelId: MutableState<String?>,
    private val allDisplayChannels: List<EnrichedChannel>,
    private val liveRetuneOnSelect: MutableState<Boolean>,
    private val liveRetuneSignal: MutableIntState,
    private val hudHideSignal: MutableState<Int>,
    private val playerIsBuffering: MutableState<Boolean>,
    private val onBack: () -> Unit,
    private val returnToCallerOnFullscreenExit: MutableState<Boolean>,
    private val pendingFocusAfterFullscreenExit: MutableState<String?>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    // Each branch returns as soon as it decides, so an earlier check hides a key from every later
    // one. For example, with the guide open, a ChannelUp press returns false at the guide branch
    // and never reaches the zap code.
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Only KeyDown events in fullscreen mode are handled here.
        if (isFullScreen.value && keyEvent.type == KeyEventType.KeyDown) {
            // While the fullscreen guide is open, only Back/Escape is
            // handled here; it closes the guide.
            if (fullscreenGuideOpen.value) {
                // Any other key returns false, so the handler leaves it unconsumed while the guide
                // is open.
                return when (keyEvent.key) {
                    Key.Back, Key.Escape -> {
                        fullscreenGuideOpen.value = false
                        // Incrementing the counter always produces a new state value, so observers
                        // of it see a change on every press.
                        hudPokeSignal.value++
                        true
                    }
                    else -> false
                }
            }
            if (quickZapOpen.value) {
                // Quick zap panel handles its own DPad navigation; don't
                // bubble Back/arrows up to the HUD/guide/exit handlers.
                return false
            }
            // During catchup playback the media keys control transport.
            if (
                keyEvent.nativeKeyEvent.repeatCount == 0 &&
                playingCatchupProgram.value != null
            ) {
                // Keycodes not listed here fall through to the digit and zap checks below, so
                // ChannelUp and ChannelDown still work during catchup.
                when (keyEvent.nativeKeyEvent.keyCode) {
                    // SPACE — play/pause
                    KeyEvent.KEYCODE_SPACE -> {
                        // Space and the play/pause media key share one toggle helper, which also
                        // receives the play-when-ready holder and the HUD counter.
                        toggleCatchupPlayback(
                            exoPlayer,
                            playingCatchupProgram,
                            playerPlayWhenReady,
                            hudPokeSignal
                        )
                        return true
                    }
                    // MEDIA PLAY — resume
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        // Play and pause call the player directly instead of going through the
                        // toggle helper, then bump the HUD counter.
                        exoPlayer.play()
                        hudPokeSignal.value++
                        return true
                    }
                    // MEDIA PAUSE — pause
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        exoPlayer.pause()
                        hudPokeSignal.value++
                        return true
                    }
                    // MEDIA PLAY/PAUSE toggle
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        toggleCatchupPlayback(
                            exoPlayer,
                            playingCatchupProgram,
                            playerPlayWhenReady,
                            hudPokeSignal
                        )
                        return true
                    }
                    // MEDIA REWIND — seek back 30s
                    KeyEvent.KEYCODE_MEDIA_REWIND -> {
                        // The delta is in milliseconds, so -30_000L moves 30 seconds back. The
                        // anchor offset and playingChannel are values captured at construction.
                        // The position, offset, pending reopen, URL and reload holders are passed
                        // as state, so any writes the helper makes are visible to the screen.
                        seekCatchupBy(exoPlayer, 
                            catchupUrlAnchorOffsetMs,
                            playingChannel,
                            playingCatchupProgram,
                            hudPokeSignal,
                            playerPositionMs,
                            pendingCatchupSeekReopenMs,
                            catchupPlaybackOffsetMs,
                            lastPreparedStreamUrl,
                            catchupReloadSignal,
                            playerPlayWhenReady,
                            -30_000L
                        )
                        return true
                    }
                    // MEDIA FAST FORWARD — seek forward 30s
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                        // Same call as rewind, with a positive delta of 30_000L.
                        seekCatchupBy(exoPlayer, 
                            catchupUrlAnchorOffsetMs,
                            playingChannel,
                            playingCatchupProgram,
                            hudPokeSignal,
                            playerPositionMs,
                            pendingCatchupSeekReopenMs,
                            catchupPlaybackOffsetMs,
                            lastPreparedStreamUrl,
                            catchupReloadSignal,
                            playerPlayWhenReady,
                            30_000L
                        )
                        return true
                    }
                }
            }
            // A held key (repeatCount above zero) skips digit entry, so holding a number does not
            // enter it repeatedly. This check comes before the touch-device cutoff, so digits are
            // also accepted on touch devices.
            if (keyEvent.nativeKeyEvent.repeatCount == 0) {
                // Digit keys enter a channel number.
                val digit = digitForTvKeyCode(keyEvent.nativeKeyEvent.keyCode)
                // digitForTvKeyCode yields null for non-digit keys, which then continue to the
                // checks below.
                if (digit != null) {
                    // The HUD is poked before the digit is handled. The digit handler's Boolean
                    // becomes this handler's result, so that handler decides whether the key
                    // counts as consumed.
                    hudPokeSignal.value++
                    return handleChannelNumberDigit(
                        visibleChannels = visibleEnrichedState,
                        lastDigitAt = lastChannelDigitAt,
                        buffer = channelNumberBuffer,
                        rememberedChannelByCategory = rememberedChannelByCategory,
                        categoryScope = categoryScope,
                        lastUserNavigationAt = lastGuideUserNavigationAt,
                        playingChannelId = playingChannelId,
                        focusedChannelId = focusedChannelId,
                        epgPrefetchAnchorId = epgPrefetchAnchorId,
                        playingCatchupProgram = playingCatchupProgram,
                        catchupPlaybackOffsetMs = catchupPlaybackOffsetMs,
                        fullscreenGuideOpen = fullscreenGuideOpen,
                        filteredChannelIndexById = filteredChannelIndexById,
                        shouldWindowGuide = shouldWindowGuide,
                        filteredChannels = filteredChannels,
                        guideWindowStart = guideWindowStart,
                        guideWindowEnd = guideWindowEnd,
                        focusZone = focusZone,
                        focusSelectedChannelSignal = focusSelectedChannelSignal,
                        epgFocus = epgFocus,
                        hudPokeSignal = hudPokeSignal,
                        digit = digit
                    )
                }
            }
            // Touch devices don't use the remote key handling below.
            if (isTouchDevice) return false

            // Channel +/- always zap; UP/DOWN zap only during live playback.
            val dpadZap = when (keyEvent.key) {
                // Channel keys give a delta of +1 or -1 in both live and catchup playback.
                Key.ChannelUp -> 1
                Key.ChannelDown -> -1
                // During catchup, Up and Down map to 0. They then match nothing later and return
                // false, unconsumed.
                Key.DirectionUp -> if (playingCatchupProgram.value == null) 1 else 0
                Key.DirectionDown -> if (playingCatchupProgram.value == null) -1 else 0
                else -> 0
            }

            // Once a key maps to a zap, it is consumed even when the zap is skipped, so held or
            // too-fast channel presses are never passed on.
            if (dpadZap != 0) {
                // Zap on first KeyDown only, at most once per 150 ms.
                if (keyEvent.nativeKeyEvent.repeatCount == 0) {
                    val now = System.currentTimeMillis()
                    // Example: with the last zap at 10_000 ms, a press at 10_120 ms (120 ms later)
                    // is dropped, and one at 10_160 ms zaps. The timestamp is stored before zap
                    // runs, so the 150 ms window starts even if zap changes nothing.
                    if (now - lastZapAtMs.longValue >= 150L) {
                        lastZapAtMs.longValue = now
                        // The delta follows the key: +1 for ChannelUp or Up, -1 for ChannelDown or
                        // Down. filteredChannelsState and pagedLoadedLimit are passed as holders
                        // alongside the captured lists.
                        zap(
                            filteredChannels, channelZapOrder, zapChannelIds, visibleChannelsById, variantGroups,
                            filteredChannelsState, selectedCategoryTotalCount,
                            filteredChannelIndexById, playingChannelId, pagedLoadedLimit,
                            rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAt,
                            focusedChannelId, epgPrefetchAnchorId, playingCatchupProgram,
                            catchupPlaybackOffsetMs, fullscreenGuideOpen,
                            delta = dpadZap
                        )
                        // The HUD is poked only after a zap actually runs, not for throttled or
                        // repeated presses.
                        hudPokeSignal.value++
                    }
                }
                return true
            }
            // LEFT / RIGHT / OK — only claimed on the first KeyDown while the
            // HUD isn't engaged.
            val swallowDown =
                keyEvent.nativeKeyEvent.repeatCount == 0 &&
                !hudEngaged.value &&
                when (keyEvent.key) {
                    Key.DirectionLeft -> {
                        // LEFT opens the quick zap panel; RIGHT returns to
                        // the previous channel.
                        quickZapOpen.value = true
                        // While quickZapOpen stays true, every later key returns false at the
                        // quick zap check before reaching any of this code.
                        true
                    }
                    Key.DirectionRight -> {
                        // tunePreviousChannel reports whether it tuned. The HUD is poked only when
                        // it returns true, but Right is consumed either way.
                        if (tunePreviousChannel(
                                previousChannelId = previousChannelId,
                                visibleChannelsById = visibleChannelsById,
                                allDisplayChannels = allDisplayChannels,
                                rememberedChannelByCategory = rememberedChannelByCategory,
                                categoryScope = categoryScope,
                                lastUserNavigationAt = lastGuideUserNavigationAt,
                                playingChannelId = playingChannelId,
                                focusedChannelId = focusedChannelId,
                                epgPrefetchAnchorId = epgPrefetchAnchorId,
                                playingCatchupProgram = playingCatchupProgram,
                                catchupPlaybackOffsetMs = catchupPlaybackOffsetMs,
                                fullscreenGuideOpen = fullscreenGuideOpen
                            )
                        ) {
                            hudPokeSignal.value++
                        }
                        true
                    }
                    Key.DirectionCenter,
                    Key.Enter -> {
                        // liveRetuneOnSelect picks the action: bump the retune counter, or engage
                        // the HUD. Once the HUD is engaged, this whole expression is false, so
                        // Left, Right and OK go unclaimed and end up returning false.
                        if (liveRetuneOnSelect.value) {
                            liveRetuneSignal.intValue++
                        } else {
                            hudEngaged.value = true
                        }
                        hudPokeSignal.value++
                        true
                    }
                    else -> false
                }
            // A repeated Left/Right/OK, or one pressed while the HUD is engaged, falls through
            // here and, not being Back, returns false.
            if (swallowDown) return true
            // Back / Escape — close the HUD, leave catchup, or exit fullscreen.
            return when (keyEvent.key) {
                Key.Back,
                Key.Escape -> {
                    // Repeated Back events do nothing but are still consumed by the true below, so
                    // holding Back cannot unwind several levels.
                    if (keyEvent.nativeKeyEvent.repeatCount == 0) {
                        // Back unwinds one level per press: engaged HUD first, then catchup, then
                        // fullscreen. For example, with the HUD engaged during catchup, the first
                        // press only hides the HUD, and a second press returns to live.
                        if (hudEngaged.value) {
                            hudEngaged.value = false
                            hudHideSignal.value++
                        } else {
                            val catchup = playingCatchupProgram.value
                            if (catchup != null) {
                                // returnCatchupToLive does not receive isFullScreen, so leaving
                                // catchup keeps playback fullscreen. Back exits fullscreen only
                                // when no catchup program is playing.
                                returnCatchupToLive(
                                    exoPlayer,
                                    playingCatchupProgram,
                                    playingChannelId,
                                    catchupPlaybackOffsetMs,
                                    fullscreenGuideOpen,
                                    lastPreparedStreamUrl,
                                    playerIsBuffering,
                                    hudPokeSignal
                                )
                            } else {
                                // exitFullScreenPlayback receives onBack and the return-to-caller
                                // flag, together with the fullscreen, guide, focus and
                                // pending-focus holders.
                                exitFullScreenPlayback(
                                    onBack,
                                    returnToCallerOnFullscreenExit,
                                    fullscreenGuideOpen,
                                    isFullScreen,
                                    playingChannelId,
                                    focusedChannelId,
                                    hudPokeSignal,
                                    pendingFocusAfterFullscreenExit
                                )
                            }
                        }
                    }
                    true
                }
                else -> false
            }
        }
        // Key-up events, and every key while not fullscreen, are left unconsumed.
        return false
    }
}
