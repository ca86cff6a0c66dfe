/*
 * Drives the sports tab of MainActivity's Live TV screen under Robolectric. setUp starts the
 * provider, metadata and add-on services, points the app at the last two through system properties
 * and stores one IPTV source whose playlist and guide URLs lead to the provider. Only then is the
 * activity built, and setUp waits for its first store revision. Tests read the screen and its
 * sports state through getters and reach the first scan through scanned(). tearDown stops all
 * three services and clears both properties, so no later test inherits them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.Player
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.waitFor
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.IptvSource
import com.zenvaria.tv.data.repository.SportsPreferences
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.iptv.IptvProviderStub
import stubs.sports.SportsAddonStub
import stubs.sports.SportsMetadataStub

/** The sports tab of the Live TV screen as MainActivity joins it, against the provider, metadata and add-on stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LiveTvSportsTest {
    /**
     * Set anew in setUp before every test, since JUnit builds a fresh instance for each one.
     */
    private lateinit var provider: IptvProviderStub
    private lateinit var metadata: SportsMetadataStub
    private lateinit var addon: SportsAddonStub
    private lateinit var activity: MainActivity
    /**
     * These are getters, not stored values, so each read goes through whatever the activity holds
     * at that moment.
     */
    private val screen get() = activity.liveTvScreen
    private val sports get() = screen.sports
    /**
     * Taken in UTC so it agrees with the start-of-day instant built from it in the scan test and
     * with the add-on's key "stub:monza-$tomorrow".
     */
    private val tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1)

    @Before
    fun setUp() {
        provider = IptvProviderStub.start()
        metadata = SportsMetadataStub.start()
        addon = SportsAddonStub.start()
        // Both properties are set before the activity is built.
        System.setProperty("zenvaria.sports.url", metadata.url())
        System.setProperty("zenvaria.sportsaddon.url", addon.url())
        val app = RuntimeEnvironment.getApplication()
        // The same account query goes into both the playlist and the guide URL.
        val account = "username=viewer&password=secret1"
        // Source id "a" is the prefix of every channel id the tests expect, as in "a:201".
        IptvRepository(app).storeConfig(
            IptvConfig(listOf(IptvSource("a", "A", "${provider.url()}/get.php?$account&type=m3u_plus", "${provider.url()}/xmltv.php?$account"))),
        )
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The revision stays at 0 until the store first publishes, so tests begin with the
        // playlist loaded.
        waitFor { screen.pagedStoreRevision.longValue > 0L }
    }

    @After
    fun tearDown() {
        provider.stop()
        metadata.stop()
        addon.stop()
        System.clearProperty("zenvaria.sports.url")
        System.clearProperty("zenvaria.sportsaddon.url")
    }


    /**
     * Selecting the sports tab starts the scan, and the wait guarantees the non-null result that
     * the !! below reads.
     */
    private fun scanned(): List<SportsGuideEvent> {
        screen.keys.sportsSelected.value = true
        waitFor { sports.scan.value != null }
        return sports.scan.value!!.events
    }

    @Test
    fun scanGroupsTheGuidesFixturesAndFindsNetworkChannels() {
        // The add-on's stored copy: a stale title under a key the add-on still lists, and one it no longer does.
        val start = tomorrow.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // The key has to match one the add-on still serves, or the merge below could not replace
        // the stale title.
        val monza = "stub:monza-$tomorrow"
        // Seeded before the scan, so the add-on's results merge over these stored copies.
        activity.viewModel.sportsAddonRepository.storeEvents(listOf(
            SportsAddonEvent(monza, "Old title", "motorsport", null, start, start + 1),
            SportsAddonEvent("old:gone", "Stored only", null, null, start, start + 1),
        ))
        val events = scanned()
        // Both sports channels carry each fixture in the same hours: one event over both.
        val fixture = events.first { it.identity == "arsenal|chelsea" }
        // One fixture on two channels, kept in channel id order.
        assertEquals(listOf("a:201", "a:202"), fixture.channels.map { it.id })
        assertEquals(GuideSport.SOCCER to "Premier League", fixture.sport to fixture.competition)
        val nba = events.first { it.identity == "celtics|lakers" }
        assertEquals(GuideSport.BASKETBALL to "NBA", nba.sport to nba.competition)
        // Every event here was matched by identity and found on both channels.
        assertTrue(events.all { it.identity != null && it.channels.size == 2 })
        // The screen's scan and the view model's schedule hold the same result.
        assertEquals(sports.scan.value, activity.viewModel.sportsSchedule.value)
        // Sports networks: Eurosport 1 is the only one the playlist has.
        waitFor { sports.networkChannels.value.isNotEmpty() }
        assertEquals(mapOf("eurosport" to listOf("a:202")), sports.networkChannels.value.mapValues { e -> e.value.map { it.id } })
        // Add-on events merge over the stored copy.
        waitFor { sports.addonEvents.value.any { it.key == monza && it.title == "Italian Grand Prix" } }
        assertTrue(sports.addonEvents.value.any { it.key == "old:gone" })
        waitFor { sports.events.value.any { it.id == "addon:$monza" } }
    }

    @Test
    fun playingAnEventTunesItsChannelAndFailsOver() {
        val event = scanned().first { it.identity == "arsenal|chelsea" }
        // Destructuring needs at least two channels on the event.
        val (first, second) = event.channels
        // With the provider away each channel fails once tuned: after a pause the event's next one plays.
        provider.stop()
        // The third argument is the list failover walks once the starting channel fails.
        sports.playEvent(event, first, event.channels)
        assertEquals(first.id, screen.playingChannelId.value)
        assertTrue(screen.isFullScreen.value)
        assertEquals(event.id, activity.viewModel.sportsPreferences.watchingEventId)
        // The first channel must actually be tuned before failover can move past it.
        waitFor { screen.playback.exoPlayer.currentMediaItem?.mediaId == first.id }
        waitFor { screen.playingChannelId.value == second.id }
        // failedIds holds only channels that failed, so the channel now playing is absent.
        assertEquals(setOf(first.id), sports.failover.value?.failedIds)
        // The second fails too: no channel is left, so it stays.
        waitFor { screen.playback.exoPlayer.playerError != null && screen.playback.exoPlayer.currentMediaItem?.mediaId == second.id }
        assertEquals(second.id, screen.playingChannelId.value)
    }

    @Test
    fun aResolvedAddonStreamPlaysOnTheScreensPlayer() {
        // The repository call suspends, so it runs blocking on the test thread.
        val event = runBlocking { activity.viewModel.sportsAddonRepository.events() }.first()
        val stream = runBlocking { sports.resolveAddonStreams(event) }.first()
        sports.playAddonStream(event, stream)
        // With the provider up, the resolved stream reaches STATE_READY.
        waitFor { screen.playback.exoPlayer.playbackState == Player.STATE_READY }
        assertEquals(stream.url, screen.playback.exoPlayer.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(screen.isFullScreen.value)
    }

    @Test
    fun preferencesChangeTheStoredSettings() {
        // The last number is the start time, which a reminder copies, as the rules test shows with
        // start 5.
        val event = SportsGuideEvent("e1", GuideSport.SOCCER, "Premier League", "Arsenal v Chelsea", 10, 20, emptyList())
        val reminder = SportsReminder("p1", "NBA: Lakers @ Celtics", 30)
        // A second SportsPreferences over the same application reads what the screen writes.
        val stored = SportsPreferences(RuntimeEnvironment.getApplication())
        sports.changeScoreAlerts(true)
        sports.toggleFollow(SportsFollow("team", "Arsenal"))
        sports.setEventReminder(event, true)
        // With false the programme reminder is added, and with true (below) it is removed.
        sports.toggleProgrammeReminder(reminder, false)
        // Writes are waited for, not assumed done, and the two reminders arrive as e1 then p1.
        waitFor { stored.reminders().size == 2 }
        assertTrue(stored.scoreAlerts)
        assertEquals(listOf(SportsFollow("team", "Arsenal")), stored.follows())
        assertEquals(listOf("e1", "p1"), stored.reminders().map { it.eventId })
        // A second toggle of an equal follow removes it.
        sports.toggleFollow(SportsFollow("team", "Arsenal"))
        sports.toggleProgrammeReminder(reminder, true)
        sports.setEventReminder(event, false)
        sports.changeScoreAlerts(false)
        waitFor { stored.reminders().isEmpty() && !stored.scoreAlerts }
        assertEquals(emptyList<SportsFollow>(), stored.follows())
        // Leaving the screen clears the watched event.
        activity.viewModel.sportsPreferences.setWatchingEvent("e1")
        // Stopping the screen clears the watched event id set just above.
        screen.stop()
        assertNull(activity.viewModel.sportsPreferences.watchingEventId)
    }
}
