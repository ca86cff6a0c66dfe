/*
 * Recovers from a playback error by moving the current channel to its next backup source and
 * restarting the player on it. The failover object is asked for a switch first. Only if that
 * succeeds does the code resolve a playable URL for the backup. It then posts a warning diagnostic
 * and hands the new URL to prepareStream. The Compose state holders passed in are shared with
 * prepareStream, which reads and updates them as the player is rebuilt.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.network.IptvHttpClient
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession
import java.util.concurrent.CancellationException

/**
 * Try the next backup source and, only once we've confirmed we have one,
 * re-prepare the player against it. If no backup is available, or resolving its
 * stream fails, the failure is shown; if the user has moved to another channel
 * or playback is no longer visible, nothing else happens.
 */
internal suspend fun onPlayerErrorSwitchBackup(
    failover: LiveSourceFailover,
    viewModel: TvViewModel,
    retryChannel: IptvChannel,
    showFailure: () -> Unit,
    context: Context,
    error: PlaybackException,
    retryProgram: IptvProgram?,
    catchupUrlAnchorOffsetMs: Long,
    playingChannelId: MutableState<String?>,
    playbackForeground: MutableState<Boolean>,
    sportsHiddenPlayback: State<Boolean>,
    retryStreamProgram: IptvProgram?,
    playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    playerPositionMs: MutableLongState,
    baseRequestHeaders: Map<String, String>,
    exoPlayer: ExoPlayer,
    liveStreamGate: LiveTvStreamGate,
    iptvHttpClient: IptvHttpClient,
    liveAiSession: LiveSubtitleSession,
    playingChannel: EnrichedChannel?,
    lastPreparedStreamUrl: MutableState<String?>,
    lastPreparedIsHls: MutableState<Boolean>,
    lastPreparedHeaders: MutableState<Map<String, String>>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    lastPreparedCatchupOffsetMs: MutableLongState,
    playerIsBuffering: MutableState<Boolean>,
    liveAccountBusy: MutableState<LiveAccountBusy?>,
    liveReadySinceMs: MutableState<Long?>,
    lastPreparedMimeType: MutableState<String?>,
    playerRetryCount: MutableIntState,
    liveEofRestarts: MutableIntState,
    catchupPlaybackOffsetMs: MutableLongState,
) {
    // Remember which channel failed so a channel change during the switch is detected.
    val failureKey = playingChannelId.value
    // The switch suspends, and its boolean result alone decides whether a retry happens; false
    // goes straight to the failure UI.
    val switched = failover.switchAfterFailure(viewModel.iptvRepository, retryChannel)
    if (!switched) {
        showFailure()
        return
    }
    // Checked only after the suspending switch, because the user may have changed channel or
    // hidden playback while it ran; failureKey holds the id from before the switch for that
    // comparison.
    if (!playbackForeground.value ||
        sportsHiddenPlayback.value ||
        playingChannelId.value != failureKey
    ) {
        return
    }
    val backupTarget = try {
        // The stream-specific program wins over the retry program when both are present.
        viewModel.resolvePlayableStreamUrl(
            retryChannel,
            retryStreamProgram ?: retryProgram,
            allowProviderHost = true
        )
    } catch (t: Throwable) {
        // Cancellation is rethrown so the coroutine still stops normally; any other error from
        // resolving the URL shows the failure UI without preparing the player.
        if (t is CancellationException) throw t
        showFailure()
        return
    }
    // The URL is passed through redactPlaybackUrl before it reaches the log.
    System.err.println("[IPTV] Switching to backup server url=${redactPlaybackUrl(backupTarget.url)}")
    // The message says the server is switching, while the category comes from classifying the
    // original error, so both are shown together.
    playbackDiagnostic.value = PlaybackDiagnostic(
        context.getString(com.zenvaria.tv.R.string.live_diag_switching_server),
        classifyPlaybackError(error),
        PlaybackDiagnosticSeverity.Warning
    )
    // Live playback (no retry program) starts at 0. For catch-up, position 90000 with anchor 30000
    // resumes at 60000; position 10000 with anchor 30000 gives a negative value and is clamped to
    // 0.
    val backupCatchupOffsetMs = if (retryProgram == null) 0L else {
        val computed = playerPositionMs.longValue - catchupUrlAnchorOffsetMs
        if (computed >= 0L) computed else 0L
    }
    // Headers and DRM come from the channel, and the MIME type from the resolved target; the
    // existing subtitle session is kept and playback starts at once.
    prepareStream(
        baseRequestHeaders,
        exoPlayer,
        catchupUrlAnchorOffsetMs,
        liveStreamGate,
        iptvHttpClient,
        liveAiSession,
        context,
        playingChannel,
        playbackForeground,
        sportsHiddenPlayback,
        lastPreparedStreamUrl,
        playingChannelId,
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
        playbackDiagnostic,
        catchupPlaybackOffsetMs,
        url = backupTarget.url,
        isHls = backupTarget.isHls,
        requestHeaders = retryChannel.requestHeaders,
        preserveSessionSubtitle = true,
        initialCatchupOffsetMs = backupCatchupOffsetMs,
        drmInfo = retryChannel.drmInfo,
        autoPlay = true,
        mimeTypeOverride = backupTarget.mimeType
    )
}
