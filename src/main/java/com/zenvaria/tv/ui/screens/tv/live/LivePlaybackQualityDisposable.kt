/*
 * Removes the playback quality listener and its companion reset listener from the player on
 * disposal; the player keeps each added listener until it is removed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class LivePlaybackQualityDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: LivePlaybackQualityListener,
    private val resetListener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.removeListener(resetListener)
    }
}
