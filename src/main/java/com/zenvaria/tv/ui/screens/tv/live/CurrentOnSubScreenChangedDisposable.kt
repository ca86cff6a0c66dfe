/*
 * On disposal, reports false through whatever callback the state holds at that moment, not one
 * captured when this object was created.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class CurrentOnSubScreenChangedDisposable(
    private val currentOnSubScreenChanged: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        currentOnSubScreenChanged.value(false)
    }
}
