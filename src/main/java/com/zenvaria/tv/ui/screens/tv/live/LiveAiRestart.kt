/*
 * Turns a pending AI-restart request into a fresh prepare of the stream that was last set up. The
 * counter is the trigger, and the URL is taken from the last-prepared state at call time. Every
 * other preparation input comes from the other last-prepared states or the caller's arguments. The
 * work is a closure around prepareStream that turns off subtitle preservation, turns on autoplay,
 * reuses the last MIME type as an override and passes the playing channel's DRM info. The closure
 * is not run here; it goes to the stream gate's reopen along with a staleness check keyed on the
 * channel id.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.network.IptvHttpClient
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession
import kotlinx.coroutines.CoroutineScope

/**
 * Re-prepares the last prepared stream of [playingChannel] when [liveAiRestartRequest]
 * is non-zero. No-op while the counter is zero or nothing has been prepared yet. The
 * re-prepare is handed to [liveStreamGate] together with a check that the playing
 * channel id is still the one read here.
 */
internal fun liveAiRestart(
    liveStreamGate: LiveTvStreamGate,
    coroutineScope: CoroutineScope,
    liveAiRestartRequest: MutableIntState,
    lastPreparedStreamUrl: MutableState<String?>,
    playingChannel: EnrichedChannel?,
    lastPreparedIsHls: MutableState<Boolean>,
    lastPreparedHeaders: MutableState<Map<String, String>>,
    lastPreparedMimeType: MutableState<String?>,
    baseRequestHeaders: Map<String, String>,
    exoPlayer: ExoPlayer,
    catchupUrlAnchorOffsetMs: Long,
    iptvHttpClient: IptvHttpClient,
    liveAiSession: LiveSubtitleSession,
    context: Context,
    playbackForeground: MutableState<Boolean>,
    sportsHiddenPlayback: State<Boolean>,
    playingChannelId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    lastPreparedCatchupOffsetMs: MutableLongState,
    playerIsBuffering: MutableState<Boolean>,
    liveAccountBusy: MutableState<LiveAccountBusy?>,
    liveReadySinceMs: MutableState<Long?>,
    playerRetryCount: MutableIntState,
    liveEofRestarts: MutableIntState,
    playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    catchupPlaybackOffsetMs: MutableLongState,
) {
    // Only zero versus non-zero matters; the counter's value is not used further, so 1 and 5
    // behave the same.
    val aiRestartTicket = liveAiRestartRequest.intValue
    if (aiRestartTicket == 0) return
    // The URL is captured before the closure is built, so the restart uses this URL even though
    // the HLS flag, headers and MIME type are read later. A null URL means nothing has been
    // prepared, and the request is ignored.
    val url = lastPreparedStreamUrl.value ?: return
    // HLS flag, headers, DRM and MIME type are read when the restart actually runs.
    val restart: () -> Unit = {
        val isHls = lastPreparedIsHls.value
        val requestHeaders = lastPreparedHeaders.value
        val channelDrm = playingChannel?.source?.drmInfo
        prepareStream(
            baseRequestHeaders = baseRequestHeaders,
            exoPlayer = exoPlayer,
            catchupUrlAnchorOffsetMs = catchupUrlAnchorOffsetMs,
            liveStreamGate = liveStreamGate,
            iptvHttpClient = iptvHttpClient,
            liveAiSession = liveAiSession,
            context = context,
            playingChannel = playingChannel,
            playbackForeground = playbackForeground,
            sportsHiddenPlayback = sportsHiddenPlayback,
            lastPreparedStreamUrl = lastPreparedStreamUrl,
            playingChannelId = playingChannelId,
            lastPreparedIsHls = lastPreparedIsHls,
            lastPreparedHeaders = lastPreparedHeaders,
            playingCatchupProgram = playingCatchupProgram,
            lastPreparedCatchupOffsetMs = lastPreparedCatchupOffsetMs,
            playerIsBuffering = playerIsBuffering,
            liveAccountBusy = liveAccountBusy,
            liveReadySinceMs = liveReadySinceMs,
            lastPreparedMimeType = lastPreparedMimeType,
            playerRetryCount = playerRetryCount,
            liveEofRestarts = liveEofRestarts,
            playbackDiagnostic = playbackDiagnostic,
            catchupPlaybackOffsetMs = catchupPlaybackOffsetMs,
            url = url,
            isHls = isHls,
            requestHeaders = requestHeaders,
            preserveSessionSubtitle = false,
            drmInfo = channelDrm,
            autoPlay = true,
            mimeTypeOverride = lastPreparedMimeType.value,
        )
    }
    // This snapshot is taken when the reopen is requested. If playback was on channel "a" here and
    // has moved to "b" by the time the gate checks, isCurrent yields false. Two null ids compare
    // equal, so the check passes when no channel id was set.
    val launchChannelId = playingChannelId.value
    // The same restart closure serves as both applyReset and prepare, so either path prepares the
    // stream with identical inputs.
    liveStreamGate.reopen(
        scope = coroutineScope,
        isCurrent = { playingChannelId.value == launchChannelId },
        applyReset = { restart() },
        prepare = restart,
    )
}
