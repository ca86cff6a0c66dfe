package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.serviceGson
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.api.withQuery
import com.zenvaria.tv.data.model.SportsAddonEvent

/**
 * The sports add-on source: its listed events and the streams of one event. The last events listed
 * are kept on disk, so the tab has them before a refresh answers.
 */
class SportsAddonRepository(
    context: Context,
    private val baseUrl: String = serviceUrl("sportsaddon", 17652),
) {
    private val prefs = context.getSharedPreferences("sports_addon_events", Context.MODE_PRIVATE)

    suspend fun events(): List<SportsAddonEvent> =
        httpGetJson<Array<SportsAddonEvent>>("$baseUrl/events").toList()

    /** The streams the add-on offers for [event]. */
    suspend fun resolve(event: SportsAddonEvent): List<SportsAddonStream> =
        httpGetJson<Array<SportsAddonStream>>(withQuery("$baseUrl/streams", "event" to event.key)).toList()

    fun storedEvents(): List<SportsAddonEvent> =
        prefs.getString("events", null)?.let { serviceGson.fromJson(it, Array<SportsAddonEvent>::class.java).toList() }.orEmpty()

    fun storeEvents(events: List<SportsAddonEvent>) {
        prefs.edit().putString("events", serviceGson.toJson(events)).apply()
    }
}
