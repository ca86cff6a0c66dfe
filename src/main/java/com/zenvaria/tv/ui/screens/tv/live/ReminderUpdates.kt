package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Suspending. The reminder list is rewritten in a single updateReminders transform rather than
 * read and written back separately.
 */
internal suspend fun updateSportsReminders(
    viewModel: TvViewModel,
    row: SportsGuideEvent,
    alert: Boolean,
) {
    // Transforms the stored reminder list by setting or clearing this event's reminder.
    viewModel.sportsPreferences.updateReminders { reminders -> withReminder(reminders, row, alert) }
}
