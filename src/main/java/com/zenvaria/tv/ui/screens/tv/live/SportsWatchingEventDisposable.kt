/*
 * Clears the watching event in the view model's sports preferences by setting it to null when
 * disposed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal class SportsWatchingEventDisposable(
    private val viewModel: TvViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.sportsPreferences.setWatchingEvent(null)
    }
}
