package com.zenvaria.tv.data.model

import com.zenvaria.tv.data.repository.StalkerPortalSupport

/** Hidden and restricted group sets hold playlist-scoped group keys: `<playlistId>:<group>`. */
object PlaylistGroupKey {
    /** Without a playlist the key is the bare group name. */
    fun build(playlistId: String?, group: String): String =
        if (playlistId.isNullOrBlank()) group else "$playlistId:$group"

    /** The key of the channel's group, a blank group counting as "Ungrouped". */
    fun of(channel: IptvChannel): String =
        build(StalkerPortalSupport.playlistIdFromChannelId(channel.id), channel.group.ifBlank { "Ungrouped" })
}
