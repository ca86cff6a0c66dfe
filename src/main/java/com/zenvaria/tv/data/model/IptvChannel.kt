package com.zenvaria.tv.data.model

/**
 * One live channel of a playlist. [id] is `<playlistId>:<stream id>`, so the playlist can be read
 * back from it (see StalkerPortalSupport.playlistIdFromChannelId).
 */
data class IptvChannel(
    val id: String,
    val name: String,
    val group: String,
    val streamUrl: String,
    val epgId: String? = null,
    val tvgName: String? = null,
    val requestHeaders: Map<String, String> = emptyMap(),
    val drmInfo: IptvDrmInfo? = null,
)

/** A DRM-protected stream's scheme (e.g. `widevine`) and licence server. */
data class IptvDrmInfo(val scheme: String, val licenseUrl: String)
