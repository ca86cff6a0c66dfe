package com.zenvaria.tv.data.model

/** An event listed by a sports add-on; [key] is unique across add-ons and stays the same on refresh. */
data class SportsAddonEvent(
    val key: String,
    val title: String,
    val sport: String?,
    val competition: String?,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
)
