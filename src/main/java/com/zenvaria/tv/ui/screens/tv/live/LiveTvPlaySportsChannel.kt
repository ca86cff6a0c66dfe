/*
 * Turns the sports-channel play action into a reusable function value. The constructor captures a
 * coroutine scope, the view model, the category scope and the screen's state holders. Each invoke
 * forwards these, with the event, the chosen channel and the visible channel list, to
 * playSportsChannel. The holders, the remembered-channel map and the Job array are references, so
 * the callee works on the screen's live state rather than on copies made when this object was
 * built. Any work the callee launches on the captured scope is bound to that scope's lifetime.
 */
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
    private val sportsFailoverState: MutableState<SportsFailover?>,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val programActionDialogState: MutableState<ProgramActionData?>,
    private val programActionVodMatchState: MutableState<MediaItem?>,
    private val programActionLookupInProgressState: MutableState<Boolean>,
    private val lastGuideUserNavigationAtState: MutableLongState,
    private val playingChannelIdState: MutableState<String?>,
    private val focusedChannelIdState: MutableState<String?>,
    private val epgPrefetchAnchorIdState: MutableState<String?>,
    private val playingCatchupProgramState: MutableState<IptvProgram?>,
    private val catchupPlaybackOffsetMsState: MutableLongState,
    private val fullscreenGuideOpenState: MutableState<Boolean>,
    private val isFullScreenState: MutableState<Boolean>,
    private val hudPokeSignalState: MutableState<Int>,
) : (SportsGuideEvent, IptvChannel, List<IptvChannel>) -> Unit {
    /**
     * visibleChannels is passed per call rather than captured, so it can differ between
     * invocations without building a new instance.
     */
    override fun invoke(event: SportsGuideEvent, channel: IptvChannel, visibleChannels: List<IptvChannel>) {
        // Order must match playSportsChannel: captured fields in declaration order, then event,
        // channel and visibleChannels.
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
            visibleChannels,
        )
    }
}
