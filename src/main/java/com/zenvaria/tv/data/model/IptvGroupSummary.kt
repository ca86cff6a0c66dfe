package com.zenvaria.tv.data.model

/** A group of the paged channel store and the number of channels in it. */
data class IptvGroupSummary(val playlistId: String?, val group: String, val count: Int)
