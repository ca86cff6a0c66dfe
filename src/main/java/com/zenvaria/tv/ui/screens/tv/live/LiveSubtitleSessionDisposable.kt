/*
 * Calls release on the live subtitle session once the owning effect leaves composition.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession

internal class LiveSubtitleSessionDisposable(
    private val liveAiSession: LiveSubtitleSession,
) : DisposableEffectResult {
    override fun dispose() {
        liveAiSession.release()
    }
}
