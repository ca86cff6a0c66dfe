package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.PlaylistGroupKey

private val adultWords = Regex("""\b(adult|xxx|porn)\b|18\+""", RegexOption.IGNORE_CASE)

/** A channel is adult when its group, or its name, says so. */
fun isAdultGroup(group: String, name: String): Boolean =
    adultWords.containsMatchIn(group) || adultWords.containsMatchIn(name)

/** The full enrichment: numbered [index], adult by group or by name. */
fun enrich(channel: IptvChannel, index: Int): EnrichedChannel =
    EnrichedChannel(channel.id, channel, index, isAdultGroup(channel.group, channel.name))

/** The cheap enrichment for large lists: numbered [index], adult by group only (no name scan). */
fun enrichForFastStartup(channel: IptvChannel, index: Int): EnrichedChannel =
    EnrichedChannel(channel.id, channel, index, adultWords.containsMatchIn(channel.group))

@JvmName("enrichForFastStartupExt")
fun IptvChannel.enrichForFastStartup(index: Int): EnrichedChannel = enrichForFastStartup(this, index)

/** The channel's playlist-scoped group key (see PlaylistGroupKey.of) is in [groups]. */
fun isRestrictedPlaylistGroup(channel: IptvChannel, groups: Set<String>): Boolean =
    PlaylistGroupKey.of(channel) in groups

fun isRestrictedPlaylistGroup(channel: EnrichedChannel, groups: Set<String>): Boolean =
    isRestrictedPlaylistGroup(channel.source, groups)

@JvmName("isRestrictedPlaylistGroupExt")
fun EnrichedChannel.isRestrictedPlaylistGroup(groups: Set<String>): Boolean = isRestrictedPlaylistGroup(this, groups)

/** [previous] when equal to [incoming], so that Compose sees a stable instance. */
fun <T> reuseIfEqual(incoming: List<T>, previous: List<T>): List<T> = if (incoming == previous) previous else incoming

@JvmName("reuseIfEqualExt")
fun <T> List<T>.reuseIfEqual(previous: List<T>): List<T> = reuseIfEqual(this, previous)
