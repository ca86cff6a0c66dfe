package com.zenvaria.tv.ui.screens.tv.live

import android.os.Looper
import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.Player
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.data.model.IptvChannel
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.iptv.IptvProviderStub
import textcipher.runtime.crypto.keys.decode.support.StringDecryptor

/** Live playback as the screen joins it: the player, its listeners and clean-ups, on the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvPlaybackTest {
    private lateinit var provider: IptvProviderStub
    private lateinit var controller: ActivityController<MainActivity>
    private val screen get() = controller.get().liveTvScreen
    private val playback get() = screen.playback

    @Before
    fun signIn() {
        provider = IptvProviderStub.start()
        System.setProperty("zenvaria.iptv.url", provider.url())
        val component = (RuntimeEnvironment.getApplication() as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        val separator = StringDecryptor.decrypt("ScKit-e461605ed019c2f4d437625e1d9060ef", "ScKit-e83193be44b8c796")
        val account = listOf("http://provider.invalid", "viewer", "secret1").joinToString(separator)
        component.iptvRepositoryProvider.get().storeConfig(IptvConfig(listOf(IptvSource("list_1", "Main", account, account))))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { screen.allEnrichedState.value.all.isNotEmpty() }
    }

    @After
    fun tearDown() {
        provider.stop()
        System.clearProperty("zenvaria.iptv.url")
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun selectingAChannelPreparesItsStreamAndLeavingReleasesThePlayer() {
        screen.playingChannelId.value = "list_1:202"
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY }
        val item = playback.exoPlayer.currentMediaItem!!
        assertEquals("list_1:202", item.mediaId)
        assertEquals("${provider.url()}/live/viewer/secret1/202.m3u8", item.localConfiguration!!.uri.toString())
        assertEquals(mapOf("User-Agent" to "StubPlayer/1.0"), playback.lastPreparedHeaders.value)
        assertTrue(playback.exoPlayer.isPlaying && playback.exoPlayer.isCurrentMediaItemLive)
        waitFor { controller.get().viewModel.liveTvPlaybackActive.value }

        controller.pause().stop().destroy()
        assertEquals(Player.STATE_IDLE, playback.exoPlayer.playbackState)
        assertFalse(controller.get().viewModel.liveTvPlaybackActive.value)
        assertFalse(playback.liveStreamGate.isLimited)
    }

    @Test
    fun aMissingStreamFailsOverToTheChannelsBackupCopy() {
        val seen = ArrayList<PlaybackDiagnostic>()
        screen.coroutineScope.launch { snapshotFlow { playback.playbackDiagnostic.value }.collect { it?.let(seen::add) } }
        val id = "list_1:gone"
        val broken = IptvChannel(id, "News One", "News", "${provider.url()}/live/viewer/secret1/999.m3u8", epgId = "news.one")
        playback.playingChannel.value = EnrichedChannel(id, broken, 1, false)
        screen.playingChannelId.value = id
        // A 404 on a live stream is not retried: the failover plays the first copy of the channel.
        waitFor { playback.exoPlayer.playbackState == Player.STATE_READY }
        assertEquals(id, playback.exoPlayer.currentMediaItem!!.mediaId)
        assertEquals("${provider.url()}/live/viewer/secret1/101.m3u8", playback.lastPreparedStreamUrl.value)
        assertEquals(listOf(PlaybackDiagnosticSeverity.Warning), seen.map { it.severity })
        assertEquals(null, playback.playbackDiagnostic.value)
    }
}
