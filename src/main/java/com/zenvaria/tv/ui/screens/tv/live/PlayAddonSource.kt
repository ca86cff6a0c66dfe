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
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Job
import unnamed.x63

/** Bound reference to the screen's playback of a sports addon stream. */
internal class PlayAddonSource(
        private val sportsAddonInstallations: List<Addon?>,
        private val context: Context,
        private val retainedPlayingChannelState: MutableState<EnrichedChannel?>,
        private val viewModel: TvViewModel,
        private val rememberedChannelByCategory: Map<String?, String?>,
        private val categoryScope: String,
        private val sportsFailoverState: MutableState<SportsFailover?>,
        private val programActionLookupJob: Array<Job?>,
        private val programActionLookupGuard: EpgVodLookupGuard?,
        private val programActionDialogState: MutableState<ProgramActionData?>,
        private val programActionVodMatchState: MutableState<MediaItem?>,
        private val programActionLookupInProgressState: MutableState<Boolean?>,
        private val lastGuideUserNavigationAtState: MutableLongState,
        private val playingChannelIdState: MutableState<String?>,
        private val focusedChannelIdState: MutableState<String?>,
        private val epgPrefetchAnchorIdState: MutableState<String?>,
        private val playingCatchupProgramState: MutableState<IptvProgram?>,
        private val catchupPlaybackOffsetMsState: MutableLongState,
        private val fullscreenGuideOpenState: MutableState<Boolean?>,
        private val isFullScreenState: MutableState<Boolean?>,
        private val hudPokeSignalState: MutableState<Int?>
) :
        FunctionReferenceImpl(
                2,
                x63::class.java,
                "playAddonSource",
                "LiveTvScreen\$playAddonSource(Ljava/util/List;Landroid/content/Context;Landroidx/compose/runtime/MutableState;Lcom/zenvaria/tv/ui/screens/tv/TvViewModel;Ljava/util/Map;Ljava/lang/String;Landroidx/compose/runtime/MutableState;[Lkotlinx/coroutines/Job;Lcom/zenvaria/tv/ui/screens/tv/live/EpgVodLookupGuard;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lcom/zenvaria/tv/data/model/SportsAddonEvent;Lcom/zenvaria/tv/data/repository/SportsAddonStream;)V",
                0
        ),
        Function2<SportsAddonEvent, SportsAddonStream, Unit> {
    // The two parameters match arity 2. Unlike several captured values, the event and stream are
    // non-null.
    override fun invoke(sportsAddonEvent: SportsAddonEvent, sportsAddonStream: SportsAddonStream) {
        // The 21 captured values go first, then the event and the stream, in the exact order of
        // the signature string. Several parameters share a type, such as the String? id states and
        // the Boolean? fullscreen flags, so a reordering here would compile and silently swap
        // them. programActionLookupJob is an array, so a job stored in it is visible to every
        // holder of that array. programActionLookupGuard may be null.
        `LiveTvScreen$playAddonSource`(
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
