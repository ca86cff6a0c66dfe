/*
 * Drives live playback through a MainActivity built by Robolectric against IptvProviderStub,
 * checking what the screen's playback holder does with ExoPlayer: preparing and releasing,
 * remembered audio, catch-up, failover and restarts. signIn starts the stub, sets the
 * zenvaria.iptv.url property to it and stores an account through the Hilt singleton component
 * before building the activity, then waits until the merged channel list is filled. Each test sets
 * screen or playback state and polls with waitFor until the player reaches what it expects.
 * tearDown stops the stub and clears the property so each test begins from scratch.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.waitFor
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvSource
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import stubs.iptv.IptvProviderStub
import textcipher.runtime.crypto.keys.decode.support.StringDecryptor

/** Live playback as the screen joins it: the player, its listeners and clean-ups, on the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvPlaybackTest {
    private lateinit var provider: IptvProviderStub
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Getters, not stored values: screen and playback are read through the controller at each use,
     * so they still resolve after the activity moves through its lifecycle.
     */
    private val screen get() = controller.get().liveTvScreen
    private val playback get() = screen.playback

    @Before
    fun signIn() {
        provider = IptvProviderStub.start()
        // Set before the activity is built, so the screen's first load already sees the stub's
        // address.
        System.setProperty("zenvaria.iptv.url", provider.url())
        // The application is cast to its generated singleton component to take the repository
        // straight from its provider, with no injection into the test.
        val component = (RuntimeEnvironment.getApplication() as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        val separator = StringDecryptor.decrypt("ScKit-e461605ed019c2f4d437625e1d9060ef", "ScKit-e83193be44b8c796")
        // The decrypted separator joins host, user and password into one source string; the
        // expected URLs below use provider.url() with the same user and password, not this host.
        val account = listOf("http://provider.invalid", "viewer", "secret1").joinToString(separator)
        // The source id list_1 becomes the prefix of channel ids such as list_1:202; the same
        // string serves as both playlist and guide.
        component.iptvRepositoryProvider.get().storeConfig(IptvConfig(listOf(IptvSource("list_1", "Main", account, account))))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { screen.allEnrichedState.value.all.isNotEmpty() }
    }

    @After
    fun tearDown() {
        provider.stop()
        System.clearProperty("zenvaria.iptv.url")
    }


    @Test
    fun selectingAChannelPreparesItsStreamAndLeavingReleasesThePlayer() {
        // Setting the playing id alone is enough to make the screen prepare the stream.
        screen.playingChannelId.value = "list_1:202"
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY }
        val item = playback.exoPlayer.currentMediaItem!!
        assertEquals("list_1:202", item.mediaId)
        // The live URL is built as stub address, live, user, password, then the channel number
        // with an m3u8 suffix.
        assertEquals("${provider.url()}/live/viewer/secret1/202.m3u8", item.localConfiguration!!.uri.toString())
        assertEquals(mapOf("User-Agent" to "StubPlayer/1.0"), playback.lastPreparedHeaders.value)
        assertTrue(playback.exoPlayer.isPlaying && playback.exoPlayer.isCurrentMediaItemLive)
        waitFor { controller.get().viewModel.liveTvPlaybackActive.value }

        // Pausing, stopping and destroying must return the player to idle, clear the view model's
        // active flag and lift the stream gate's limit.
        controller.pause().stop().destroy()
        assertEquals(Player.STATE_IDLE, playback.exoPlayer.playbackState)
        assertFalse(controller.get().viewModel.liveTvPlaybackActive.value)
        assertFalse(playback.liveStreamGate.isLimited)
    }

    @Test
    fun aRememberedAudioChoiceIsReappliedWhenTheChannelIsTunedAgain() {
        val player = playback.exoPlayer
        // Returns the key of the one selected audio option, or null when none or more than one is
        // selected.
        fun audio() = liveAudioOptions(playback.liveTracks.value).singleOrNull { it.selected }?.key
        screen.playingChannelId.value = "list_1:202"
        waitFor { audio() == "en" }
        // The choice as the app keeps it: remembered for the channel, then applied to the player.
        playback.liveAudioChoices["list_1:202"] = "de"
        applyLiveAudioChoice(player, "de")
        assertEquals("de", audio())
        // A channel with no remembered choice falls back to the stream's default language.
        screen.playingChannelId.value = "list_1:101"
        // The item switches before its tracks arrive, so both the media id and the audio language
        // are awaited.
        waitFor { player.currentMediaItem?.mediaId == "list_1:101" && audio() == "en" }
        screen.playingChannelId.value = "list_1:202"
        waitFor { player.currentMediaItem?.mediaId == "list_1:202" && audio() != null }
        assertEquals("de", audio())
        // The restored choice shows up as the player's preferred audio language, not only as the
        // selected track.
        assertEquals(listOf("de"), player.trackSelectionParameters.preferredAudioLanguages)
    }

    @Test
    fun aProgrammeOfTheAccountPlaysAsCatchup() {
        // The programme runs from an hour ago to a minute ago, so it is wholly in the past.
        val now = System.currentTimeMillis()
        screen.playingChannelId.value = "list_1:101"
        playback.playingCatchupProgram.value = IptvProgram("Earlier", now - 3_600_000, now - 60_000)
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY }
        // Catch-up streams come from the timeshift path with the account's user and password.
        assertTrue(playback.lastPreparedStreamUrl.value!!.startsWith("${provider.url()}/timeshift/viewer/secret1/"))
    }

    @Test
    fun aMissingStreamFailsOverToTheChannelsBackupCopy() {
        val seen = ArrayList<PlaybackDiagnostic>()
        // Every non-null diagnostic is collected, so a warning that is later cleared is still
        // recorded in seen.
        screen.coroutineScope.launch { snapshotFlow { playback.playbackDiagnostic.value }.collect { it?.let(seen::add) } }
        val id = "list_1:gone"
        // Channel 999 is not served, and epgId news.one ties the channel to the variant group that
        // LiveTvScreenTest shows as list_1:101 and list_1:102.
        val broken = IptvChannel(id, "News One", "News", "${provider.url()}/live/viewer/secret1/999.m3u8", epgId = "news.one")
        playback.playingChannel.value = EnrichedChannel(id, broken, 1, false)
        screen.playingChannelId.value = id
        // A 404 on a live stream is not retried: the failover plays the first copy of the channel.
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY }
        // The media id stays the broken channel's while the prepared URL is its copy's,
        // list_1:101.
        assertEquals(id, playback.exoPlayer.currentMediaItem!!.mediaId)
        assertEquals("${provider.url()}/live/viewer/secret1/101.m3u8", playback.lastPreparedStreamUrl.value)
        // The failover raises exactly one Warning, which has cleared by the time playback is
        // ready.
        assertEquals(listOf(PlaybackDiagnosticSeverity.Warning), seen.map { it.severity })
        assertEquals(null, playback.playbackDiagnostic.value)
    }

    @Test
    fun aCleanLiveEndOnALimitedAccountRestartsAndAnExpiredLiveWindowSeeksToTheEdge() {
        val separator = StringDecryptor.decrypt("ScKit-e461605ed019c2f4d437625e1d9060ef", "ScKit-e83193be44b8c796")
        val family = listOf("http://provider.invalid", "family", "secret2").joinToString(separator)
        val repository = controller.get().viewModel.iptvRepository
        // A second account, list_2, is added after startup; its stream is the one expected to be
        // limited by the gate.
        repository.storeConfig(IptvConfig(repository.config().sources + IptvSource("list_2", "Family", family, family)))
        val id = "list_2:202"
        val url = "${provider.url()}/live/family/secret2/202.m3u8"
        playback.playingChannel.value = EnrichedChannel(id, IptvChannel(id, "Eurosport 1", "Sports", url), 1, false)
        screen.playingChannelId.value = id
        // Ready alone is not enough: the gate must also have marked the stream limited.
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY && playback.liveStreamGate.isLimited }
        // The stand-in decodes nothing: the stream end and the error go to the player's listeners directly.
        @Suppress("UNCHECKED_CAST")
        val listeners = playback.exoPlayer.javaClass.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(playback.exoPlayer) as List<Player.Listener>
        val states = ArrayList<Int>()
        // The listener list is copied before the loop so callbacks that add or remove listeners do
        // not disturb it; the recorder is added only afterwards, so states holds just what follows
        // the simulated end.
        listeners.toList().forEach { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        playback.exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) { states += playbackState }
        })
        // A restart shows as buffering followed by ready.
        waitFor { states.takeLast(2) == listOf(Player.STATE_BUFFERING, Player.STATE_READY) }
        // One restart is counted and it reopens the same URL.
        assertEquals(1, playback.liveEofRestarts.intValue)
        assertEquals(url, playback.lastPreparedStreamUrl.value)

        playback.exoPlayer.seekTo(60_000L)
        // Seeking to 60 s and stopping sets up a position the behind-live-window error must move
        // away from.
        playback.exoPlayer.stop()
        val behind = PlaybackException("Behind live window", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)
        listeners.toList().forEach { it.onPlayerError(behind) }
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY }
        // Recovery seeks back below the 60 s position.
        assertTrue(playback.exoPlayer.currentPosition < 60_000L)
    }
}
