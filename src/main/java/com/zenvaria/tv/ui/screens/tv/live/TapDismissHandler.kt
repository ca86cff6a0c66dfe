/*
 * Listens for taps in the pointer-input scope and calls the dismiss callback for each one.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// ─── Tap-to-dismiss full-overlay handler ─────────────────────────────────────
// A tap that reaches the overlay itself closes it.

internal class TapDismissHandler(private val onDismiss: () -> Unit) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps suspending, handling taps until the pointer input is cancelled.
        detectTapGestures(onTap = { onTapDismiss(onDismiss, it) })
    }

    /**
     * The tap offset is ignored, so a tap anywhere dismisses.
     */
    private fun onTapDismiss(onDismiss: () -> Unit, offset: Offset) { onDismiss() }
}
