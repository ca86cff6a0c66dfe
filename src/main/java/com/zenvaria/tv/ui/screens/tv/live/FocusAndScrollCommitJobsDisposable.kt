/*
 * Cancels the focus and scroll commit jobs kept in single-slot arrays on disposal. Slot 0 is read
 * at dispose time, so a job stored there later is still cancelled.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.Job

internal class FocusAndScrollCommitJobsDisposable(
    private val focusCommitJob: Array<Job?>,
    private val mobileScrollCommitJob: Array<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // An empty slot is skipped by the safe call.
        focusCommitJob[0]?.cancel()
        mobileScrollCommitJob[0]?.cancel()
    }
}
