/*
 * Tears down live playback on disposal: it releases the player, closes the stream gate, then asks
 * the connection tracker to cancel its connections asynchronously through the HTTP client.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

import com.zenvaria.tv.network.IptvPlaybackConnections

import com.zenvaria.tv.network.IptvHttpClient

internal class LivePlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val liveStreamGate: LiveTvStreamGate,
    private val playbackConnections: IptvPlaybackConnections,
    private val iptvHttpClient: IptvHttpClient,
) : DisposableEffectResult {
    override fun dispose() {
        // A released ExoPlayer cannot be reused; playing again needs a new instance.
        exoPlayer.release()
        liveStreamGate.close()
        playbackConnections.cancelAllAsync(iptvHttpClient)
    }
}
