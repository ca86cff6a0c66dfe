/*
 * Gives the addon-playback action a fixed function shape. The constructor captures the addon list,
 * a context, the view model, the category scope and the screen's state holders. Each invoke hands
 * all of these, plus the event and stream it receives, to playAddonSource. The MutableState and
 * MutableLongState holders, the MutableMap and the Job array are held by reference, so the callee
 * sees their values at call time and any writes it makes land in the screen's state. categoryScope
 * is an immutable String fixed at construction, so a different scope needs a new instance.
 */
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
    private val retainedPlayingChannel: MutableState<EnrichedChannel?>,
    private val viewModel: TvViewModel,
    private val rememberedChannelByCategory: MutableMap<String, String>,
    private val categoryScope: String,
    private val sportsFailover: MutableState<SportsFailover?>,
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val programActionDialog: MutableState<ProgramActionData?>,
    private val programActionVodMatch: MutableState<MediaItem?>,
    private val programActionLookupInProgress: MutableState<Boolean>,
    private val lastGuideUserNavigationAt: MutableLongState,
    private val playingChannelId: MutableState<String?>,
    private val focusedChannelId: MutableState<String?>,
    private val epgPrefetchAnchorId: MutableState<String?>,
    private val playingCatchupProgram: MutableState<IptvProgram?>,
    private val catchupPlaybackOffsetMs: MutableLongState,
    private val fullscreenGuideOpen: MutableState<Boolean>,
    private val isFullScreen: MutableState<Boolean>,
    private val hudPokeSignal: MutableState<Int>,
) : (SportsAddonEvent, SportsAddonStream) -> Unit {
    /**
     * Matching the (SportsAddonEvent, SportsAddonStream) -> Unit signature lets an instance be
     * passed wherever that lambda type is expected.
     */
    override fun invoke(event: SportsAddonEvent, stream: SportsAddonStream) {
        // Argument order must mirror playAddonSource: captured fields first in declaration order,
        // then event and stream. Swapping entries could silently mismatch same-typed parameters
        // such as the several MutableState<String?> holders.
        playAddonSource(
            sportsAddonInstallations,
            context,
            retainedPlayingChannel,
            viewModel,
            rememberedChannelByCategory,
            categoryScope,
            sportsFailover,
            programActionLookupJob,
            programActionLookupGuard,
            programActionDialog,
            programActionVodMatch,
            programActionLookupInProgress,
            lastGuideUserNavigationAt,
            playingChannelId,
            focusedChannelId,
            epgPrefetchAnchorId,
            playingCatchupProgram,
            catchupPlaybackOffsetMs,
            fullscreenGuideOpen,
            isFullScreen,
            hudPokeSignal,
            event,
            stream,
        )
    }
}
