package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Empty lambda — tap inside a panel is absorbed by this handler so it
// doesn't bubble up to the dismiss handler on the parent overlay.

internal object TapEmptyHandler : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Consuming the tap here is what blocks it. Without this handler, panel taps would close
        // the overlay.
        detectTapGestures(onTap = { onTapEmpty(it) })
    }

    /**
     * The body stays empty. Only the consumption matters.
     */
    private fun onTapEmpty(offset: Offset) {
    }
}
