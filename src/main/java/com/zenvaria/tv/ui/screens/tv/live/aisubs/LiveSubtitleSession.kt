// Stand-in for the AI-subtitle service that transcribes the playing stream (it can't be had): no
// service is behind it and no subtitles are made; it only reports the status a session would have.
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Where the AI subtitles of the playing stream stand. */
sealed class LiveAiSubsStatus {
    object Idle : LiveAiSubsStatus()
    object Running : LiveAiSubsStatus()
    object NoKey : LiveAiSubsStatus()
    object InvalidKey : LiveAiSubsStatus()
    object Offline : LiveAiSubsStatus()
    data class QuotaPaused(val untilMs: Long) : LiveAiSubsStatus()
    data class Unsupported(val reason: String) : LiveAiSubsStatus()
}

/**
 * The AI subtitles of the playing stream, when the user has turned them on ([enabled]). The session
 * follows each newly prepared stream and reports its [status]: it needs the user's API key
 * ([apiKey]) and cannot listen to DRM-protected streams.
 */
class LiveSubtitleSession(private val apiKey: () -> String?) {
    private val statusFlow = MutableSharedFlow<LiveAiSubsStatus>(extraBufferCapacity = 8)
    val status: SharedFlow<LiveAiSubsStatus> = statusFlow

    @Volatile var enabled = false

    @Volatile var streamUrl: String? = null
        private set

    /** Follows the stream now prepared at [url]. */
    fun attach(url: String, drmProtected: Boolean) {
        streamUrl = url
        if (!enabled) return
        statusFlow.tryEmit(
            when {
                drmProtected -> LiveAiSubsStatus.Unsupported("DRM-protected stream")
                apiKey().isNullOrBlank() -> LiveAiSubsStatus.NoKey
                else -> LiveAiSubsStatus.Running
            },
        )
    }

    /** Stops following the stream. */
    fun release() {
        streamUrl = null
        statusFlow.tryEmit(LiveAiSubsStatus.Idle)
    }
}
