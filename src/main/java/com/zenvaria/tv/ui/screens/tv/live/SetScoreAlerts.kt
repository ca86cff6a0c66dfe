package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Suspend wrapper, so callers change score alerts without reaching into sportsPreferences.
 */
internal suspend fun setScoreAlerts(viewModel: TvViewModel, enabled: Boolean) {
    viewModel.sportsPreferences.setScoreAlerts(enabled)
}
