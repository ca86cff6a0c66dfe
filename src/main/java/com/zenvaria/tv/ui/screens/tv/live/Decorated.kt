/*
 * Attaches addon sources to the base guide events on the default dispatcher, then passes the
 * result through reuseIfEqual with the previously decorated list.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun decoratedEvents(
    baseForDecoration: List<SportsGuideEvent>,
    addonSnapshot: List<SportsAddonEvent>,
    fixtureArtwork: List<SportsEventArtwork>,
    previousDecorated: List<SportsGuideEvent>,
    guideClockMillis: State<Long>,
): List<SportsGuideEvent> = withContext(Dispatchers.Default) {
    // Unlike buildSportsCatalogue, this call takes the clock value before the artwork, so argument
    // order matters here; the clock is read once per call.
    attachSportsAddonSources(
        baseForDecoration,
        addonSnapshot,
        guideClockMillis.value,
        fixtureArtwork,
    ).reuseIfEqual(previousDecorated)
}
