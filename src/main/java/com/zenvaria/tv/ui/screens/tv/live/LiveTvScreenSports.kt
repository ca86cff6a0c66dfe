/*
 * Three functions that switch live playback by writing the Compose state holders their caller
 * passes in. playSportsChannel arms a SportsFailover for an event and then calls
 * playLiveFullscreen. playLiveFullscreen ends any failover that lacks the channel, drops the
 * programme-action lookup and tunes through tuneChannel. playVariant also tunes through
 * tuneChannel, but stays in the preview and moves guide focus to the row that lists the channel.
 * playSportsChannel must write the failover before it calls playLiveFullscreen, because that
 * call's membership check is what keeps the failover alive.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.IptvChannelMerge
import com.zenvaria.tv.data.repository.SportsSwitchRequest
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Plays [channel] for [event] in fullscreen and arms a SportsFailover over the event's channels:
 * [channel] first, then the rest of [channels] in order. The failover's channels are then reloaded
 * from the channel store, so the copies it switches to are the stored ones, unless a failure
 * already moved it on.
 */
internal fun playSportsChannel(
    coroutineScope: CoroutineScope,
    viewModel: TvViewModel,
    sportsFailoverState: MutableState<SportsFailover?>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    programActionLookupJob: Array<Job?>,
    programActionLookupGuard: EpgVodLookupGuard,
    programActionDialogState: MutableState<ProgramActionData?>,
    programActionVodMatchState: MutableState<MediaItem?>,
    programActionLookupInProgressState: MutableState<Boolean>,
    lastGuideUserNavigationAtState: MutableLongState,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
    isFullScreenState: MutableState<Boolean>,
    hudPokeSignalState: MutableState<Int>,
    event: SportsGuideEvent,
    channel: IptvChannel,
    channels: List<IptvChannel>,
) {
    // The picked channel leads, and distinctBy keeps the first copy of each id. For example,
    // channel B with channels [A, B, C] gives the order [B, A, C].
    val order = (listOf(channel) + channels).distinctBy { it.id }
    val failover = SportsFailover(event.id, order)
    // This is written before playLiveFullscreen runs. That call clears a failover that does not
    // hold the tuned channel, and order always holds it, so the new failover survives.
    sportsFailoverState.value = failover
    viewModel.sportsPreferences.setWatchingEvent(event.id)
    // The raw IptvChannel is turned into an EnrichedChannel by enrichForFastStartup before it is
    // tuned. Playback therefore starts before the stored copies are loaded below.
    playLiveFullscreen(
        viewModel = viewModel,
        rememberedChannelByCategory = rememberedChannelByCategory,
        categoryScope = categoryScope,
        sportsFailoverState = sportsFailoverState,
        programActionLookupJob = programActionLookupJob,
        programActionLookupGuard = programActionLookupGuard,
        programActionDialogState = programActionDialogState,
        programActionVodMatchState = programActionVodMatchState,
        programActionLookupInProgressState = programActionLookupInProgressState,
        lastGuideUserNavigationAtState = lastGuideUserNavigationAtState,
        playingChannelIdState = playingChannelIdState,
        focusedChannelIdState = focusedChannelIdState,
        epgPrefetchAnchorIdState = epgPrefetchAnchorIdState,
        playingCatchupProgramState = playingCatchupProgramState,
        catchupPlaybackOffsetMsState = catchupPlaybackOffsetMsState,
        fullscreenGuideOpenState = fullscreenGuideOpenState,
        isFullScreenState = isFullScreenState,
        hudPokeSignalState = hudPokeSignalState,
        channel = enrichForFastStartup(channel, 0),
    )
    // The reload runs after tuning has begun, so the start of playback never waits on the channel
    // store.
    coroutineScope.launch {
        val stored = loadSportsSwitchChannels(viewModel, SportsSwitchRequest(order.map { it.id }))
        // The identity check accepts the stored list only while this exact failover instance is
        // still current. A failure that advanced it, or another play that replaced it, discards
        // the reload. An empty reload keeps the original order.
        if (stored.isNotEmpty() && sportsFailoverState.value === failover) {
            sportsFailoverState.value = SportsFailover(event.id, stored)
        }
    }
}

/**
 * Tunes [channel] live in fullscreen: the programme-action lookup is dropped, catch-up ends, the
 * channel is remembered for the category and focused, and the HUD shows. A sports failover that
 * does not hold the channel ends with this switch, and with it the watched event.
 */
internal fun playLiveFullscreen(
    viewModel: TvViewModel,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    sportsFailoverState: MutableState<SportsFailover?>,
    programActionLookupJob: Array<Job?>,
    programActionLookupGuard: EpgVodLookupGuard,
    programActionDialogState: MutableState<ProgramActionData?>,
    programActionVodMatchState: MutableState<MediaItem?>,
    programActionLookupInProgressState: MutableState<Boolean>,
    lastGuideUserNavigationAtState: MutableLongState,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
    isFullScreenState: MutableState<Boolean>,
    hudPokeSignalState: MutableState<Int>,
    channel: EnrichedChannel,
) {
    // none is true when no failover channel has this id. A null failover makes the chain null, and
    // == true turns that into false, so nothing is cleared. Example: with failover [B, A, C],
    // tuning D clears it and tuning A keeps it.
    if (sportsFailoverState.value?.channels?.none { it.id == channel.id } == true) {
        sportsFailoverState.value = null
        viewModel.sportsPreferences.setWatchingEvent(null)
    }
    // The lookup job, guard and dialog states go to dropProgramActionLookup before the channel is
    // tuned.
    dropProgramActionLookup(
        programActionLookupJob, programActionLookupGuard, programActionDialogState, programActionVodMatchState,
        programActionLookupInProgressState,
    )
    tuneChannel(
        rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAtState, playingChannelIdState,
        focusedChannelIdState, epgPrefetchAnchorIdState, playingCatchupProgramState, catchupPlaybackOffsetMsState,
        fullscreenGuideOpenState, channel,
    )
    // Fullscreen is set after tuning, so the fullscreen view opens on the new playing and focused
    // ids.
    isFullScreenState.value = true
    // The counter is bumped instead of set, so every call yields a new value that observers see,
    // even when the view is already fullscreen.
    hudPokeSignalState.value++
}

/**
 * Plays [channel] in the preview and brings the guide to it: the row listing it (itself, else a
 * copy of its variant group) is revealed and focused.
 */
internal fun playVariant(
    visibleEnrichedState: MutableState<EnrichedChannels>,
    variantGroups: Map<String, List<EnrichedChannel>>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    lastGuideUserNavigationAtState: MutableLongState,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
    filteredChannelIndexById: Map<String, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStartState: MutableIntState,
    guideWindowEndState: MutableIntState,
    focusZoneState: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignalState: MutableIntState,
    epgFocusRequester: FocusRequester,
    channel: EnrichedChannel,
) {
    // The channel itself is tuned. Only the guide focus below may land on a different copy.
    tuneChannel(
        rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAtState, playingChannelIdState,
        focusedChannelIdState, epgPrefetchAnchorIdState, playingCatchupProgramState, catchupPlaybackOffsetMsState,
        fullscreenGuideOpenState, channel,
    )
    // The variant group is looked up by the merge key of epgId and tvgName. A channel without a
    // group gets no copies.
    val copies = variantGroups[IptvChannelMerge.key(channel.source.epgId, channel.source.tvgName)].orEmpty()
    val listed = (listOf(channel) + copies).map { it.id }
    // The row is the first of the channel and its copies that the filtered list holds, then the
    // first in the visible index, and last the channel's own id. Example: X is filtered out but
    // its copy Y is listed, so Y's row is focused.
    val rowId = listed.firstOrNull { it in filteredChannelIndexById }
        ?: listed.firstOrNull { it in visibleEnrichedState.value.index.byId }
        ?: channel.id
    // The focused id is set to the same rowId that revealGuideChannel scrolls to, so focus and the
    // scrolled row agree.
    focusedChannelIdState.value = rowId
    revealGuideChannel(
        filteredChannelIndexById, shouldWindowGuide, filteredChannels, guideWindowStartState, guideWindowEndState,
        focusZoneState, focusSelectedChannelSignalState, epgFocusRequester, rowId,
    )
}
