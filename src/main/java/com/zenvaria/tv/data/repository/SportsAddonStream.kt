package com.zenvaria.tv.data.repository

/**
 * One stream a sports add-on offers for an event: its [url], an optional [title] (e.g. the feed's
 * language or quality) and the request [headers] the stream needs. Read from the add-on's JSON,
 * so the optional fields may be null.
 */
data class SportsAddonStream(
    val url: String,
    val title: String? = null,
    val headers: Map<String, String>? = null,
)
