/*
 * Builds the sports guide catalogue from events, fixture artwork and channels on the default
 * dispatcher, then passes the result through reuseIfEqual with the previous catalogue.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsEventArtwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sportsCatalogue(
    sportsEvents: List<SportsGuideEvent>,
    fixtureArtwork: List<SportsEventArtwork>,
    fixtureChannels: List<IptvChannel>,
    previousCatalogue: List<SportsGuideEvent>,
    guideClockMillis: State<Long>,
): List<SportsGuideEvent> = withContext(Dispatchers.Default) {
    // The clock state is read once here, so a single build sees one guide time; previousCatalogue
    // takes no part in the build itself.
    buildSportsCatalogue(
        sportsEvents,
        fixtureArtwork,
        fixtureChannels,
        guideClockMillis.value,
    ).reuseIfEqual(previousCatalogue)
}
