// Stand-in for Compose foundation's tap detector (androidx.compose.foundation.gestures.detectTapGestures):
// consumes each tap that reaches the element and reports its position to onTap, until cancelled.
package androidx.compose.foundation.gestures

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectTapGestures(onTap: ((Offset) -> Unit)? = null) {
    while (true) {
        val position = awaitTap()
        onTap?.invoke(position)
    }
}
