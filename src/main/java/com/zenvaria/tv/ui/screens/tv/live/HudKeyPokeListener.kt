/*
 * Each key-down while the HUD is visible increments a shared counter state, so anything reading
 * that counter sees a new value for each press.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class HudKeyPokeListener(
    private val isHudVisible: MutableState<Boolean>,
    private val hudPokeSignal: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && isHudVisible.value) {
            hudPokeSignal.value = hudPokeSignal.value + 1
        }
        // Always returns false, so the event is never consumed and still reaches other key
        // handlers.
        return false
    }
}
