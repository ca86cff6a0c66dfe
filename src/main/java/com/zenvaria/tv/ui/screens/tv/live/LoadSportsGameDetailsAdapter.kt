package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsGameDetails
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Bound to a receiver: loadSportsGameDetails of that view model, taking the event id.
 */
internal class LoadSportsGameDetailsAdapter(
    private val receiver: TvViewModel
) : suspend (String) -> SportsGameDetails {
    override suspend fun invoke(eventId: String): SportsGameDetails =
        receiver.loadSportsGameDetails(eventId)
}
