// Stand-in for Compose UI's pointer input (androidx.compose.ui.input.pointer): the scope an element's pointer
// handler runs in, and the handler type. Nothing is hit-tested: the host hands each completed tap on the element
// to its scope with tap(), and the gesture detectors wait for them there.
package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.channels.Channel

/** Pointer input of one element. */
class PointerInputScope {
    private val taps = Channel<Offset>(Channel.UNLIMITED)

    /** Delivers a completed tap (press and release) at [position] to this element. */
    fun tap(position: Offset) {
        taps.trySend(position)
    }

    /** Suspends until the next tap on this element. */
    internal suspend fun awaitTap(): Offset = taps.receive()
}

/** The handler an element's pointerInput runs; it returns when the element leaves. */
fun interface PointerInputEventHandler {
    suspend operator fun PointerInputScope.invoke()
}
