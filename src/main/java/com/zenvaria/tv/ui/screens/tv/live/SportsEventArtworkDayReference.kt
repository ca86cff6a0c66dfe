/*
 * Exposes TvViewModel.loadSportsMetadataDay as a suspend function from a day string to that day's
 * artwork list.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal class SportsEventArtworkDayReference(private val receiver: TvViewModel) :
    suspend (String) -> List<SportsEventArtwork> {
    override suspend fun invoke(day: String): List<SportsEventArtwork> =
        receiver.loadSportsMetadataDay(day)
}
