package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram

/** Per-channel guide time corrections, from the playlist's `tvg-shift` (hours). */
class IptvGuideFixes(private val offsetsMs: Map<String, Long>) {
    fun offsetMsFor(guideId: String): Long = offsetsMs[guideId] ?: 0L
}

/** A copy with every programme moved by [offsetMs]. */
fun IptvNowNext.shiftGuide(offsetMs: Long): IptvNowNext {
    if (offsetMs == 0L) return this
    fun IptvProgram.moved() = copy(startUtcMillis = startUtcMillis + offsetMs, endUtcMillis = endUtcMillis + offsetMs)
    return IptvNowNext(now?.moved(), next?.moved(), later?.moved(), upcoming.map { it.moved() })
}
