package com.zenvaria.tv.ui.screens.tv.live

/**
 * Keeps one press of the select key from acting twice. A press is known by its downTime: once
 * something has acted on a press (a menu action, a hold that opened the channel menu), its repeats
 * and its release are swallowed, so the release cannot also play the channel under the focus. A
 * release whose press began before this guard saw it (the press that opened the screen) is
 * swallowed too.
 */
internal class GuideSelectKeyGuard {
    /** Set when a hold of the current press has been handled; its release then plays nothing. */
    var holdHandled: Boolean = false

    private var pressDownTime = NO_PRESS
    private var blockedDownTime = NO_PRESS

    /**
     * True when this select event belongs to a blocked press, or is a release whose press was not
     * seen. [eventTime] is not needed: downTime alone tells the presses apart.
     */
    fun consume(downTime: Long, eventTime: Long, isDown: Boolean, repeatCount: Int): Boolean {
        if (isDown && repeatCount == 0) pressDownTime = downTime
        // Repeats and the release of a press carry its downTime; the press is over at its release.
        val blocked = downTime == blockedDownTime
        if (!isDown) {
            val unseen = downTime != pressDownTime
            if (blocked) blockedDownTime = NO_PRESS
            return blocked || unseen
        }
        return blocked
    }

    /** Blocks (or releases) the rest of the press in progress. */
    fun blockCurrentPress(block: Boolean) {
        blockedDownTime = if (block) pressDownTime else NO_PRESS
    }

    private companion object {
        const val NO_PRESS = Long.MIN_VALUE
    }
}
