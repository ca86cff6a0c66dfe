/*
 * Tests the sports helpers directly, with no activity. Guide programmes are resolved and grouped
 * into events, broadcaster names become keys and are matched to channels, recomputed lists keep
 * the old instance when nothing changed, and reminder lists are edited.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsBroadcaster
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFixture
import com.zenvaria.tv.data.model.SportsReminder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SportsRulesTest {
    /**
     * One hour in epoch milliseconds, so programme times read as hours from 0.
     */
    private val hour = 3_600_000L
    /**
     * Channels sit in the "Sports" group unless a test passes another.
     */
    private fun channel(id: String, name: String = id, group: String = "Sports") = IptvChannel(id, name, group, "http://s/$id")

    @Test
    fun eventGrouping() {
        val resolver = SportsProgrammeResolver()
        val index = SportsEventIndex()
        val programmes = listOf(
            channel("a") to IptvProgram("Premier League: Arsenal v Chelsea", 0, 2 * hour),
            channel("b") to IptvProgram("Chelsea FC vs Arsenal (HD)", hour / 2, 2 * hour),
            channel("a") to IptvProgram("Premier League: Arsenal v Chelsea", 4 * hour, 6 * hour), // a replay: no overlap
            channel("c", group = "Movies") to IptvProgram("Kramer vs. Kramer", 0, 2 * hour), // no sport
            channel("a") to IptvProgram("Premier League Highlights: Arsenal v Chelsea", 0, hour), // no event
        )
        // Each programme is resolved with the sport its channel group suggests, and a null result
        // adds nothing.
        programmes.forEach { (ch, p) ->
            resolver.resolve(p, sportsChannelSport(ch.group))?.let { index.add(it.sport, it.identity, p, ch, it.competition) }
        }
        // A programme with no identity becomes an event of its own.
        index.addChannelOnly(GuideSport.OTHER, IptvProgram("Snooker", 0, hour), channel("d"))
        val events = index.events()
        // Trace: a (0 to 2h) and b (0.5h to 2h) name the same pair despite order, "FC" and "(HD)",
        // and overlap, so they form [a, b]. Snooker gives [d]. a's replay at 4h to 6h overlaps
        // nothing and gives a second [a]. The Movies title and the Highlights title give no event.
        assertEquals(listOf(listOf("a", "b"), listOf("d"), listOf("a")), events.map { e -> e.channels.map { it.id } })
        assertEquals(GuideSport.SOCCER, events[0].sport)
        assertEquals("Premier League", events[0].competition)
        assertEquals(2 * hour, events[0].endUtcMillis)
        assertNull(events[1].identity)
        // A title with no sport in it resolves to null.
        assertNull(resolver.resolve(IptvProgram("No information", 0, hour), GuideSport.OTHER))
    }

    @Test
    fun broadcasterKeys() {
        // With country null only the bare key comes back, here without the "UK:" prefix and the
        // "HD" tag.
        assertEquals(setOf("skysportsmainevent"), sportsBroadcasterKeys("UK: Sky Sports Main Event HD", null))
        // A country adds a second key with its lowercase code in front.
        assertEquals(setOf("espn2", "us:espn2"), sportsBroadcasterKeys("ESPN 2", "US"))
        // A name that is only a quality tag leaves no key.
        assertEquals(emptySet<String>(), sportsBroadcasterKeys(" FHD ", "GB"))
        assertEquals("sky-sports", sportsNetworkForChannel("[GB] Sky Sports Football")?.id)
        assertNull(sportsNetworkForChannel("News One HD"))
        // A fixture's broadcasters (with country) reach the channel (without), each broadcaster once.
        val fixture = SportsFixture("Arsenal", "Chelsea", listOf(SportsBroadcaster("ESPN 2", "US"), SportsBroadcaster("ESPN 2", "US")))
        val artwork = SportsEventArtwork("f1", "Arsenal v Chelsea", "soccer", null, 0, 2 * hour, null, fixture)
        // The copy without a fixture adds nothing, and the repeated broadcaster collapses into one
        // set entry.
        val keys = runBlocking { broadcasterKeys(androidx.compose.runtime.mutableStateOf(listOf(artwork, artwork.copy(fixture = null)))) }
        assertEquals(setOf("espn2", "us:espn2"), keys)
        val catalogue = buildSportsCatalogue(emptyList(), listOf(artwork), listOf(channel("e", "US | ESPN 2 HD"), channel("n", "News")), hour)
        // Only the channel whose name carries the ESPN 2 key is matched, and the news channel is
        // not.
        assertEquals(listOf("e"), catalogue.single().channels.map { it.id })
    }

    @Test
    fun reuseWhenEqual() = runBlocking {
        fun event(id: String) = SportsGuideEvent(id, GuideSport.SOCCER, null, id, 0, hour, emptyList())
        val shown = listOf(event("x"), event("y"))
        // The same events in another order keep the shown list itself.
        assertSame(shown, retainedSportsEvents(shown, listOf(event("y"), event("x"))))
        // New events come after the shown ones, in a new list.
        val grown = retainedSportsEvents(shown, listOf(event("z"), event("y"), event("x")))
        assertEquals(listOf("x", "y", "z"), grown.map { it.id })
        assertNotSame(shown, grown)
        val artwork = listOf<SportsEventArtwork>()
        // For two equal empty lists, the second argument is returned itself, not the new
        // ArrayList.
        assertSame(artwork, reuseArtwork(ArrayList(), artwork))
    }

    @Test
    fun reminderToggling() {
        val event = SportsGuideEvent("e1", GuideSport.SOCCER, null, "Arsenal v Chelsea", 5, hour, emptyList())
        val other = SportsReminder("e2", "Lakers @ Celtics", 9)
        // A new reminder goes at the end, taking the event's id, title and start time (5).
        val set = withReminder(listOf(other), event, true)
        assertEquals(listOf(other, SportsReminder("e1", "Arsenal v Chelsea", 5)), set)
        // Setting an existing reminder again leaves the list equal.
        assertEquals(set, withReminder(set, event, true))
        assertEquals(listOf(other), withReminder(set, event, false))
        // Removal matches on eventId alone, since the blank title and time 0 still remove e1.
        assertEquals(emptyList<SportsReminder>(), set.withProgrammeReminder(SportsReminder("e1", "", 0), false).withProgrammeReminder(other, false))
    }
}
