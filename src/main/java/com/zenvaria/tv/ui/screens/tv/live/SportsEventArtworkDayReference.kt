package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Bound reference to TvViewModel.loadSportsMetadataDay, taking the day string and suspending until
 * the artwork list is loaded.
 */
internal class SportsEventArtworkDayReference(private val receiver: Any?) :
    suspend (String) -> List<SportsEventArtwork> {
    /**
     * The receiver must be a TvViewModel, or this cast throws.
     */
    override suspend fun invoke(p1: String): List<SportsEventArtwork> =
        (receiver as TvViewModel).loadSportsMetadataDay(p1)
}
