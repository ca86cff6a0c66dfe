/*
 * Publishes freshly fetched sports addon events into shared state, merged over events loaded from
 * disk.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.SportsAddonEvent

suspend fun refreshAddonEvents(
    events: List<SportsAddonEvent>,
    refreshing: Boolean,
    diskBase: List<SportsAddonEvent>,
    addonEvents: MutableState<List<SportsAddonEvent>>,
) {
    // Skipping here leaves the state's current events untouched during a refresh or after an empty
    // fetch.
    if (refreshing || events.isEmpty()) return
    // Refreshed events override disk events with the same key
    val authoritative = if (diskBase.isEmpty()) {
        events
    } else {
        (diskBase.associateBy { it.key } + events.associateBy { it.key }).values.toList()
    }
    // After a merge, disk order is kept with replaced values in place, and new keys follow in
    // fetched order.
    addonEvents.value = authoritative
}
