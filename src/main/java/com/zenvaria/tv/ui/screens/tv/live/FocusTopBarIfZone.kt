/*
 * Requests focus for the top bar only while the live-TV focus zone is TOPBAR, and swallows any
 * exception the request throws.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal fun focusTopBarIfSelected(
    topBarFocusRequester: FocusRequester,
    focusZone: MutableState<LiveTvFocusZone>,
) {
    if (focusZone.value == LiveTvFocusZone.TOPBAR) {
        runCatching { topBarFocusRequester.requestFocus() }
    }
}
