package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsReminder
import kotlin.math.abs

// An add-on or fixture listing of a fixture may start this far from the guide's.
private const val SAME_FIXTURE_WINDOW_MS = 6L * 60L * 60L * 1000L

private fun SportsEventArtwork.identity(): String? =
    fixture?.let { sportsEventIdentity(it.home, it.away) } ?: sportsTitleIdentity(title)

/** The channels whose names share a match key with the fixture's broadcasters. */
private fun broadcastingChannels(artwork: SportsEventArtwork, channels: List<IptvChannel>): List<IptvChannel> {
    val keys = artwork.fixture?.broadcasters.orEmpty().flatMap { sportsBroadcasterKeys(it.name, it.country) }.toSet()
    if (keys.isEmpty()) return emptyList()
    return channels.filter { channel -> sportsBroadcasterKeys(channel.name, null).any { it in keys } }
}

private fun SportsEventArtwork.matches(identity: String?, startUtcMillis: Long): Boolean =
    identity != null && identity() == identity && abs(this.startUtcMillis - startUtcMillis) < SAME_FIXTURE_WINDOW_MS

/**
 * The catalogue of the sports tab: the guide's events that have not ended, each with its fixture's
 * artwork and the broadcaster channels of that fixture added; then the fixtures the guide lacks that
 * a broadcaster channel carries. Ordered by start.
 */
fun buildSportsCatalogue(
    events: List<SportsGuideEvent>,
    artwork: List<SportsEventArtwork>,
    channels: List<IptvChannel>,
    nowMs: Long,
): List<SportsGuideEvent> {
    val fromGuide = events.filter { it.endUtcMillis > nowMs }.map { event ->
        val art = artwork.firstOrNull { it.matches(event.identity, event.startUtcMillis) } ?: return@map event
        event.copy(artwork = art, channels = (event.channels + broadcastingChannels(art, channels)).distinctBy { it.id })
    }
    val shown = fromGuide.mapNotNull { it.artwork?.eventId }.toSet()
    val fromFixtures = artwork.filter { it.eventId !in shown && it.endUtcMillis > nowMs }.mapNotNull { art ->
        val carriers = broadcastingChannels(art, channels).ifEmpty { return@mapNotNull null }
        SportsGuideEvent(
            "fixture:${art.eventId}", art.sport?.let(::sportsChannelSport) ?: GuideSport.OTHER, art.competition,
            art.title, art.startUtcMillis, art.endUtcMillis, carriers, art.identity(), art,
        )
    }
    return (fromGuide + fromFixtures).sortedBy { it.startUtcMillis }
}

/**
 * Attaches to each event the add-on events of its fixture, and adds the add-on events that match no
 * event as events of their own (no channels, with artwork when a fixture matches). Ended add-on
 * events are left out. Ordered by start.
 */
fun attachSportsAddonSources(
    events: List<SportsGuideEvent>,
    addon: List<SportsAddonEvent>,
    nowMs: Long,
    artwork: List<SportsEventArtwork>,
): List<SportsGuideEvent> {
    val current = addon.filter { it.endUtcMillis > nowMs }
    val used = HashSet<String>()
    val decorated = events.map { event ->
        val sources = current.filter {
            event.identity != null && sportsTitleIdentity(it.title) == event.identity &&
                abs(it.startUtcMillis - event.startUtcMillis) < SAME_FIXTURE_WINDOW_MS
        }
        sources.mapTo(used) { it.key }
        if (sources.isEmpty()) event else event.copy(addonEvents = sources)
    }
    val addonOnly = current.filter { it.key !in used }.map { source ->
        val identity = sportsTitleIdentity(source.title)
        SportsGuideEvent(
            "addon:${source.key}", source.sport?.let(::sportsChannelSport) ?: GuideSport.OTHER, source.competition,
            source.title, source.startUtcMillis, source.endUtcMillis, emptyList(), identity,
            artwork.firstOrNull { it.matches(identity, source.startUtcMillis) }, listOf(source),
        )
    }
    return (decorated + addonOnly).sortedBy { it.startUtcMillis }
}

/** The reminders with the event's reminder set ([enabled]) or cleared. */
fun withReminder(reminders: List<SportsReminder>, event: SportsGuideEvent, enabled: Boolean): List<SportsReminder> =
    reminders.withProgrammeReminder(SportsReminder(event.id, event.title, event.startUtcMillis), enabled)

/** The reminders with [reminder] set ([enabled]) or cleared, one per event id. */
fun List<SportsReminder>.withProgrammeReminder(reminder: SportsReminder, enabled: Boolean): List<SportsReminder> {
    val others = filterNot { it.eventId == reminder.eventId }
    return if (enabled) others + reminder else others
}
