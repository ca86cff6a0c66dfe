/*
 * Gathers lookup keys for the broadcasters named on the current fixture artwork, computing them on
 * the default dispatcher.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.SportsBroadcaster
import com.zenvaria.tv.data.model.SportsEventArtwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun broadcasterKeys(sportsArtworkState: MutableState<List<SportsEventArtwork>>): Set<String> = withContext(Dispatchers.Default) {
    // Artwork with no fixture adds nothing. A name and country pair repeated across fixtures is
    // dropped before key generation, so sportsBroadcasterKeys runs once per pair, and the final
    // set merges keys that different pairs share.
    sportsArtworkState.value
        .asSequence()
        .flatMap { it.fixture?.broadcasters.orEmpty().asSequence() }
        .distinctBy { broadcaster: SportsBroadcaster -> broadcaster.name to broadcaster.country }
        .flatMap { broadcaster -> sportsBroadcasterKeys(broadcaster.name, broadcaster.country).asSequence() }
        .toSet()
}
