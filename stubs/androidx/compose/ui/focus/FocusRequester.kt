// Stand-in for Compose UI's focus API (androidx.compose.ui.focus): FocusRequester and FocusState. No node tree
// is built: a requester becomes a focus target when the host attaches it, which takes the place of
// Modifier.focusRequester(...).onFocusChanged(...) on a focusable node. As in Compose, requestFocus() on a
// requester that is not attached throws IllegalStateException. One target holds focus at a time.
package androidx.compose.ui.focus

/** The focus state a target reports to its focus-changed callback. */
interface FocusState {
    val isFocused: Boolean
}

class FocusRequester {
    private var onFocusChanged: ((FocusState) -> Unit)? = null

    /** Makes this requester a focus target whose focus changes go to [onFocusChanged]. */
    fun attach(onFocusChanged: (FocusState) -> Unit) {
        this.onFocusChanged = onFocusChanged
    }

    /** Moves focus here: the previous holder hears that it lost focus, then this target that it has it. */
    fun requestFocus() {
        val target = checkNotNull(onFocusChanged) { "FocusRequester is not initialized." }
        val previous = focused
        if (previous === this) return
        focused = this
        previous?.onFocusChanged?.invoke(Focus(false))
        target(Focus(true))
    }

    private class Focus(override val isFocused: Boolean) : FocusState

    private companion object {
        var focused: FocusRequester? = null
    }
}
