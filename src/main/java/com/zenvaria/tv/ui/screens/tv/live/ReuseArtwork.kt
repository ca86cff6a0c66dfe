/*
 * Works the same way for sports event artwork: the loaded and previous lists go to reuseIfEqual,
 * whose result is returned.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsEventArtwork

suspend fun reuseArtwork(
    loadedArtwork: List<SportsEventArtwork>,
    previousArtwork: List<SportsEventArtwork>,
) = reuseIfEqual(loadedArtwork, previousArtwork)
