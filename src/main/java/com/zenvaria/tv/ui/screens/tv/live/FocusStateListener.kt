package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

// Mirrors the row's focus state into its isFocused state.
internal class FocusStateListener(private val isFocused: MutableState<Boolean>) : (FocusState) -> Unit {

    /**
     * True only while this node itself holds focus, not a child.
     */
    override fun invoke(state: FocusState) { isFocused.value = state.isFocused }
}
