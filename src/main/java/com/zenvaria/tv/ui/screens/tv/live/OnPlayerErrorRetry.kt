/*
 * Retries a failed live or catch-up playback after a growing delay, then prepares the player again
 * with a freshly chosen source. Control runs from the delay through the foreground checks and an
 * optional stream-slot reconnect, then to choosing the URL, posting diagnostics, and finally
 * prepareStream. prepareStream receives the same Compose state holders that normal playback uses,
 * so a retry updates the shared player state. Any early return leaves the player untouched, and a
 * failed URL resolution only posts an error diagnostic.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.network.IptvHttpClient
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * nextAttempt sets both the length of the wait and, for catch-up, the attempt index given to
 * resolvePlayableStreamUrl. A non-null retryProgram marks a catch-up retry throughout the
 * function.
 */
internal suspend fun onPlayerErrorRetry(
    nextAttempt: Int,
    liveDrop: LiveDrop?,
    liveStreamGate: LiveTvStreamGate,
    error: PlaybackException,
    catchupCandidateCount: Int,
    context: Context,
    maxRetryCount: Int,
    retryHeaders: Map<String, String>,
    retryProgram: IptvProgram?,
    catchupUrlAnchorOffsetMs: Long,
    retryChannel: IptvChannel?,
    playbackForeground: MutableState<Boolean>,
    sportsHiddenPlayback: State<Boolean>,
    liveAccountBusy: MutableState<LiveAccountBusy?>,
    preparedIsHls: Boolean,
    unsupportedContainer: Boolean,
    httpCode: Int?,
    limitedStream: Boolean,
    prepared: String,
    viewModel: TvViewModel,
    retryStreamProgram: IptvProgram?,
    playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    playerPositionMs: MutableLongState,
    baseRequestHeaders: Map<String, String>,
    exoPlayer: ExoPlayer,
    iptvHttpClient: IptvHttpClient,
    liveAiSession: LiveSubtitleSession,
    playingChannel: EnrichedChannel?,
    lastPreparedStreamUrl: MutableState<String?>,
    playingChannelId: MutableState<String?>,
    lastPreparedIsHls: MutableState<Boolean>,
    lastPreparedHeaders: MutableState<Map<String, String>>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    lastPreparedCatchupOffsetMs: MutableLongState,
    playerIsBuffering: MutableState<Boolean>,
    liveReadySinceMs: MutableState<Long?>,
    lastPreparedMimeType: MutableState<String?>,
    playerRetryCount: MutableIntState,
    liveEofRestarts: MutableIntState,
    catchupPlaybackOffsetMs: MutableLongState,
) {
    // The wait grows linearly with the attempt: attempt 3 waits 3000 ms, and attempt 0 does not
    // wait. Because delay is cancellable, cancelling the calling coroutine ends the retry here.
    delay(nextAttempt * 1_000L)
    // Abandon the retry if, during the wait, playback left the foreground or became hidden sports
    // playback.
    if (!playbackForeground.value || sportsHiddenPlayback.value) return
    // Re-assert the tracked stream slot after the backoff, before retrying.
    if (liveDrop != null) {
        // Only Busy stops the retry. For any other result the foreground checks run again after
        // reconnect returns, before a source is chosen.
        when (val gate = liveStreamGate.reconnect(liveDrop)) {
            is LiveTvGateResult.Busy -> {
                // Records the active and max counts so the account-full state can be shown, then
                // returns without preparing.
                liveAccountBusy.value = LiveAccountBusy(gate.active, gate.max)
                System.err.println("[IPTV] Account full at reconnect active=${gate.active} max=${gate.max}")
                return
            }
            else -> if (!playbackForeground.value || sportsHiddenPlayback.value) return
        }
    }
    // Reuse the prepared HLS URL when the retry policy allows it; otherwise
    // resolve the channel's stream again.
    val retryUrl = runCatching {
        // The prepared HLS URL is reused only when shouldReusePreparedLiveHls approves. Otherwise
        // the channel is resolved again, and with no channel the prepared URL is kept with its
        // original HLS flag.
        if (shouldReusePreparedLiveHls(
                preparedIsHls,
                retryProgram != null,
                unsupportedContainer,
                httpCode,
                limitedStream &&
                    retryChannel?.id?.startsWith("stalker:") == true,
            )
        ) IptvPlaybackTarget(url = prepared, isHls = true)
        else retryChannel?.let {
            // Catch-up retries pass nextAttempt, while live retries pass 0. The last argument is
            // true for an unsupported container or for a status that isMissingPlaybackResource
            // accepts.
            viewModel.resolvePlayableStreamUrl(
                it,
                retryStreamProgram ?: retryProgram,
                true,
                if (retryProgram != null) nextAttempt else 0,
                unsupportedContainer || isMissingPlaybackResource(httpCode),
            )
        } ?: IptvPlaybackTarget(url = prepared, isHls = preparedIsHls)
    }
        .onFailure { failure ->
            if (failure is CancellationException) throw failure
            // Cancellation is rethrown above, so only other failures reach this point. The detail
            // falls back to the classified player error when the failure has no message, and
            // getOrNull then makes the function return.
            playbackDiagnostic.value = PlaybackDiagnostic(
                context.getString(
                    if (retryProgram != null) R.string.live_diag_catchup_unavailable
                    else R.string.live_diag_playback_failed,
                ),
                failure.message ?: classifyPlaybackError(error),
                PlaybackDiagnosticSeverity.Error,
            )
            // Logs whether the failed resolve was for catch-up, along with the player error code.
            System.err.println(
                "[IPTV] Retry resolve failed catchup=${retryProgram != null} " +
                    "code=${error.errorCodeName} reason=${failure.message}",
            )
        }
        .getOrNull() ?: return

    // The URL is logged through redactPlaybackUrl, and the status shows "-" when httpResponseCode
    // returns null.
    System.err.println(
        "[IPTV] Retrying live playback attempt=$nextAttempt " +
            "code=${error.errorCodeName} status=${httpResponseCode(error) ?: "-"} " +
            "candidates=$catchupCandidateCount url=${redactPlaybackUrl(retryUrl.url)}",
    )
    // With nextAttempt 2 and maxRetryCount 5, the warning reads "Attempt 2/5 after" followed by
    // the classified error.
    playbackDiagnostic.value = PlaybackDiagnostic(
        context.getString(R.string.live_diag_retrying_source),
        "Attempt $nextAttempt/$maxRetryCount after ${classifyPlaybackError(error)}",
        PlaybackDiagnosticSeverity.Warning,
    )

    // Catch-up retries resume at the current program-relative position.
    val stableOffsetMs = if (retryProgram != null) {
        (playerPositionMs.longValue - catchupUrlAnchorOffsetMs).coerceAtLeast(0L)
    } else 0L
    // For catch-up, a player position of 90000 ms with an anchor of 30000 ms gives a resume offset
    // of 60000 ms. A position below the anchor clamps to 0. The retry headers and the chosen URL's
    // HLS flag and MIME type are passed along here.
    prepareStream(
        baseRequestHeaders, exoPlayer, catchupUrlAnchorOffsetMs, liveStreamGate, iptvHttpClient,
        liveAiSession, context, playingChannel, playbackForeground, sportsHiddenPlayback,
        lastPreparedStreamUrl, playingChannelId, lastPreparedIsHls, lastPreparedHeaders,
        playingCatchupProgram, lastPreparedCatchupOffsetMs, playerIsBuffering, liveAccountBusy,
        liveReadySinceMs, lastPreparedMimeType, playerRetryCount, liveEofRestarts, playbackDiagnostic,
        catchupPlaybackOffsetMs,
        retryUrl.url,
        retryUrl.isHls,
        retryHeaders,
        false,
        stableOffsetMs,
        retryChannel?.drmInfo,
        true,
        retryUrl.mimeType,
    )
}
