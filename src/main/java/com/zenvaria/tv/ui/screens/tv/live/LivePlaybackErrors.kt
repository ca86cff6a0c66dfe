package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.network.IptvHlsFormatDetectedException
import java.net.SocketTimeoutException

/** A run this long since READY counts as healthy: a drop after it starts the attempts afresh. */
internal const val LIVE_HEALTHY_RUN_MS = 30_000L

/** Clean live EOFs restarted per channel before the error path gives up on them. */
internal const val MAX_LIVE_EOF_RESTARTS = 5

private fun PlaybackException.causes(): Sequence<Throwable> = generateSequence(cause) { it.cause }

/** The HLS playlist found where a progressive stream was prepared, if that is the error. */
internal fun iptvHlsFormatDetected(error: PlaybackException): IptvHlsFormatDetectedException? =
    error.causes().filterIsInstance<IptvHlsFormatDetectedException>().firstOrNull()

/** The stream stopped delivering: a player timeout or a read that timed out. */
internal fun isStuckBuffering(error: PlaybackException): Boolean =
    error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT || error.causes().any { it is SocketTimeoutException }

/**
 * The attempt number of a drop on a connection-limited account. After a healthy run since
 * [readySince] the count starts afresh: at 1, or at 0 (no wait) for a clean end of stream.
 * Otherwise the drop adds one to [count].
 */
internal fun liveDropAttempt(count: Int, readySince: Long?, now: Long, cleanEof: Boolean): Int {
    val healthy = readySince != null && now - readySince >= LIVE_HEALTHY_RUN_MS
    return when {
        healthy && cleanEof -> 0
        healthy -> 1
        else -> count + 1
    }
}

/** Another clean-EOF restart is allowed after [restarts] of them. */
internal fun liveEofRestartAllowed(restarts: Int): Boolean = restarts < MAX_LIVE_EOF_RESTARTS

/** [program] as the catch-up URL plays it: starting [anchorOffsetMs] later, never past its end. */
internal fun shiftedForCatchup(program: IptvProgram, anchorOffsetMs: Long): IptvProgram =
    program.copy(startUtcMillis = (program.startUtcMillis + anchorOffsetMs).coerceAtMost(program.endUtcMillis))

/** The HTTP status the stream answered with, if the error is a bad HTTP status. */
internal fun httpResponseCode(error: PlaybackException): Int? =
    error.causes().filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()?.responseCode

/** 404 and 410: the stream or playlist is not there. */
internal fun isMissingPlaybackResource(httpCode: Int?): Boolean = httpCode == 404 || httpCode == 410

/**
 * Whether the error earns another attempt: not past [maxRetries], never for refused credentials
 * (401, 403), and for a missing resource only on HLS, whose playlists come and go as the window
 * moves; a missing progressive stream does not come back by asking again.
 */
internal fun shouldRetryLiveTvPlayback(httpResponseCode: Int?, retryCount: Int, maxRetries: Int, isHls: Boolean): Boolean {
    if (retryCount > maxRetries) return false
    return when {
        httpResponseCode == 401 || httpResponseCode == 403 -> false
        isMissingPlaybackResource(httpResponseCode) -> isHls
        else -> true
    }
}

/**
 * A retry may reopen the prepared HLS URL as it is only for live HLS that failed for a passing
 * reason: not catch-up, not an unsupported container, not a missing resource, and not a
 * connection-limited Stalker stream, whose links are single-use.
 */
internal fun shouldReusePreparedLiveHls(
    preparedIsHls: Boolean,
    isCatchup: Boolean,
    unsupportedContainer: Boolean,
    httpCode: Int?,
    stalkerLimited: Boolean,
): Boolean = preparedIsHls && !isCatchup && !unsupportedContainer && !isMissingPlaybackResource(httpCode) && !stalkerLimited

/** A short reason for the error, for diagnostics and logs. */
internal fun classifyPlaybackError(error: PlaybackException): String {
    httpResponseCode(error)?.let { return "HTTP $it" }
    return when {
        error.causes().any { it is LiveCleanEofException } -> "stream ended"
        error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> "fell behind the live window"
        isStuckBuffering(error) -> "stream stalled"
        error.errorCode in 2000..2999 -> "network error"
        error.errorCode in 3000..3999 -> "unsupported or damaged stream"
        error.errorCode in 4000..4999 -> "decoder error"
        error.errorCode in 6000..6999 -> "DRM error"
        else -> "playback error"
    }
}

private val urlUserInfo = Regex("""(://)[^/@?#]+@""")
private val xtreamCredentials = Regex("""/(live|movie|series|timeshift)/[^/?#]+/[^/?#]+/""")

/** [url] with its credentials hidden: user info, panel user/password path parts, query values. */
internal fun redactPlaybackUrl(url: String): String {
    val path = url.substringBefore('?')
        .replace(urlUserInfo, "$1***@")
        .replace(xtreamCredentials, "/$1/***/***/")
    if ('?' !in url) return path
    val query = url.substringAfter('?').split('&')
        .joinToString("&") { if ('=' in it) it.substringBefore('=') + "=***" else it }
    return "$path?$query"
}

/**
 * A live item ended on a connection-limited account: providers end such streams when the slot is
 * taken, so it is a drop to restart rather than the end of the programme. An item of unknown
 * length counts as live.
 */
internal fun isLiveDropEnd(playbackState: Int, duration: Long, isCatchup: Boolean, connectionLimited: Boolean, live: Boolean): Boolean =
    playbackState == Player.STATE_ENDED && !isCatchup && connectionLimited && (live || duration == C.TIME_UNSET)

/**
 * If a catch-up seek is waiting to reopen the stream, reopens it at that offset instead of
 * treating the error as a failure: the offset becomes the playback offset and the reload signal
 * asks the screen to prepare the catch-up URL again. Returns whether it did.
 */
internal fun reopenCatchupAtPendingSeek(
    pendingCatchupSeekReopenMs: MutableState<Long?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    playerPositionMs: MutableLongState,
    lastPreparedStreamUrl: MutableState<String?>,
    playerIsBuffering: MutableState<Boolean>,
    catchupReloadSignal: MutableIntState,
    reason: String,
): Boolean {
    val offsetMs = pendingCatchupSeekReopenMs.value ?: return false
    pendingCatchupSeekReopenMs.value = null
    if (playingCatchupProgram.value == null || lastPreparedStreamUrl.value == null) return false
    catchupPlaybackOffsetMs.longValue = offsetMs
    playerPositionMs.longValue = offsetMs
    playerIsBuffering.value = true
    catchupReloadSignal.intValue++
    System.err.println("[IPTV] Reopening catch-up at ${offsetMs}ms ($reason)")
    return true
}
