package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import java.io.IOException

/** How bad a playback problem shown over the player is. */
enum class PlaybackDiagnosticSeverity { Warning, Error }

/** A playback problem shown over the player: a [title] and a [detail] line. */
data class PlaybackDiagnostic(val title: String, val detail: String, val severity: PlaybackDiagnosticSeverity)

/** A live stream that ended cleanly; the error path restarts it within the EOF restart limit. */
class LiveCleanEofException : IOException("Live stream ended cleanly")

/** The subtitle mode a channel starts in until the user picks a subtitle for it. */
enum class LiveSubtitleDefault { Off, Auto }

/** What the stream info panel shows of the playing stream; all empty until tracks are known. */
data class LiveStreamTechInfo(
    val videoMimeType: String? = null,
    val audioLanguage: String? = null,
    val audioTracks: Int = 0,
    val subtitleTracks: Int = 0,
)

/** Fills [streamStatsState] from the selected tracks of the playing stream. */
internal class LivePlaybackQualityListener(
    private val streamStatsState: MutableState<LiveStreamTechInfo>,
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        val selected = tracks.groups.flatMap { g -> (0 until g.length).filter(g::isTrackSelected).map { g.type to g.getTrackFormat(it) } }
        streamStatsState.value = LiveStreamTechInfo(
            videoMimeType = selected.firstOrNull { it.first == C.TRACK_TYPE_VIDEO }?.second?.sampleMimeType,
            audioLanguage = selected.firstOrNull { it.first == C.TRACK_TYPE_AUDIO }?.second?.language,
            audioTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.sumOf { it.length },
            subtitleTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }.sumOf { it.length },
        )
    }
}

/** Start-up timing of the playing stream: from prepare to READY and to the first frame. */
internal object LiveTvPerf {
    @Volatile private var preparedAtMs = 0L

    fun start() {
        preparedAtMs = SystemClock.elapsedRealtime()
    }

    fun ready() = log("ready")

    fun firstFrame() = log("first frame")

    private fun log(stage: String) {
        if (preparedAtMs > 0L) System.err.println("[IPTV] $stage after ${SystemClock.elapsedRealtime() - preparedAtMs} ms")
    }
}

/**
 * How many recoveries a playback error kind may claim: at most [maxClaims] within [windowMs] of
 * the [clock]. Live and catch-up playback draw on separate allowances.
 */
internal class LiveRecoveryBudget(
    private val clock: () -> Long,
    private val maxClaims: Int = 3,
    private val windowMs: Long = 60_000L,
) {
    private val claims = mapOf(false to ArrayDeque<Long>(), true to ArrayDeque<Long>())

    @Synchronized
    fun claim(isCatchup: Boolean): Boolean {
        val now = clock()
        val times = claims.getValue(isCatchup)
        while (times.isNotEmpty() && now - times.first() >= windowMs) times.removeFirst()
        if (times.size >= maxClaims) return false
        times.addLast(now)
        return true
    }
}
