package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.StalkerPortalSupport

/** The playlist a channel id belongs to (see StalkerPortalSupport.playlistIdFromChannelId). */
fun channelPlaylistId(id: String): String? = StalkerPortalSupport.playlistIdFromChannelId(id)

@JvmName("channelPlaylistIdExt")
fun String.channelPlaylistId(): String? = channelPlaylistId(this)

/** The channel's group is hidden by its playlist-scoped key or by its bare name. */
fun isHiddenPlaylistGroup(channel: EnrichedChannel, hiddenGroups: Set<String>): Boolean =
    PlaylistGroupKey.of(channel.source) in hiddenGroups || channel.source.group in hiddenGroups
