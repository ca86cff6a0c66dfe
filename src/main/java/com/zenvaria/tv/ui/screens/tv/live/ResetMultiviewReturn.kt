/*
 * After fullscreen is left with a multiview return pending, this clears the pending flag and
 * reopens multiview, but only if tiles remain.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal fun resetMultiviewReturn(
    isFullScreen: MutableState<Boolean>,
    multiviewReturnPending: MutableState<Boolean>,
    multiviewTiles: MutableState<List<MultiviewTile>>,
    multiviewOpen: MutableState<Boolean>,
) {
    if (!isFullScreen.value && multiviewReturnPending.value) {
        multiviewReturnPending.value = false
        if (multiviewTiles.value.isNotEmpty()) {
            multiviewOpen.value = true
        }
    }
}
