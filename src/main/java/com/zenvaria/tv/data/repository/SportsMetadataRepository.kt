package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.api.withQuery
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsGameDetails

/** The sports metadata service: fixtures of a day with artwork and broadcasters, and game details. */
class SportsMetadataRepository(private val baseUrl: String = serviceUrl("sports", 17651)) {
    /** The fixtures of one UTC day, written `yyyy-MM-dd`. */
    suspend fun fixturesOfDay(day: String): List<SportsEventArtwork> =
        httpGetJson<Array<SportsEventArtwork>>(withQuery("$baseUrl/fixtures", "day" to day)).toList()

    suspend fun gameDetails(eventId: String): SportsGameDetails =
        httpGetJson(withQuery("$baseUrl/game", "id" to eventId))
}
