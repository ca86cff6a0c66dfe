/*
 * Reacts to ExoPlayer events for live and catch-up TV by writing shared Compose state that the
 * screen reads: the buffering flag, the diagnostic, the ready timestamp, the retry counters and
 * the cached tracks. onPlayerError runs a fixed chain of stages and stops at the first one that
 * takes over. The stages are: ignore the error, reopen a pending catch-up seek, re-prepare as HLS,
 * jump back into the live window, restart a stall, retry within a budget, and finally launch
 * source failover. Each retry or failover job it launches cancels the job held in retryJob and
 * takes its place. onMediaItemTransition and onTracksChanged reset or re-apply audio and subtitle
 * choices for each channel.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.network.IptvHttpClient
import com.zenvaria.tv.network.iptvProviderCooldownMs
import com.zenvaria.tv.network.isIptvProviderRequestPaused
import com.zenvaria.tv.network.isIptvStreamSessionClosed
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Player listener that keeps per-channel audio and subtitle choices in force across channel
 * switches and track updates. A choice remembered for the current channel id takes priority over
 * the defaults.
 *
 * Player listener for live TV playback: tracks the buffering state, recovers from playback
 * errors and schedules retries or a source failover.
 */
internal class LiveTvPlayerListener(
    private val sourceFailover: LiveSourceFailover,
    private val exoPlayer: ExoPlayer,
    private val liveStreamGate: LiveTvStreamGate,
    private val playerIsBuffering: MutableState<Boolean>,
    private val playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    private val pendingCatchupSeekReopenMs: MutableState<Long?>,
    private val liveReadySinceMs: MutableState<Long?>,
    private val playingCatchupProgram: MutableState<IptvProgram?>,
    private val retryJob: Ref.ObjectRef<Job?>,
    private val viewModel: TvViewModel,
    private val currentStreamUrl: String?,
    private val catchupUrlAnchorOffsetMs: Long,
    private val coroutineScope: CoroutineScope,
    private val liveWindowRecovery: LiveRecoveryBudget,
    private val stallRecovery: LiveRecoveryBudget,
    private val liveNetwork: IptvNetworkWatch,
    private val playingChannel: EnrichedChannel?,
    private val playbackForeground: MutableState<Boolean>,
    private val sportsHiddenPlayback: State<Boolean>,
    private val catchupPlaybackOffsetMs: MutableLongState,
    private val playerPositionMs: MutableLongState,
    private val lastPreparedStreamUrl: MutableState<String?>,
    private val catchupReloadSignal: MutableIntState,
    private val lastPreparedIsHls: MutableState<Boolean>,
    private val playingChannelId: MutableState<String?>,
    private val lastPreparedHeaders: MutableState<Map<String, String>>,
    private val baseRequestHeaders: Map<String, String>,
    private val iptvHttpClient: IptvHttpClient,
    private val liveAiSession: LiveSubtitleSession,
    private val context: Context,
    private val lastPreparedCatchupOffsetMs: MutableLongState,
    private val liveAccountBusy: MutableState<LiveAccountBusy?>,
    private val lastPreparedMimeType: MutableState<String?>,
    private val playerRetryCount: MutableIntState,
    private val liveEofRestarts: MutableIntState,
    private val pendingPlaybackRetry: MutableState<Job?>,
    private val latestPlayingChannelIdState: State<String?>,
    private val liveSubtitleChoices: SnapshotStateMap<String, String>,
    private val subtitleDefaultState: MutableState<LiveSubtitleDefault>,
    private val liveAudioChoices: SnapshotStateMap<String, String>,
    private val preferredAudioLanguageState: MutableState<String>,
    private val liveTracksState: MutableState<Tracks>,
) : Player.Listener {

    // Only records the first-frame timing mark and changes no state.
    override fun onRenderedFirstFrame() {
        LiveTvPerf.firstFrame()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Set on every state change, so moving to IDLE or ENDED also clears the flag; READY clears
        // it again below together with the rest of its reset.
        playerIsBuffering.value = playbackState == Player.STATE_BUFFERING
        // Reaching READY counts as recovery: the diagnostic is cleared, any pending catch-up seek
        // reopen is dropped, and the source failover is told that playback works.
        if (playbackState == Player.STATE_READY) {
            LiveTvPerf.ready()
            playbackDiagnostic.value = null
            playerIsBuffering.value = false
            pendingCatchupSeekReopenMs.value = null
            sourceFailover.onPlaying()
            // Stamp the first time the current channel reaches a healthy state.
            if (liveReadySinceMs.value == null) {
                // Left alone while already set, so READY events after later rebuffers keep the
                // original timestamp; liveDropAttempt reads this value when it numbers retries.
                liveReadySinceMs.value = SystemClock.elapsedRealtime()
            }
        }

        // Checked for every state, not only READY. When isLiveDropEnd reports an end, that end
        // enters onPlayerError as a network-connection failure caused by LiveCleanEofException,
        // which the retry stage recognises as a clean-EOF restart.
        if (
            isLiveDropEnd(
                playbackState = playbackState,
                duration = exoPlayer.duration,
                isCatchup = playingCatchupProgram.value != null,
                connectionLimited = liveStreamGate.isLimited,
                // Read the CURRENT item, not prepared state.
                live = exoPlayer.isCurrentMediaItemLive,
            )
        ) {
            onPlayerError(
                PlaybackException(
                    "Live stream ended",
                    LiveCleanEofException(),
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                ),
            )
        }
    }

    // Loading while not playing counts as buffering even in READY. Otherwise the flag is cleared
    // only in READY, so in IDLE or ENDED with loading stopped it keeps its last value.
    override fun onIsLoadingChanged(isLoading: Boolean) {
        if (exoPlayer.playbackState == Player.STATE_BUFFERING || (isLoading && !exoPlayer.isPlaying)) {
            playerIsBuffering.value = true
        } else if (exoPlayer.playbackState == Player.STATE_READY) {
            playerIsBuffering.value = false
        }
    }

    // The stages run in order and each returns once it takes over, so a single error is handled by
    // at most one stage.
    override fun onPlayerError(error: PlaybackException) {
        // Cleared first; the live-window stage sets it back to true before it re-prepares.
        playerIsBuffering.value = false
        // Gives up without any retry when the stream session was closed, when playback is not in
        // the foreground, or when it is hidden behind sports. It also stops when
        // reopenCatchupAtPendingSeek handles the error and returns true; the error code name goes
        // to that call as a label.
        if (
            isIptvStreamSessionClosed(error) ||
            !playbackForeground.value ||
            sportsHiddenPlayback.value ||
            reopenCatchupAtPendingSeek(
                pendingCatchupSeekReopenMs,
                playingCatchupProgram,
                catchupPlaybackOffsetMs,
                playerPositionMs,
                lastPreparedStreamUrl,
                playerIsBuffering,
                catchupReloadSignal,
                "error=${error.errorCodeName}",
            )
        ) {
            return
        }

        // Without a prepared URL there is nothing to re-prepare, so no later stage runs.
        val url = lastPreparedStreamUrl.value ?: return
        val detectedHls = iptvHlsFormatDetected(error)
        // HLS rescue applies only when the error reports HLS content for the exact URL that was
        // prepared as non-HLS, and the player's current item still belongs to the playing channel.
        // A null channel id is compared against the empty string.
        if (detectedHls?.sourceUrl == url && !lastPreparedIsHls.value && exoPlayer.currentMediaItem?.mediaId == (playingChannelId.value ?: "")) {
            retryJob.element?.cancel()
            // Records HLS for this stream through the view model, keyed by the playable URL (or
            // the prepared URL when there is none) and the source URL.
            viewModel.rememberPlaybackHls(
                playableStreamUrl = currentStreamUrl ?: url,
                requestHeaders = lastPreparedHeaders.value,
                sourceUrl = url,
            )
            // Catch-up resumes at the player position shifted back by the URL anchor.
            val resumeAtWall =
                if (playingCatchupProgram.value != null) {
                    (playerPositionMs.longValue - catchupUrlAnchorOffsetMs).takeIf { it >= 0 } ?: 0L
                } else {
                    0L
                }
            // Re-prepares the same URL, passing true where the stall stage passes the prepared HLS
            // flag. It reuses the last headers and resumes at resumeAtWall. For example, a
            // catch-up position of 600000 ms with a 120000 ms anchor resumes at 480000, and a
            // position below the anchor clamps to 0.
            val reopen: () -> Unit = {
                prepareStream(
                    baseRequestHeaders, exoPlayer, catchupUrlAnchorOffsetMs, liveStreamGate, iptvHttpClient,
                    liveAiSession, context, playingChannel, playbackForeground, sportsHiddenPlayback,
                    lastPreparedStreamUrl, playingChannelId, lastPreparedIsHls, lastPreparedHeaders,
                    playingCatchupProgram, lastPreparedCatchupOffsetMs, playerIsBuffering, liveAccountBusy,
                    liveReadySinceMs, lastPreparedMimeType, playerRetryCount, liveEofRestarts, playbackDiagnostic,
                    catchupPlaybackOffsetMs,
                    url,
                    true,
                    lastPreparedHeaders.value,
                    false,
                    resumeAtWall,
                    playingChannel?.source?.drmInfo,
                    true,
                )
            }
            // The channel id is captured now. The predicate given to the gate compares the live id
            // against it, which ties the reopen to the channel that failed. The same lambda is
            // passed for both callback arguments.
            val reopenKey = playingChannelId.value
            liveStreamGate.reopen(coroutineScope, { playingChannelId.value == reopenKey }, reopen, reopen)
            return
        }

        // Behind the live window: seek back to the default live position.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW &&
            liveWindowRecovery.claim(isCatchup = playingCatchupProgram.value != null)
        ) {
            // Reached only when liveWindowRecovery.claim grants a recovery for the current live or
            // catch-up mode; a refused claim falls through to the stall check.
            retryJob.element?.cancel()
            playbackDiagnostic.value = null
            playerIsBuffering.value = true
            // Seeks to the default position first, then prepares again and resumes, on the same
            // media item.
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
            System.err.println("[IPTV] Recovered expired live window at default live position")
            return
        }

        // The stall restart is also budget-gated, through stallRecovery.claim. It re-prepares with
        // the same URL, HLS flag, headers and MIME type but passes no resume position, and it goes
        // through the same channel-guarded gate reopen.
        if (isStuckBuffering(error) &&
            stallRecovery.claim(isCatchup = playingCatchupProgram.value != null)
        ) {
            retryJob.element?.cancel()
            System.err.println("[IPTV] Live playback stalled; restarting the stream")
            val reopen: () -> Unit = {
                prepareStream(
                    baseRequestHeaders, exoPlayer, catchupUrlAnchorOffsetMs, liveStreamGate, iptvHttpClient,
                    liveAiSession, context, playingChannel, playbackForeground, sportsHiddenPlayback,
                    lastPreparedStreamUrl, playingChannelId, lastPreparedIsHls, lastPreparedHeaders,
                    playingCatchupProgram, lastPreparedCatchupOffsetMs, playerIsBuffering, liveAccountBusy,
                    liveReadySinceMs, lastPreparedMimeType, playerRetryCount, liveEofRestarts, playbackDiagnostic,
                    catchupPlaybackOffsetMs,
                    url,
                    lastPreparedIsHls.value,
                    lastPreparedHeaders.value,
                    false,
                    drmInfo = playingChannel?.source?.drmInfo,
                    autoPlay = true,
                    mimeTypeOverride = lastPreparedMimeType.value,
                )
            }
            val reopenKey = playingChannelId.value
            liveStreamGate.reopen(coroutineScope, { playingChannelId.value == reopenKey }, reopen, reopen)
            return
        }

        // These values are read once here and passed into the launched coroutine, so the retry
        // works with the state as it stood at error time.
        val isHls = lastPreparedIsHls.value
        val parsingFailure = error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val gateLimited = liveStreamGate.isLimited
        // A clean-EOF restart is recognised only under a limited gate, and only for the synthetic
        // end-of-stream error raised in onPlaybackStateChanged.
        val restartAfterCleanEof = gateLimited && error.cause is LiveCleanEofException
        val now = SystemClock.elapsedRealtime()
        // Under a limited gate, liveDropAttempt picks the attempt number from the stored count,
        // the ready timestamp, the current time and the clean-EOF flag. Otherwise the number is
        // the stored count plus one, so 2 becomes 3.
        val retryAttempt =
            if (gateLimited) {
                liveDropAttempt(
                    playerRetryCount.intValue,
                    liveReadySinceMs.value,
                    now,
                    restartAfterCleanEof,
                )
            } else {
                playerRetryCount.intValue + 1
            }
        // Stored before the retry decision, so an attempt that ends in failover still counts.
        playerRetryCount.intValue = retryAttempt

        // The network watch classifies the drop only under a limited gate; otherwise the retry
        // receives null.
        val classifiedDrop =
            if (gateLimited) {
                liveNetwork.classifyDrop(error, now)
            } else {
                null
            }
        val source = playingChannel?.source
        val catchupProgram = playingCatchupProgram.value
        // Candidate URLs are looked up for the program shifted by the anchor offset, or for the
        // unshifted program when the shift yields null.
        val catchupPlayableProgram = catchupProgram?.let { shiftedForCatchup(it, catchupUrlAnchorOffsetMs) }
        val catchupPlayableCandidateCount =
            if (source != null && catchupProgram != null) {
                viewModel.iptvRepository
                    .getCatchupUrlCandidates(source, catchupPlayableProgram ?: catchupProgram)
                    .size
            } else {
                0
            }
        // For catch-up the ceiling is one retry per extra candidate URL, clamped to 0..2: one
        // candidate gives 0 and four give 2. Otherwise a container parsing failure gets 1 retry
        // and anything else gets 3.
        val catchupRetryAttemptsAllowed =
            if (catchupProgram != null) {
                (catchupPlayableCandidateCount - 1).coerceAtLeast(0).coerceAtMost(2)
            } else if (parsingFailure) {
                1
            } else {
                3
            }
        val httpStatus = httpResponseCode(error)
        // The helper weighs the HTTP status against the attempt number and the ceiling above.
        // Separately, a clean-EOF restart also needs liveEofRestartAllowed to accept the restarts
        // already made.
        val shouldRetry =
            shouldRetryLiveTvPlayback(
                httpResponseCode = httpStatus,
                retryCount = retryAttempt,
                maxRetries = catchupRetryAttemptsAllowed,
                isHls = catchupProgram != null,
            ) && !isIptvProviderRequestPaused(error) // never hammer the host during a pause window
                // Never burn retries while the provider cooldown window is open.
                && iptvProviderCooldownMs(httpStatus ?: 0, null, 0L) <= 0L
                && (!restartAfterCleanEof || liveEofRestartAllowed(liveEofRestarts.intValue))
        // The EOF counter rises only for clean-EOF restarts. The retry prefers the source's own
        // request headers over the last prepared ones. The previous job is cancelled before the
        // new coroutine starts.
        if (shouldRetry) {
            val retryHeaders = source?.requestHeaders ?: lastPreparedHeaders.value
            if (restartAfterCleanEof) liveEofRestarts.intValue += 1
            retryJob.element?.cancel()
            val retry = coroutineScope.launch {
                onPlayerErrorRetry(
                    retryAttempt,
                    classifiedDrop,
                    liveStreamGate,
                    error,
                    catchupPlayableCandidateCount,
                    context,
                    catchupRetryAttemptsAllowed,
                    retryHeaders,
                    catchupProgram,
                    catchupUrlAnchorOffsetMs,
                    source,
                    playbackForeground,
                    sportsHiddenPlayback,
                    liveAccountBusy,
                    isHls,
                    parsingFailure,
                    httpStatus,
                    gateLimited,
                    url,
                    viewModel,
                    catchupPlayableProgram,
                    playbackDiagnostic,
                    playerPositionMs,
                    baseRequestHeaders,
                    exoPlayer,
                    iptvHttpClient,
                    liveAiSession,
                    playingChannel,
                    lastPreparedStreamUrl,
                    playingChannelId,
                    lastPreparedIsHls,
                    lastPreparedHeaders,
                    playingCatchupProgram,
                    lastPreparedCatchupOffsetMs,
                    playerIsBuffering,
                    liveReadySinceMs,
                    lastPreparedMimeType,
                    playerRetryCount,
                    liveEofRestarts,
                    catchupPlaybackOffsetMs,
                )
            }
            // The new job is kept as the pending retry, tracked by the gate, and stored in
            // retryJob, where the next error's stages cancel it.
            pendingPlaybackRetry.value = retry
            liveStreamGate.track(retry)
            retryJob.element = retry
            return
        }

        // Shows a failure diagnostic with the error name and its classification, and logs the
        // code, HTTP status, allowed attempts, candidate count and redacted URL. It is built as a
        // lambda so it can run at once or be handed to the failover.
        val reportFailure: () -> Unit = {
            playbackDiagnostic.value =
                PlaybackDiagnostic(
                    context.getString(R.string.live_diag_playback_failed),
                    "${error.errorCodeName}: ${classifyPlaybackError(error)}",
                    PlaybackDiagnosticSeverity.Error,
                )
            System.err.println(
                "[IPTV] Live playback failed after retries code=${error.errorCode} name=${error.errorCodeName}" +
                    " status=${httpResponseCode(error) ?: "-"} attempts=$catchupRetryAttemptsAllowed" +
                    " candidates=$catchupPlayableCandidateCount url=${redactPlaybackUrl(url)}",
            )
        }
        // Without a channel source there is nothing to fail over to, so the failure is reported
        // immediately.
        if (source == null) {
            reportFailure()
            return
        }
        // Cancels any pending retry first so it does not run alongside the failover.
        retryJob.element?.cancel()
        // Out of retries: hand over to the source failover, which reports the failure itself.
        val failover = coroutineScope.launch {
            onPlayerErrorSwitchBackup(
                sourceFailover,
                viewModel,
                source,
                reportFailure,
                context,
                error,
                catchupProgram,
                catchupUrlAnchorOffsetMs,
                playingChannelId,
                playbackForeground,
                sportsHiddenPlayback,
                catchupPlayableProgram,
                playbackDiagnostic,
                playerPositionMs,
                baseRequestHeaders,
                exoPlayer,
                liveStreamGate,
                iptvHttpClient,
                liveAiSession,
                playingChannel,
                lastPreparedStreamUrl,
                lastPreparedIsHls,
                lastPreparedHeaders,
                playingCatchupProgram,
                lastPreparedCatchupOffsetMs,
                playerIsBuffering,
                liveAccountBusy,
                liveReadySinceMs,
                lastPreparedMimeType,
                playerRetryCount,
                liveEofRestarts,
                catchupPlaybackOffsetMs,
            )
        }
        // Tracked by the gate and kept in retryJob like a retry, but pendingPlaybackRetry is left
        // unchanged.
        liveStreamGate.track(failover)
        retryJob.element = failover
    }

    // A channel with no remembered subtitle choice is reset to the subtitle default, and one with
    // no remembered audio choice to the preferred language. Remembered choices are left to
    // onTracksChanged. A null channel id also takes both reset paths.
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (latestPlayingChannelIdState.value?.let { liveSubtitleChoices[it] } == null) {
            resetLiveSubtitleChoice(exoPlayer, subtitleDefaultState.value)
        }
        if (latestPlayingChannelIdState.value?.let { liveAudioChoices[it] } == null) {
            resetLiveAudioChoice(exoPlayer, preferredAudioLanguageState.value)
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Cache the current track list.
        liveTracksState.value = tracks
        // Tracks are cached even without a channel id; only the per-channel re-application below
        // needs one.
        val channelId = latestPlayingChannelIdState.value ?: return
        // Re-apply the remembered audio choice if the selected track differs from it.
        val remembered = liveAudioChoices[channelId]
        if (remembered != null) {
            // Compares option keys; when no track is selected the null key differs from the
            // remembered one, so the choice is applied again.
            val current = liveAudioOptions(tracks).firstOrNull { it.selected }?.key
            if (current != remembered) applyLiveAudioChoice(exoPlayer, remembered)
        }
        val rememberedSub = liveSubtitleChoices[channelId]
        if (rememberedSub != null) {
            // Same check for subtitles; only the key of the selected option is compared against
            // the remembered one.
            val current = liveSubtitleOptions(tracks, "").firstOrNull { it.selected }?.key
            if (current != rememberedSub) {
                applyLiveSubtitleChoice(exoPlayer, rememberedSub)
            }
        }
    }

    /**
     * Every other callback does nothing. Only the callbacks above matter here.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}
    override fun onAudioAttributesChanged(attributes: AudioAttributes) {}
    override fun onVolumeChanged(volume: Float) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onCues(cues: MutableList<Cue>) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
}
