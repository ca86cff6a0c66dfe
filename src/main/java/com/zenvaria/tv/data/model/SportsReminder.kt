package com.zenvaria.tv.data.model

/** A reminder set for a sports event or programme, one per [eventId]. */
data class SportsReminder(
    val eventId: String,
    val title: String,
    val startUtcMillis: Long,
)

/** A followed team or competition ([kind] is "team" or "competition"). */
data class SportsFollow(
    val kind: String,
    val name: String,
)
