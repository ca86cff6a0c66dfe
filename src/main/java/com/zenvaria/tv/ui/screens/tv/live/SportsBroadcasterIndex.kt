package com.zenvaria.tv.ui.screens.tv.live

/** The channels' ids by broadcaster key (see sportsBroadcasterKeys), to match a fixture's broadcasters. */
class SportsBroadcasterIndex(channels: List<EnrichedChannel>) {
    private val idsByKey: Map<String, List<String>> = channels
        .flatMap { channel -> sportsBroadcasterKeys(channel.source.name, null).map { it to channel.id } }
        .groupBy({ it.first }, { it.second })

    /** The ids of the channels whose key is one of [keys], each once. */
    fun matchingIds(keys: Set<String>): Collection<String> = keys.flatMapTo(LinkedHashSet()) { idsByKey[it].orEmpty() }
}
