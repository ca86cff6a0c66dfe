package com.zenvaria.tv.data.repository

object StalkerPortalSupport {
    /** Channel ids are `<playlistId>:<stream id>`; an id without a prefix has no playlist. */
    fun playlistIdFromChannelId(id: String): String? =
        id.substringBefore(':', "").takeIf { it.isNotEmpty() }
}
