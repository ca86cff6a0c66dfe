/*
 * Passes the score-alerts flag to the sports preferences from a suspend function.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun setScoreAlerts(
    viewModel: TvViewModel,
    enabled: Boolean,
) {
    viewModel.sportsPreferences.setScoreAlerts(enabled)
}
