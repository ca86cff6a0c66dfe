package com.zenvaria.tv.data.model

/** State and score of one game from the sports metadata source. */
data class SportsGameDetails(
    val eventId: String,
    val status: String,
    val home: String,
    val away: String,
    val homeScore: Int?,
    val awayScore: Int?,
)
