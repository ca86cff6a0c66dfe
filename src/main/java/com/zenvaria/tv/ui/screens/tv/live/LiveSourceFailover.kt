package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvRepository

/**
 * Moves a failing channel's playback to its backup copies (the same channel in other playlists,
 * from [copiesOf]), each tried once. Reaching READY ends the failure run, so a later failure may
 * try every copy again.
 */
internal class LiveSourceFailover(private val copiesOf: (IptvChannel) -> List<IptvChannel>) {
    private val tried = HashSet<String>()

    @Synchronized
    fun onPlaying() {
        tried.clear()
    }

    /**
     * Points [channel]'s playback at its next untried copy, in [repository], and returns true; false
     * when no copy is left.
     */
    @Synchronized
    fun switchAfterFailure(repository: IptvRepository, channel: IptvChannel): Boolean {
        tried += repository.playbackBackup(channel.id)?.id ?: channel.id
        val next = copiesOf(channel).firstOrNull { it.id != channel.id && it.id !in tried } ?: return false
        tried += next.id
        repository.usePlaybackBackup(channel.id, next)
        System.err.println("[IPTV] Failing over ${channel.id} to ${next.id}")
        return true
    }
}
