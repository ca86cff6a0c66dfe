/*
 * Suspends while the view model's sports preferences rebuild their reminders through withReminder
 * for this event and enabled flag.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun updateSportsReminder(
    viewModel: TvViewModel,
    event: SportsGuideEvent,
    enabled: Boolean
) {
    viewModel.sportsPreferences.updateReminders {
        withReminder(it, event, enabled)
    }
}
