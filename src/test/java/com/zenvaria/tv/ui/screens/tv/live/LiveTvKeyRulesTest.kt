package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LiveTvKeyRulesTest {
    @Test
    fun selectGuardSwallowsTheRestOfABlockedPressAndReleasesItsPressUnseen() {
        val guard = GuideSelectKeyGuard()
        assertFalse(guard.consume(downTime = 10, eventTime = 10, isDown = true, repeatCount = 0))
        guard.blockCurrentPress(true)
        assertTrue(guard.consume(downTime = 10, eventTime = 400, isDown = true, repeatCount = 1))
        assertTrue(guard.consume(downTime = 10, eventTime = 500, isDown = false, repeatCount = 0))
        // The next press is free again; a block lifted before its release lets the release through.
        assertFalse(guard.consume(downTime = 900, eventTime = 900, isDown = true, repeatCount = 0))
        guard.blockCurrentPress(true)
        guard.blockCurrentPress(false)
        assertFalse(guard.consume(downTime = 900, eventTime = 950, isDown = false, repeatCount = 0))
        // The release of a press that began before the guard saw it (the press that opened the screen).
        assertTrue(guard.consume(downTime = 5, eventTime = 1200, isDown = false, repeatCount = 0))
    }

    @Test
    fun leftAndRightTradePlacesOnlyInRightToLeft() {
        assertEquals(Key.DirectionRight, mirrorHorizontalForRtl(Key.DirectionLeft, true))
        assertEquals(Key.DirectionLeft, mirrorHorizontalForRtl(Key.DirectionRight, true))
        assertEquals(Key.DirectionUp, mirrorHorizontalForRtl(Key.DirectionUp, true))
        assertEquals(Key.DirectionLeft, mirrorHorizontalForRtl(Key.DirectionLeft, false))
    }

    private val channels = mutableStateOf(
        EnrichedChannels((1..12).map { EnrichedChannel("a:$it", IptvChannel("a:$it", "Ch $it", "G", "http://s/$it"), it, false) }),
    )
    private val lastDigitAt = mutableStateOf(0L)
    private val buffer = mutableStateOf("")
    private val playing = mutableStateOf<String?>(null)
    private val catchup = mutableStateOf<IptvProgram?>(IptvProgram("Old", 0, 1))
    private val zone = mutableStateOf(LiveTvFocusZone.TOPBAR)

    private fun digit(d: Int) = handleChannelNumberDigit(
        channels, lastDigitAt, buffer, HashMap(), "scope", mutableLongStateOf(0), playing, mutableStateOf(null),
        mutableStateOf(null), catchup, mutableLongStateOf(5), mutableStateOf(true), emptyMap(), false, emptyList(),
        mutableIntStateOf(0), mutableIntStateOf(0), zone, mutableIntStateOf(0), FocusRequester(), mutableStateOf(0), d,
    )

    @Test
    fun digitsBufferUntilTheyNameOneChannel() {
        // "1" could still become 10, 11 or 12: it waits.
        assertTrue(digit(1))
        assertEquals("1", buffer.value)
        assertNull(playing.value)
        // "12" names one channel: tuned at once, live, and the number is cleared.
        assertTrue(digit(2))
        assertEquals("a:12", playing.value)
        assertNull(catchup.value)
        assertEquals(LiveTvFocusZone.CHANNEL_LIST, zone.value)
        assertEquals("", buffer.value)
        // After the pause a digit starts a new number, which the screen takes when the typing stops.
        assertTrue(digit(1))
        lastDigitAt.value -= CHANNEL_DIGIT_TIMEOUT_MS + 1
        assertTrue(digit(1))
        assertEquals("1", buffer.value)
        assertEquals("a:12", playing.value)
        commitChannelNumber(
            channels, buffer, HashMap(), "scope", mutableLongStateOf(0), playing, mutableStateOf(null), mutableStateOf(null),
            catchup, mutableLongStateOf(0), mutableStateOf(false), emptyMap(), false, emptyList(), mutableIntStateOf(0),
            mutableIntStateOf(0), zone, mutableIntStateOf(0), FocusRequester(),
        )
        assertEquals("a:1", playing.value)
        // No channel number starts with 0: the digit is left to others.
        assertFalse(digit(0))
        assertEquals("", buffer.value)
    }
}
