package com.zenvaria.tv.data.model

/** One guide programme, times in UTC milliseconds, the end exclusive. */
data class IptvProgram(
    val title: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
) {
    fun isLive(nowMs: Long): Boolean = nowMs in startUtcMillis until endUtcMillis
}
