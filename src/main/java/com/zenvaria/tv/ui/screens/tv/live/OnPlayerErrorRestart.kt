package com.zenvaria.tv.ui.screens.tv.live

/** Runs [restart]. */
internal fun onPlayerErrorRestart(restart: () -> Unit) = restart()
