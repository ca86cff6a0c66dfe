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

/** Bound reference to [playAddonSource] carrying the screen's state holders. */
internal class LiveTvPlayAddonSource(
    private val sportsAddonInstallations: List<Addon>,
    private val context: Context,
    private val retainedPlayingChannelDelegate: MutableState<EnrichedChannel?>,
    private val viewModel: TvViewModel,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val sportsFailoverDelegate: MutableState<SportsFailover?>,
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
) : (SportsAddonEvent, SportsAddonStream) -> Unit {
    /**
     * Forwards one addon event and stream, together with the screen's state holders, to
     * playAddonSource. The holders are passed by reference, so writes made by playAddonSource land
     * in the screen's own state.
     */
    override fun invoke(event: SportsAddonEvent, stream: SportsAddonStream) {
        // Argument order must match playAddonSource exactly. Several holders share a type (three
        // MutableState<String?>, several MutableState<Boolean>), so swapping two of them still
        // compiles but writes the wrong state. programActionLookupJob is an array, so a job stored
        // in it is seen by every holder of that array.
        playAddonSource(
            sportsAddonInstallations,
            context,
            retainedPlayingChannelDelegate,
            viewModel,
            rememberedChannelByCategory,
            categoryScope,
            sportsFailoverDelegate,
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
            stream,
        )
    }
}
