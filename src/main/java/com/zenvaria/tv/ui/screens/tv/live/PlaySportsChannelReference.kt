package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Callable reference to LiveTvScreen's playSportsChannel with its captured state.
internal class PlaySportsChannelReference(
    val coroutineScope: CoroutineScope,
    val viewModel: TvViewModel,
    val sportsFailoverState: MutableState<SportsFailover?>,
    val rememberedChannelByCategory: MutableMap<String, String>,
    val categoryScope: String,
    val programActionLookupJob: Array<Job?>,
    val programActionLookupGuard: EpgVodLookupGuard,
    val programActionDialogState: MutableState<ProgramActionData?>,
    val programActionVodMatchState: MutableState<MediaItem?>,
    val programActionLookupInProgressState: MutableState<Boolean>,
    val lastGuideUserNavigationAtState: MutableLongState,
    val playingChannelIdState: MutableState<String?>,
    val focusedChannelIdState: MutableState<String?>,
    val epgPrefetchAnchorIdState: MutableState<String?>,
    val playingCatchupProgramState: MutableState<IptvProgram?>,
    val catchupPlaybackOffsetMsState: MutableLongState,
    val fullscreenGuideOpenState: MutableState<Boolean>,
    val isFullScreenState: MutableState<Boolean>,
    val hudPokeSignalState: MutableState<Int>
) : Function3<SportsGuideEvent, IptvChannel, List<IptvChannel>, Unit> {
    // The nineteen captured fields supply every argument but these three invoke parameters.
    override fun invoke(event: SportsGuideEvent, channel: IptvChannel, channels: List<IptvChannel>) {
        // Argument order must follow playSportsChannel exactly: captured values first, then
        // event, channel and channels. The MutableState,
        // MutableLongState and Array<Job?> holders are passed by reference, so writes made inside
        // playSportsChannel are seen by everything else holding them.
        playSportsChannel(
            coroutineScope,
            viewModel,
            sportsFailoverState,
            rememberedChannelByCategory,
            categoryScope,
            programActionLookupJob,
            programActionLookupGuard,
            programActionDialogState,
            programActionVodMatchState,
            programActionLookupInProgressState,
            lastGuideUserNavigationAtState,
            playingChannelIdState,
            focusedChannelIdState,
            epgPrefetchAnchorIdState,
            playingCatchupProgramState,
            catchupPlaybackOffsetMsState,
            fullscreenGuideOpenState,
            isFullScreenState,
            hudPokeSignalState,
            event,
            channel,
            channels
        )
    }
}
