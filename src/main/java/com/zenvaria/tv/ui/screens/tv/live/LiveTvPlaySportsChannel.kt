package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Bound reference to [playSportsChannel] carrying the screen's state holders. */
internal class LiveTvPlaySportsChannel(
    private val coroutineScope: CoroutineScope,
    private val viewModel: TvViewModel,
    private val sportsFailoverDelegate: MutableState<SportsFailover?>,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val programActionDialogDelegate: MutableState<ProgramActionData?>,
    private val programActionVodMatchDelegate: MutableState<MediaItem?>,
    private val programActionLookupInProgressDelegate: MutableState<Boolean>,
    private val lastGuideUserNavigationAtDelegate: MutableLongState,
    private val playingChannelIdDelegate: MutableState<String?>,
    private val focusedChannelIdDelegate: MutableState<String?>,
    private val epgPrefetchAnchorIdDelegate: MutableState<String?>,
    private val playingCatchupProgramDelegate: MutableState<IptvProgram?>,
    private val catchupPlaybackOffsetMsDelegate: MutableLongState,
    private val fullscreenGuideOpenDelegate: MutableState<Boolean>,
    private val isFullScreenDelegate: MutableState<Boolean>,
    private val hudPokeSignalDelegate: MutableState<Int>,
) : (SportsGuideEvent, IptvChannel, List<IptvChannel>) -> Unit {
    /**
     * Unlike the addon variant, this carries a coroutineScope instead of a Context.
     * visibleChannels is passed on each call rather than captured, so every invocation uses the
     * list given at that moment.
     */
    override fun invoke(event: SportsGuideEvent, channel: IptvChannel, visibleChannels: List<IptvChannel>) {
        // Argument order must match playSportsChannel. The three MutableState<String?> holders and
        // the Boolean holders would compile if swapped but update the wrong state.
        playSportsChannel(
            coroutineScope,
            viewModel,
            sportsFailoverDelegate,
            rememberedChannelByCategory,
            categoryScope,
            programActionLookupJob,
            programActionLookupGuard,
            programActionDialogDelegate,
            programActionVodMatchDelegate,
            programActionLookupInProgressDelegate,
            lastGuideUserNavigationAtDelegate,
            playingChannelIdDelegate,
            focusedChannelIdDelegate,
            epgPrefetchAnchorIdDelegate,
            playingCatchupProgramDelegate,
            catchupPlaybackOffsetMsDelegate,
            fullscreenGuideOpenDelegate,
            isFullScreenDelegate,
            hudPokeSignalDelegate,
            event,
            channel,
            visibleChannels,
        )
    }
}
