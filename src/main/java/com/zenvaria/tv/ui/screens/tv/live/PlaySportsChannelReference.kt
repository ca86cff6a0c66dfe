package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.FunctionOwner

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
) : FunctionReferenceImpl(
    3,
    FunctionOwner::class.java,
    "playSportsChannel",
    "LiveTvScreen\$playSportsChannel(" +
        "Lkotlinx/coroutines/CoroutineScope;" +
        "Lcom/zenvaria/tv/ui/screens/tv/TvViewModel;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Ljava/util/Map;" +
        "Ljava/lang/String;" +
        "[Lkotlinx/coroutines/Job;" +
        "Lcom/zenvaria/tv/ui/screens/tv/live/EpgVodLookupGuard;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableLongState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableLongState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Lcom/zenvaria/tv/ui/screens/tv/live/SportsGuideEvent;" +
        "Lcom/zenvaria/tv/data/model/IptvChannel;" +
        "Ljava/util/List;" +
        ")V",
    0
), Function3<SportsGuideEvent, IptvChannel, List<IptvChannel>, Unit> {
    // The arity 3 passed to FunctionReferenceImpl must match these three invoke parameters. The
    // nineteen captured fields supply every other argument.
    override fun invoke(event: SportsGuideEvent, channel: IptvChannel, recordingTargets: List<IptvChannel>) {
        // Argument order must follow the descriptor string exactly: captured values first, then
        // event, channel and recordingTargets. Function references compare equal by owner, name
        // and signature. So renaming or reordering playSportsChannel's parameters without updating
        // this string and the constructor breaks equality and reflection. The MutableState,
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
            recordingTargets
        )
    }
}
