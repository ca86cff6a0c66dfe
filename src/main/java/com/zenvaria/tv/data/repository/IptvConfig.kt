package com.zenvaria.tv.data.repository

/**
 * The saved IPTV account: its playlists (sources). A source's [m3u] and [epg] are either URLs or a
 * panel account (host, user and password joined by the panel's separator).
 */
data class IptvConfig(val sources: List<IptvSource> = emptyList())

data class IptvSource(val id: String, val name: String, val m3u: String, val epg: String)
