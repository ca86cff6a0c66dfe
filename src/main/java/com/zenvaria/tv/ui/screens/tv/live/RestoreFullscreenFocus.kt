package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun restoreFullscreenFocus(
    isTouchDevice: Boolean,
    isFullScreen: MutableState<Boolean>,
    fullscreenGuideOpen: MutableState<Boolean>,
    quickZapOpen: MutableState<Boolean>,
    subtitlePickerOpen: MutableState<Boolean>,
    audioPickerOpen: MutableState<Boolean>,
    hudEngaged: MutableState<Boolean>,
    fsFocus: FocusRequester,
) {
    // Only restore fullscreen focus when no guide, picker or quick-zap overlay
    // is showing. Touch devices always take focus back; otherwise only while
    // the HUD isn't engaged.
    if (isFullScreen.value &&
        !fullscreenGuideOpen.value &&
        !quickZapOpen.value &&
        !subtitlePickerOpen.value &&
        !audioPickerOpen.value
    ) {
        // The state is read again after this pause, so a HUD engaged during it keeps focus.
        delay(50)
        if (!hudEngaged.value || isTouchDevice) {
            // Any failure from requestFocus is ignored.
            runCatching { fsFocus.requestFocus() }
        }
    }
}
