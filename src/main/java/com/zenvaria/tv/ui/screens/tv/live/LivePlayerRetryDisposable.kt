/*
 * On disposal, cancels any pending retry job, then removes both the retry listener and the usage
 * listener from the player.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

internal class LivePlayerRetryDisposable(
    private val retryJob: Ref.ObjectRef<Job?>,
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
    private val usageListener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        // The job is read from the shared reference at dispose time, so the latest scheduled retry
        // is cancelled; null means none is pending.
        retryJob.element?.cancel()
        exoPlayer.removeListener(listener)
        exoPlayer.removeListener(usageListener)
    }
}
