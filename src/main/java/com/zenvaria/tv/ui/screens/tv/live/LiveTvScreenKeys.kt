package com.zenvaria.tv.ui.screens.tv.live

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.IptvChannelMerge
import kotlinx.coroutines.Job

// ─── Screen functions the key handlers call ──────────────────────────────────
// They change the screen's state only. The player follows the playing channel, the catch-up
// programme and the reload signals, and prepares each new stream through prepareStream.

/** A channel number is typed within this pause between digits; after it the number is taken. */
internal const val CHANNEL_DIGIT_TIMEOUT_MS = 1_500L

/** Stamps the time of the viewer's last move in the guide. */
internal fun noteGuideUserNavigation(lastUserNavigationAt: MutableLongState) {
    lastUserNavigationAt.longValue = System.currentTimeMillis()
}

/** 0 to 9 for the digit keys of the remote and the number pad, else null. */
internal fun digitForTvKeyCode(keyCode: Int): Int? = when (keyCode) {
    in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> keyCode - KeyEvent.KEYCODE_0
    in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> keyCode - KeyEvent.KEYCODE_NUMPAD_0
    else -> null
}

/** Drops the programme-action lookup in flight and what it showed: it belongs to the previous choice. */
internal fun dropProgramActionLookup(
    programActionLookupJob: Array<Job?>,
    programActionLookupGuard: EpgVodLookupGuard,
    programActionDialog: MutableState<ProgramActionData?>,
    programActionVodMatch: MutableState<MediaItem?>,
    programActionLookupInProgress: MutableState<Boolean>,
) {
    programActionLookupJob[0]?.cancel()
    programActionLookupJob[0] = null
    programActionLookupGuard.invalidate()
    programActionDialog.value = null
    programActionVodMatch.value = null
    programActionLookupInProgress.value = false
}

/**
 * Tunes to [channel] from live: it becomes the playing and focused channel, the guide's prefetch
 * anchor and the remembered channel of the current category.
 */
internal fun tuneChannel(
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastUserNavigationAt: MutableLongState,
    playingChannelId: MutableState<String?>,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    channel: EnrichedChannel,
) {
    rememberedChannelByCategory[categoryScope] = channel.id
    noteGuideUserNavigation(lastUserNavigationAt)
    playingCatchupProgram.value = null
    catchupPlaybackOffsetMs.longValue = 0L
    fullscreenGuideOpen.value = false
    focusedChannelId.value = channel.id
    epgPrefetchAnchorId.value = channel.id
    playingChannelId.value = channel.id
}

/**
 * Brings [channelId]'s row into the guide: the window moves to hold it, the channel list takes the
 * focus and the list is told to focus the selected row.
 */
internal fun revealGuideChannel(
    filteredChannelIndexById: Map<String, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStart: MutableIntState,
    guideWindowEnd: MutableIntState,
    focusZone: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignal: MutableIntState,
    epgFocus: FocusRequester,
    channelId: String,
) {
    val index = filteredChannelIndexById[channelId]
    if (shouldWindowGuide && index != null && index !in guideWindowStart.intValue until guideWindowEnd.intValue) {
        val start = (index - LiveTvScreen.GUIDE_WINDOW / 2).coerceIn(0, maxOf(0, filteredChannels.size - LiveTvScreen.GUIDE_WINDOW))
        guideWindowStart.intValue = start
        guideWindowEnd.intValue = minOf(filteredChannels.size, start + LiveTvScreen.GUIDE_WINDOW)
    }
    focusZone.value = LiveTvFocusZone.CHANNEL_LIST
    focusSelectedChannelSignal.intValue++
    runCatching { epgFocus.requestFocus() }
}

/** Opens the channel menu on [channel] with its first action focused. */
internal fun openChannelMenu(
    selectKeyGuard: GuideSelectKeyGuard,
    effectiveGuideNowNext: Map<String, IptvNowNext>,
    favSet: Set<String>,
    variantGroups: Map<String, List<EnrichedChannel>>,
    lastGuideUserNavigationAt: MutableLongState,
    channelMenu: MutableState<ChannelMenuState?>,
    channel: EnrichedChannel,
    fromHold: Boolean,
) {
    // A hold opens the menu while select is still down: the rest of that press must not pick an action.
    if (fromHold) selectKeyGuard.blockCurrentPress(true)
    noteGuideUserNavigation(lastGuideUserNavigationAt)
    channelMenu.value = ChannelMenuState(
        channel = channel,
        nowNext = effectiveGuideNowNext[channel.id],
        isFavorite = channel.id in favSet,
        variants = variantGroups[IptvChannelMerge.key(channel.source.epgId, channel.source.tvgName)].orEmpty(),
        focusedIndex = 0,
    )
}

/**
 * Select on a guide row. Any programme lookup belongs to the previous choice and is dropped. The
 * playing channel (or a copy of it) goes fullscreen, and is reloaded first when
 * liveRetuneOnSelect is set; another channel starts playing in the preview.
 */
internal fun selectChannel(
    visibleEnrichedState: MutableState<EnrichedChannels>,
    variantGroups: Map<String, List<EnrichedChannel>>,
    playingChannelId: MutableState<String?>,
    liveRetuneOnSelect: MutableState<Boolean>,
    liveRetuneSignal: MutableIntState,
    visibleChannels: List<EnrichedChannel>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastGuideUserNavigationAt: MutableLongState,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    filteredChannelIndexById: Map<String, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStart: MutableIntState,
    guideWindowEnd: MutableIntState,
    focusZone: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignal: MutableIntState,
    epgFocus: FocusRequester,
    programActionLookupJob: Array<Job?>,
    programActionLookupGuard: EpgVodLookupGuard,
    programActionDialog: MutableState<ProgramActionData?>,
    programActionVodMatch: MutableState<MediaItem?>,
    programActionLookupInProgress: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    hudPokeSignal: MutableState<Int>,
    channel: EnrichedChannel,
) {
    dropProgramActionLookup(
        programActionLookupJob, programActionLookupGuard, programActionDialog, programActionVodMatch,
        programActionLookupInProgress,
    )
    val playing = playingChannelId.value
    val copies = variantGroups[IptvChannelMerge.key(channel.source.epgId, channel.source.tvgName)].orEmpty()
    if (playing != null && playingCatchupProgram.value == null && (playing == channel.id || copies.any { it.id == playing })) {
        noteGuideUserNavigation(lastGuideUserNavigationAt)
        if (liveRetuneOnSelect.value) liveRetuneSignal.intValue++
        isFullScreen.value = true
        hudPokeSignal.value++
        return
    }
    // The row may hold an older enrichment of the channel (a search hit, a stale list).
    val current = visibleEnrichedState.value.index.byId[channel.id] ?: channel
    playVariant(
        visibleEnrichedState, variantGroups, rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAt,
        playingChannelId, focusedChannelId, epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs,
        fullscreenGuideOpen, filteredChannelIndexById, shouldWindowGuide, filteredChannels, guideWindowStart,
        guideWindowEnd, focusZone, focusSelectedChannelSignal, epgFocus, current,
    )
}

/**
 * Buffers a typed channel-number digit. A digit that no channel number can follow from is not
 * consumed and clears the buffer. When the buffer names one channel and no longer number starts
 * with it, that channel is tuned at once; otherwise the screen takes the number after
 * [CHANNEL_DIGIT_TIMEOUT_MS] (see [commitChannelNumber]).
 */
internal fun handleChannelNumberDigit(
    visibleChannels: MutableState<EnrichedChannels>,
    lastDigitAt: MutableState<Long>,
    buffer: MutableState<String>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastUserNavigationAt: MutableLongState,
    playingChannelId: MutableState<String?>,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    filteredChannelIndexById: Map<String, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStart: MutableIntState,
    guideWindowEnd: MutableIntState,
    focusZone: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignal: MutableIntState,
    epgFocus: FocusRequester,
    hudPokeSignal: MutableState<Int>,
    digit: Int,
): Boolean {
    val now = System.currentTimeMillis()
    val typed = (if (now - lastDigitAt.value > CHANNEL_DIGIT_TIMEOUT_MS) "" else buffer.value) + digit
    val numbers = visibleChannels.value.all.map { it.number.toString() }.filter { it.startsWith(typed) }
    if (numbers.isEmpty()) {
        buffer.value = ""
        return false
    }
    lastDigitAt.value = now
    buffer.value = typed
    hudPokeSignal.value++
    if (numbers.all { it == typed }) {
        commitChannelNumber(
            visibleChannels, buffer, rememberedChannelByCategory, categoryScope, lastUserNavigationAt,
            playingChannelId, focusedChannelId, epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs,
            fullscreenGuideOpen, filteredChannelIndexById, shouldWindowGuide, filteredChannels, guideWindowStart,
            guideWindowEnd, focusZone, focusSelectedChannelSignal, epgFocus,
        )
    }
    return true
}

/** Takes the buffered channel number: tunes the channel of that number, if any, and clears the buffer. */
internal fun commitChannelNumber(
    visibleChannels: MutableState<EnrichedChannels>,
    buffer: MutableState<String>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastUserNavigationAt: MutableLongState,
    playingChannelId: MutableState<String?>,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    filteredChannelIndexById: Map<String, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStart: MutableIntState,
    guideWindowEnd: MutableIntState,
    focusZone: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignal: MutableIntState,
    epgFocus: FocusRequester,
) {
    val number = buffer.value.toIntOrNull()
    buffer.value = ""
    val channel = visibleChannels.value.all.firstOrNull { it.number == number } ?: return
    tuneChannel(
        rememberedChannelByCategory, categoryScope, lastUserNavigationAt, playingChannelId, focusedChannelId,
        epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs, fullscreenGuideOpen, channel,
    )
    revealGuideChannel(
        filteredChannelIndexById, shouldWindowGuide, filteredChannels, guideWindowStart, guideWindowEnd,
        focusZone, focusSelectedChannelSignal, epgFocus, channel.id,
    )
}

/**
 * Down from the top bar: to the provider switcher when there is more than one provider to choose,
 * else to the category list, opening its drawer first when it is closed.
 */
internal fun focusProviderSwitcher(
    playlistCategorySections: List<PlaylistCategorySection>,
    providerFilters: List<TvProviderFilter>,
    lastGuideUserNavigationAt: MutableLongState,
    categoryDrawerOpen: MutableState<Boolean>,
    focusCategoryAfterDrawerOpen: MutableState<Boolean>,
    focusZone: MutableState<LiveTvFocusZone>,
    sidebarFocus: FocusRequester,
    providerFocus: FocusRequester,
) {
    noteGuideUserNavigation(lastGuideUserNavigationAt)
    if (providerFilters.size > 1) {
        focusZone.value = LiveTvFocusZone.PROVIDER_SWITCHER
        runCatching { providerFocus.requestFocus() }
    } else if (playlistCategorySections.isNotEmpty()) {
        focusZone.value = LiveTvFocusZone.CATEGORY_LIST
        if (categoryDrawerOpen.value) {
            runCatching { sidebarFocus.requestFocus() }
        } else {
            // The list is composed when the drawer opens; it takes the focus then.
            focusCategoryAfterDrawerOpen.value = true
            categoryDrawerOpen.value = true
        }
    }
}

/**
 * Moves playback [delta] channels on (negative: back), wrapping around: in the guide's list for
 * [ChannelZapOrder.GUIDE], by channel number for [ChannelZapOrder.NUMBER]. A playing copy of a
 * channel counts at its group's place. Past the last loaded guide row, while the category has more,
 * the next page is asked for instead.
 */
internal fun zap(
    filteredChannels: List<EnrichedChannel>,
    channelZapOrder: ChannelZapOrder,
    zapChannelIds: List<String>,
    visibleChannelsById: Map<String, EnrichedChannel>,
    variantGroups: Map<String, List<EnrichedChannel>>,
    filteredChannelsState: MutableState<List<EnrichedChannel>>,
    totalCount: Int,
    filteredChannelIndexById: Map<String, Int>,
    playingChannelId: MutableState<String?>,
    pagedLoadedLimit: MutableIntState,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastUserNavigationAt: MutableLongState,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    delta: Int,
) {
    val playing = playingChannelId.value
    // The group of the playing channel, when it is a copy the list shows under another id.
    val copies = playing?.let { visibleChannelsById[it] }
        ?.let { variantGroups[IptvChannelMerge.key(it.source.epgId, it.source.tvgName)] }.orEmpty()
    val target = when (channelZapOrder) {
        ChannelZapOrder.GUIDE -> {
            val list = filteredChannels
            if (list.isEmpty()) return
            val at = playing?.let { filteredChannelIndexById[it] }
                ?: copies.firstNotNullOfOrNull { filteredChannelIndexById[it.id] } ?: -1
            val next = at + delta
            if (next >= list.size && list.size < totalCount) {
                requestGuideWindowAfter(list, totalCount, pagedLoadedLimit)
                return
            }
            list[Math.floorMod(next, list.size)]
        }
        ChannelZapOrder.NUMBER -> {
            if (zapChannelIds.isEmpty()) return
            val at = zapChannelIds.indexOf(playing).takeIf { it >= 0 }
                ?: copies.map { zapChannelIds.indexOf(it.id) }.firstOrNull { it >= 0 } ?: -1
            visibleChannelsById[zapChannelIds[Math.floorMod(at + delta, zapChannelIds.size)]] ?: return
        }
    }
    tuneChannel(
        rememberedChannelByCategory, categoryScope, lastUserNavigationAt, playingChannelId, focusedChannelId,
        epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs, fullscreenGuideOpen, target,
    )
}

/** Tunes back to the channel played before this one; false when there is none to go back to. */
internal fun tunePreviousChannel(
    previousChannelId: MutableState<String?>,
    visibleChannelsById: Map<String, EnrichedChannel>,
    allDisplayChannels: List<EnrichedChannel>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastUserNavigationAt: MutableLongState,
    playingChannelId: MutableState<String?>,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
): Boolean {
    val id = previousChannelId.value ?: return false
    if (id == playingChannelId.value) return false
    val channel = visibleChannelsById[id] ?: allDisplayChannels.firstOrNull { it.id == id } ?: return false
    tuneChannel(
        rememberedChannelByCategory, categoryScope, lastUserNavigationAt, playingChannelId, focusedChannelId,
        epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs, fullscreenGuideOpen, channel,
    )
    return true
}

/** Pauses or resumes catch-up playback. */
internal fun toggleCatchupPlayback(
    exoPlayer: ExoPlayer,
    playingCatchupProgram: MutableState<IptvProgram?>,
    playerPlayWhenReady: MutableState<Boolean>,
    hudPokeSignal: MutableState<Int>,
) {
    if (playingCatchupProgram.value == null) return
    if (exoPlayer.playWhenReady) exoPlayer.pause() else exoPlayer.play()
    playerPlayWhenReady.value = exoPlayer.playWhenReady
    hudPokeSignal.value++
}

/**
 * Moves catch-up playback by [deltaMs] within the programme. [playerPositionMs] is the offset into
 * the programme; the opened stream starts at [anchorOffsetMs] of it. A target inside the opened
 * stream is sought in place and left pending, so a failed seek reopens there; beyond it (or while
 * the stream's length is unknown) the programme is reopened at the target.
 */
internal fun seekCatchupBy(
    exoPlayer: ExoPlayer,
    anchorOffsetMs: Long,
    playingChannel: EnrichedChannel?,
    playingCatchupProgram: MutableState<IptvProgram?>,
    hudPokeSignal: MutableState<Int>,
    playerPositionMs: MutableLongState,
    pendingCatchupSeekReopenMs: MutableState<Long?>,
    catchupPlaybackOffsetMs: MutableLongState,
    lastPreparedStreamUrl: MutableState<String?>,
    catchupReloadSignal: MutableIntState,
    playerPlayWhenReady: MutableState<Boolean>,
    deltaMs: Long,
) {
    val program = playingCatchupProgram.value ?: return
    // Nothing has been opened to seek in yet.
    if (playingChannel == null || lastPreparedStreamUrl.value == null) return
    val target = (playerPositionMs.longValue + deltaMs).coerceIn(0L, program.endUtcMillis - program.startUtcMillis)
    val duration = exoPlayer.duration
    playerPositionMs.longValue = target
    if (duration != C.TIME_UNSET && target - anchorOffsetMs in 0L..duration) {
        pendingCatchupSeekReopenMs.value = target
        exoPlayer.seekTo(target - anchorOffsetMs)
    } else {
        pendingCatchupSeekReopenMs.value = null
        catchupPlaybackOffsetMs.longValue = target
        // The reopened stream starts playing.
        playerPlayWhenReady.value = true
        catchupReloadSignal.intValue++
    }
    hudPokeSignal.value++
}

/** Leaves catch-up for the live stream of the same channel. */
internal fun returnCatchupToLive(
    exoPlayer: ExoPlayer,
    playingCatchupProgram: MutableState<IptvProgram?>,
    playingChannelId: MutableState<String?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    lastPreparedStreamUrl: MutableState<String?>,
    playerIsBuffering: MutableState<Boolean>,
    hudPokeSignal: MutableState<Int>,
) {
    if (playingCatchupProgram.value == null || playingChannelId.value == null) return
    exoPlayer.stop()
    lastPreparedStreamUrl.value = null
    catchupPlaybackOffsetMs.longValue = 0L
    fullscreenGuideOpen.value = false
    playerIsBuffering.value = true
    playingCatchupProgram.value = null
    hudPokeSignal.value++
}

/**
 * Leaves fullscreen: back to the screen that opened it when asked to return there, else to the
 * guide with the playing channel's row to be focused.
 */
internal fun exitFullScreenPlayback(
    onBack: () -> Unit,
    returnToCallerOnFullscreenExit: MutableState<Boolean>,
    fullscreenGuideOpen: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    playingChannelId: MutableState<String?>,
    focusedChannelId: MutableState<String?>,
    hudPokeSignal: MutableState<Int>,
    pendingFocusAfterFullscreenExit: MutableState<String?>,
) {
    fullscreenGuideOpen.value = false
    isFullScreen.value = false
    if (returnToCallerOnFullscreenExit.value) {
        returnToCallerOnFullscreenExit.value = false
        onBack()
        return
    }
    playingChannelId.value?.let {
        focusedChannelId.value = it
        pendingFocusAfterFullscreenExit.value = it
    }
}
