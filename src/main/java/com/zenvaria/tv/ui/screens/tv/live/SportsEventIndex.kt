/*
 * Turns guide programmes into the events of a sports scan. accumulateSportsGuideEvents filters
 * each channel's in-memory programmes and resolves them. A named fixture goes to add, which merges
 * it into an overlapping event of the same identity. A live sports programme that names no fixture
 * goes to addChannelOnly. The index is passed in, so any events it already holds take part in that
 * merging.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
/**
 * Collects the events of a scan: programmes of one fixture (same identity, overlapping in time)
 * become one event over all their channels; channel-only entries stay one per channel and start.
 */
class SportsEventIndex {
    /**
     * Keyed by event id. events() sorts stably, so events that tie on start and title keep the
     * order they were inserted in.
     */
    private val events = LinkedHashMap<String, SportsGuideEvent>()

    fun add(sport: GuideSport, identity: String, programme: IptvProgram, channel: IptvChannel, competition: String?) {
        val existing = events.values.firstOrNull {
            // The overlap test is strict: an event ending at 22:00 and a programme starting at
            // 22:00 stay two events. Channel-only events carry a null identity, so this search
            // never matches them.
            it.identity == identity && it.startUtcMillis < programme.endUtcMillis && programme.startUtcMillis < it.endUtcMillis
        }
        if (existing == null) {
            // The id keeps the first programme's start, even after a later merge moves the event's
            // start earlier.
            val id = "$identity@${programme.startUtcMillis}"
            events[id] = SportsGuideEvent(
                id, sport, competition, programme.title, programme.startUtcMillis, programme.endUtcMillis,
                listOf(channel), identity,
            )
            return
        }
        // A merge keeps the first title, the first sport and the first non-null competition, and
        // widens the span. For example, 19:45–21:45 on A plus 20:00–22:00 on B gives 19:45–22:00
        // on [A, B].
        events[existing.id] = existing.copy(
            competition = existing.competition ?: competition,
            startUtcMillis = minOf(existing.startUtcMillis, programme.startUtcMillis),
            endUtcMillis = maxOf(existing.endUtcMillis, programme.endUtcMillis),
            channels = if (existing.channels.any { it.id == channel.id }) existing.channels else existing.channels + channel,
        )
    }

    fun addChannelOnly(sport: GuideSport, programme: IptvProgram, channel: IptvChannel) {
        val id = "channel:${channel.id}@${programme.startUtcMillis}"
        // getOrPut keeps the first entry when the same channel and start are added again.
        events.getOrPut(id) {
            SportsGuideEvent(id, sport, null, programme.title, programme.startUtcMillis, programme.endUtcMillis, listOf(channel))
        }
    }

    /** The events by start time, then title. */
    fun events(): List<SportsGuideEvent> =
        events.values.sortedWith(compareBy<SportsGuideEvent>({ it.startUtcMillis }, { it.title }))
}

/**
 * Adds the events of the channels' in-memory guides, skipping the starts the cached window already
 * gave ([cachedSportsProgrammeContinuations] by channel id) and programmes that have ended.
 */
fun accumulateSportsGuideEvents(
    channels: List<IptvChannel>,
    guide: Map<String, IptvNowNext>,
    scanNowMillis: Long,
    onto: SportsEventIndex,
    sportsProgrammeResolver: SportsProgrammeResolver,
    cachedSportsProgrammeContinuations: Map<String, Set<Long>>,
) {
    channels.forEach { channel ->
        val nowNext = guide[channel.id] ?: return@forEach
        val cachedStarts = cachedSportsProgrammeContinuations[channel.id].orEmpty()
        // A sport read from the group wins over one read from the channel name.
        val channelSport = sportsChannelSport(channel.group) ?: sportsChannelSport(channel.name)
        sportsUpcomingProgrammes(nowNext)
            .filter { it.startUtcMillis !in cachedStarts && it.endUtcMillis > scanNowMillis }
            .forEach { programme ->
                val metadata = sportsProgrammeResolver.resolve(programme, channelSport)
                if (metadata != null) {
                    onto.add(metadata.sport, metadata.identity, programme, channel, metadata.competition)
                } else if (allowsChannelOnlyFallback(programme, channelSport) && programme.isLive(scanNowMillis)) {
                    // When the title names a sport but the channel's group and name name none, the
                    // event is still filed under OTHER.
                    onto.addChannelOnly(channelSport ?: GuideSport.OTHER, programme, channel)
                }
            }
    }
}
