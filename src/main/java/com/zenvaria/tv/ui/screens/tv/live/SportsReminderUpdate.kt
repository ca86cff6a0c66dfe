/*
 * Stores the change by rewriting the saved reminders, and the flag is inverted, so reminded=true
 * passes false to withProgrammeReminder.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal suspend fun TvViewModel.updateSportsReminder(
    reminder: SportsReminder,
    reminded: Boolean,
) = sportsPreferences.updateReminders { current ->
    current.withProgrammeReminder(reminder, !reminded)
}
