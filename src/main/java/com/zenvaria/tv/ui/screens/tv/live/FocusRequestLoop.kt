package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// ─── Focus helpers ───────────────────────────────────────────────────────────

// Requests focus on the target once it has been placed, retrying up to 20
// times (one frame, then a 50 ms pause each) until the target reports focus.
// requestFocus() can throw while the requester is not attached yet, so
// failures are ignored and the next attempt tries again.
internal suspend fun focusWhenReady(
    visible: Boolean,
    touchDevice: Boolean,
    targetPlaced: MutableState<Boolean>,
    targetFocused: MutableState<Boolean>,
    firstFocus: FocusRequester,
) {
    // Does nothing on touch devices, when hidden, or before placement. No retries happen until the
    // caller runs this again.
    if (!visible || touchDevice || !targetPlaced.value) return
    // Worst case is 20 × 50 ms, about one second plus frame waits, then it gives up silently.
    for (attempt in 0 until 20) {
        if (targetFocused.value) return
        withFrameNanos { }
        try { firstFocus.requestFocus() } catch (e: Throwable) {}
        delay(50)
    }
}
