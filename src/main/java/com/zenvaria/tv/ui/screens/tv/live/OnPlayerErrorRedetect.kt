package com.zenvaria.tv.ui.screens.tv.live

/** Runs [redetect]. */
internal fun onPlayerErrorRedetect(redetect: () -> Unit) = redetect()
