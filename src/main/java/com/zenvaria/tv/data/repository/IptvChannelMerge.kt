package com.zenvaria.tv.data.repository

/** Copies of one channel (in one playlist or across sources) share a merge key. */
object IptvChannelMerge {
    /** The guide id, else the tvg name, trimmed and lower-cased; blank when the channel has neither. */
    fun key(epgId: String?, tvgName: String?): String =
        (epgId?.takeIf { it.isNotBlank() } ?: tvgName.orEmpty()).trim().lowercase()
}
