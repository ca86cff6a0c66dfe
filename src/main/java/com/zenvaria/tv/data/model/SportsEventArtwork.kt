package com.zenvaria.tv.data.model

/**
 * One fixture of a day from the sports metadata source: its title ("Home v Away"), times, image and,
 * when known, the fixture's teams and broadcasters.
 */
data class SportsEventArtwork(
    val eventId: String,
    val title: String,
    val sport: String?,
    val competition: String?,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val imageUrl: String?,
    val fixture: SportsFixture?,
)

/** Teams of a fixture and the networks that broadcast it. */
data class SportsFixture(
    val home: String,
    val away: String,
    val broadcasters: List<SportsBroadcaster>,
)

/** A broadcaster of a fixture; [country] is an ISO code when the source gives one. */
data class SportsBroadcaster(
    val name: String,
    val country: String?,
)
