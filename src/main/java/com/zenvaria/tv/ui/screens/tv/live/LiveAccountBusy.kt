package com.zenvaria.tv.ui.screens.tv.live

/**
 * The prompt shown when the provider account has all its connections in use: [active] of [max].
 * Its two buttons are retry (0) and play anyway (1); [focusedIndex] is the focused one.
 */
data class LiveAccountBusy(val active: Int, val max: Int, val focusedIndex: Int = 0)
