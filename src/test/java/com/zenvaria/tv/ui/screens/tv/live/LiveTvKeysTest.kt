package com.zenvaria.tv.ui.screens.tv.live

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.IptvSource
import com.zenvaria.tv.ui.components.SidebarItem
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.iptv.IptvProviderStub

/** The remote on the Live TV screen, as MainActivity hands its keys to it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class LiveTvKeysTest {
    private lateinit var provider: IptvProviderStub
    private lateinit var activity: MainActivity
    private lateinit var screen: LiveTvScreen
    private var time = 1_000L

    @Before
    fun setUp() {
        provider = IptvProviderStub.start()
        val account = "username=viewer&password=secret1"
        IptvRepository(RuntimeEnvironment.getApplication()).storeConfig(
            IptvConfig(listOf(IptvSource("a", "A", "${provider.url()}/get.php?$account&type=m3u_plus", "${provider.url()}/xmltv.php?$account"))),
        )
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen = activity.liveTvScreen
        await { screen.filteredChannelsState.value.size > 3 }
    }

    @After
    fun tearDown() = provider.stop()

    private fun await(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    private fun send(code: Int, action: Int, downTime: Long, repeat: Int = 0) =
        activity.dispatchKeyEvent(KeyEvent(downTime, downTime + repeat * 50L, action, code, repeat))

    /** A press and its release; the result is whether the press was consumed. */
    private fun press(code: Int): Boolean {
        time += 1_000
        val consumed = send(code, KeyEvent.ACTION_DOWN, time)
        send(code, KeyEvent.ACTION_UP, time)
        shadowOf(Looper.getMainLooper()).idle()
        return consumed
    }

    /** A press held into its first repeat. */
    private fun hold(code: Int) {
        time += 1_000
        send(code, KeyEvent.ACTION_DOWN, time)
        send(code, KeyEvent.ACTION_DOWN, time, repeat = 1)
    }

    private fun playing() = screen.playingChannelId.value
    private fun rows() = screen.filteredChannelsState.value.map { it.id }

    @Test
    fun guideKeysMoveFocusPlayOpenTheMenuTuneNumbersAndUseTheTopBar() {
        // The channel list takes the focus once its rows are placed.
        await { screen.keys.channelListFocused.value }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(rows()[0], screen.focusedChannelId.value)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(rows()[1], screen.focusedChannelId.value)

        // OK plays the focused channel: the player is prepared with its stream.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(rows()[1], playing())
        await { screen.playback.exoPlayer.currentMediaItem?.mediaId == rows()[1] }

        // Holding OK opens the channel menu; its release plays nothing.
        hold(KeyEvent.KEYCODE_DPAD_CENTER)
        send(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP, time)
        assertEquals(rows()[1], screen.keys.channelMenu.value?.channel?.id)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, screen.keys.channelMenu.value?.focusedIndex)
        // OK runs the focused action (the favourite mark) and closes the menu.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertNull(screen.keys.channelMenu.value)
        assertTrue(rows()[1] in screen.viewModel.iptvRepository.favoriteChannels())
        assertEquals(rows()[1], playing())
        // Back closes it; a tap on its scrim does too, a tap on its panel does not.
        hold(KeyEvent.KEYCODE_ENTER)
        assertTrue(press(KeyEvent.KEYCODE_BACK))
        assertNull(screen.keys.channelMenu.value)
        hold(KeyEvent.KEYCODE_ENTER)
        screen.keys.channelMenuPanel.tap(Offset(5f, 5f))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(rows()[1], screen.keys.channelMenu.value?.channel?.id)
        screen.keys.channelMenuScrim.tap(Offset(5f, 5f))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.keys.channelMenu.value)

        // A channel number tunes that channel.
        press(KeyEvent.KEYCODE_3)
        assertEquals(screen.visibleEnrichedState.value.all.first { it.number == 3 }.id, playing())

        // Up past the first row reaches the top bar: Right moves along it, OK opens the item.
        screen.focusedChannelId.value = rows()[0]
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(LiveTvFocusZone.TOPBAR, screen.focusZone.value)
        await { screen.keys.topBarFocused.value }
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1, screen.keys.topBarFocusIndex.intValue)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(SidebarItem.HOME, screen.keys.openedSection.value)
        // Down leaves the top bar for the categories.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(LiveTvFocusZone.CATEGORY_LIST, screen.focusZone.value)
    }

    @Test
    fun playedChannelsJoinTheRecents() {
        press(KeyEvent.KEYCODE_3)
        press(KeyEvent.KEYCODE_5)
        val (three, five) = listOf(3, 5).map { n -> screen.visibleEnrichedState.value.all.first { it.number == n }.id }
        screen.selectedCategoryId.value = "recent"
        await { rows() == listOf(five, three) }
        assertEquals(2, screen.visibleEnrichedState.value.tree.top.first { it.id == "recent" }.count)
    }

    @Test
    fun okAfterATypedNumberActsOnThatChannelsRow() {
        await { screen.keys.channelListFocused.value }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_7)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(screen.visibleEnrichedState.value.all.first { it.number == 7 }.id, playing())
        assertTrue(screen.isFullScreen.value)
    }

    @Test
    fun aNumberNoChannelHasTunesNothingInFullscreen() {
        // With a second account's channels (17), "1" waits for a second digit and "18" names none.
        val repository = screen.viewModel.iptvRepository
        val family = "${provider.url()}/get.php?username=family&password=secret2&type=m3u_plus"
        repository.storeConfig(IptvConfig(repository.config().sources + IptvSource("b", "B", family, "")))
        screen.viewModel.refresh()
        await { screen.visibleEnrichedState.value.all.size == 17 }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(screen.isFullScreen.value)
        press(KeyEvent.KEYCODE_1)
        press(KeyEvent.KEYCODE_8)
        assertEquals(rows()[0], playing())
    }

    @Test
    fun fullscreenKeysZapGoBackControlCatchupAndLeave() {
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        val first = rows()[0]
        // OK on the playing channel goes fullscreen.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(screen.isFullScreen.value)

        // CH+ zaps on; a second press within 150 ms is swallowed (the zap throttle), a held key too.
        assertTrue(send(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.ACTION_DOWN, time + 1))
        assertTrue(send(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.ACTION_DOWN, time + 1, repeat = 1))
        assertTrue(send(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.ACTION_DOWN, time + 2))
        assertEquals(rows()[1], playing())
        Thread.sleep(160)
        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(first, playing())
        Thread.sleep(160)
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(rows()[1], playing())
        Thread.sleep(160)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(first, playing())

        // Left opens quick zap, which then has the keys; Right goes back to the previous channel.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(screen.keys.quickZapOpen.value)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(first, playing())
        screen.keys.quickZapOpen.value = false
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(rows()[1], playing())

        // Catch-up: play/pause, and ±30 s reopen the programme at the new offset.
        val now = System.currentTimeMillis()
        screen.playback.playingCatchupProgram.value = IptvProgram("Earlier", now / 60_000 * 60_000 - 3_600_000, now - 60_000)
        await { screen.playback.lastPreparedStreamUrl.value?.contains("timeshift") == true }
        val player = screen.playback.exoPlayer
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(player.playWhenReady)
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(player.playWhenReady)
        val position = screen.playback.playerPositionMs.longValue
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        assertEquals(position + 30_000L, screen.playback.catchupPlaybackOffsetMs.longValue)
        // The URL starts on the programme's minute, so the player opens 30 s into it.
        await { player.currentPosition >= 30_000L }
        val later = screen.playback.playerPositionMs.longValue
        press(KeyEvent.KEYCODE_MEDIA_REWIND)
        assertEquals(later - 30_000L, screen.playback.catchupPlaybackOffsetMs.longValue)

        // Back returns catch-up to live, then leaves fullscreen with the channel's row focused.
        press(KeyEvent.KEYCODE_BACK)
        assertNull(screen.playback.playingCatchupProgram.value)
        assertTrue(screen.isFullScreen.value)
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(screen.isFullScreen.value)
        assertEquals(rows()[1], screen.focusedChannelId.value)
    }
}
