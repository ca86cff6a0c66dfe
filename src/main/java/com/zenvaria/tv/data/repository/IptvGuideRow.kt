package com.zenvaria.tv.data.repository

/** One stored guide row as the guide index holds it, with its channel's guide time shift (not applied). */
data class IptvGuideRow(
    val title: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val shiftMs: Long,
)
