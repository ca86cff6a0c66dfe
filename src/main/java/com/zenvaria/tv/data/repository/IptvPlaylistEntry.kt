package com.zenvaria.tv.data.repository

/**
 * A playlist of the IPTV settings: its id, the name it is stored under, its playlist (M3U) and
 * guide (XMLTV) sources, and its switches.
 */
data class IptvPlaylistEntry(
    val id: String,
    val storedName: String,
    val m3uUrl: String,
    val epgUrl: String,
    val enabled: Boolean,
    val epgUrls: List<String>,
    val liveEnabled: Boolean,
    val moviesEnabled: Boolean,
    val seriesEnabled: Boolean,
    val catchupEnabled: Boolean,
    val autoRefresh: Boolean,
)
