package com.zenvaria.tv.data.repository

/** A resolved stream: the URL to play, whether it is HLS, and a MIME type to force, if any. */
data class IptvPlaybackTarget(val url: String, val isHls: Boolean, val mimeType: String? = null)

/**
 * How a channel's provider account may be streamed: at most [maxConnections] streams at once
 * (0: no limit).
 */
data class IptvStreamPolicy(val maxConnections: Int)

/** The URL names an HLS playlist. */
fun isHlsStreamUrl(url: String): Boolean = url.substringBefore('?').endsWith(".m3u8", ignoreCase = true)
