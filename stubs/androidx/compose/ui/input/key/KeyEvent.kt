// Stand-in for Compose UI's key input types on Android (androidx.compose.ui.input.key): KeyEvent wraps the
// platform android.view.KeyEvent, and key/type read its key code and action, as Compose does on Android.
// Only the members the app calls; nothing is rendered.
package androidx.compose.ui.input.key

/** A key event of the Compose input system, over the platform event it came from. */
@JvmInline
value class KeyEvent(val nativeKeyEvent: android.view.KeyEvent)

/** A key, identified by its platform key code. */
@JvmInline
value class Key(val keyCode: Long) {
    companion object {
        val DirectionUp = Key(android.view.KeyEvent.KEYCODE_DPAD_UP.toLong())
        val DirectionDown = Key(android.view.KeyEvent.KEYCODE_DPAD_DOWN.toLong())
        val DirectionLeft = Key(android.view.KeyEvent.KEYCODE_DPAD_LEFT.toLong())
        val DirectionRight = Key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT.toLong())
        val DirectionCenter = Key(android.view.KeyEvent.KEYCODE_DPAD_CENTER.toLong())
        val Enter = Key(android.view.KeyEvent.KEYCODE_ENTER.toLong())
        val Back = Key(android.view.KeyEvent.KEYCODE_BACK.toLong())
        val Escape = Key(android.view.KeyEvent.KEYCODE_ESCAPE.toLong())
        val ChannelUp = Key(android.view.KeyEvent.KEYCODE_CHANNEL_UP.toLong())
        val ChannelDown = Key(android.view.KeyEvent.KEYCODE_CHANNEL_DOWN.toLong())
    }
}

/** Whether a key event is a press or a release. */
@JvmInline
value class KeyEventType(val value: Int) {
    companion object {
        val Unknown = KeyEventType(0)
        val KeyUp = KeyEventType(1)
        val KeyDown = KeyEventType(2)
    }
}

/** The key of the event. */
val KeyEvent.key: Key get() = Key(nativeKeyEvent.keyCode.toLong())

/** KeyDown for ACTION_DOWN, KeyUp for ACTION_UP, otherwise Unknown. */
val KeyEvent.type: KeyEventType
    get() = when (nativeKeyEvent.action) {
        android.view.KeyEvent.ACTION_DOWN -> KeyEventType.KeyDown
        android.view.KeyEvent.ACTION_UP -> KeyEventType.KeyUp
        else -> KeyEventType.Unknown
    }
