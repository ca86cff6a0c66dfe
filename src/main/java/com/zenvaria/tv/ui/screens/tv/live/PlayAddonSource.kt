package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.Job

/** Bound reference to the screen's playback of a sports addon stream. */
internal class PlayAddonSource(
        private val sportsAddonInstallations: List<Addon>,
        private val context: Context,
        private val retainedPlayingChannelState: MutableState<EnrichedChannel?>,
        private val viewModel: TvViewModel,
        private val rememberedChannelByCategory: MutableMap<String, String>,
        private val categoryScope: String,
        private val sportsFailoverState: MutableState<SportsFailover?>,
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
        private val hudPokeSignalState: MutableState<Int>
) :
        Function2<SportsAddonEvent, SportsAddonStream, Unit> {
    // The two parameters match arity 2. Unlike several captured values, the event and stream are
    // non-null.
    override fun invoke(sportsAddonEvent: SportsAddonEvent, sportsAddonStream: SportsAddonStream) {
        // The 21 captured values go first, then the event and the stream, in the exact order of
        // playAddonSource's parameters. Several parameters share a type, such as the String? id states and
        // the Boolean fullscreen flags, so a reordering here would compile and silently swap
        // them. programActionLookupJob is an array, so a job stored in it is visible to every
        // holder of that array.
        playAddonSource(
                sportsAddonInstallations,
                context,
                retainedPlayingChannelState,
                viewModel,
                rememberedChannelByCategory,
                categoryScope,
                sportsFailoverState,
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
                sportsAddonEvent,
                sportsAddonStream
        )
    }
}
