/*
 * Tells the view model that live TV playback is no longer active when the effect is disposed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal class LiveTvPlaybackActiveDisposable(
    private val viewModel: TvViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setLiveTvPlaybackActive(false)
    }
}
