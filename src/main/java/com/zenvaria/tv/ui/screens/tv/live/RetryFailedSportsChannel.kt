/*
 * After a sports channel fails, waits 1.5 seconds and then switches playback to the next channel,
 * but only if nothing changed in the meantime. The failover record must still be the same instance
 * and the failed channel must still be the one playing. The switch goes through playLiveFullscreen
 * in full screen and through playVariant otherwise, and both get the next channel enriched with
 * enrich(next, 0). The many state holders pass through unchanged. The function suspends, so it
 * runs inside a coroutine, and cancelling that coroutine during the delay skips the switch.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Has no effect when the check after the delay fails; it never replays the failed channel itself
 * and only ever starts the given next channel.
 */
internal suspend fun retryFailedSportsChannel(
    updated: SportsFailover,
    failedId: String,
    next: IptvChannel,
    sportsFailoverState: MutableState<SportsFailover?>,
    playingChannelIdState: MutableState<String?>,
    isFullScreenState: MutableState<Boolean>,
    viewModel: TvViewModel,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    programActionLookupJob: Array<Job?>,
    programActionLookupGuard: EpgVodLookupGuard,
    programActionDialogState: MutableState<ProgramActionData?>,
    programActionVodMatchState: MutableState<MediaItem?>,
    programActionLookupInProgressState: MutableState<Boolean>,
    lastGuideUserNavigationAtState: MutableLongState,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
    hudPokeSignalState: MutableState<Int>,
    visibleEnrichedState: MutableState<EnrichedChannels>,
    variantGroups: Map<String, List<EnrichedChannel>>,
    filteredChannelIndexById: Map<String, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStartState: MutableIntState,
    guideWindowEndState: MutableIntState,
    focusZoneState: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignalState: MutableIntState,
    epgFocus: FocusRequester,
) {
    // Still on the same failover and sports channel after the delay? Advance.
    delay(1500)
    // Uses identity, not equality, so a newly created failover record with equal contents still
    // counts as a change and cancels the switch.
    if (sportsFailoverState.value === updated &&
        playingChannelIdState.value == failedId
    ) {
        // The full-screen flag is read after the delay, so the path chosen matches the screen mode
        // at switch time, not at the moment of failure.
        if (isFullScreenState.value) {
            // This path receives the failover state and the program-action lookup state, but none
            // of the guide window or focus arguments.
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
                channel = enrich(next, 0),
            )
        } else {
            // This path needs the filtered channel list, its index map, the guide window bounds
            // and the focus state, and leaves the failover state untouched.
            playVariant(
                visibleEnrichedState = visibleEnrichedState,
                variantGroups = variantGroups,
                rememberedChannelByCategory = rememberedChannelByCategory,
                categoryScope = categoryScope,
                lastGuideUserNavigationAtState = lastGuideUserNavigationAtState,
                playingChannelIdState = playingChannelIdState,
                focusedChannelIdState = focusedChannelIdState,
                epgPrefetchAnchorIdState = epgPrefetchAnchorIdState,
                playingCatchupProgramState = playingCatchupProgramState,
                catchupPlaybackOffsetMsState = catchupPlaybackOffsetMsState,
                fullscreenGuideOpenState = fullscreenGuideOpenState,
                filteredChannelIndexById = filteredChannelIndexById,
                shouldWindowGuide = shouldWindowGuide,
                filteredChannels = filteredChannels,
                guideWindowStartState = guideWindowStartState,
                guideWindowEndState = guideWindowEndState,
                focusZoneState = focusZoneState,
                focusSelectedChannelSignalState = focusSelectedChannelSignalState,
                epgFocusRequester = epgFocus,
                channel = enrich(next, 0),
            )
        }
    }
}
