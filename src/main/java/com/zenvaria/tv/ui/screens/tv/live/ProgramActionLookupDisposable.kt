/*
 * On disposal, cancels the program action lookup job in slot 0, invalidates the lookup guard, then
 * reports fullscreen off through the callback.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.Job

internal class ProgramActionLookupDisposable(
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val onFullscreenChanged: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        programActionLookupJob[0]?.cancel()
        programActionLookupGuard.invalidate()
        onFullscreenChanged(false)
    }
}
