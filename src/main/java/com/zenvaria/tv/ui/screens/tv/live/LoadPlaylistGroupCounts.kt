/*
 * Returns the repository's paged playlist group counts directly, with no readiness check first.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal fun loadPlaylistGroupCounts(viewModel: TvViewModel) =
    viewModel.iptvRepository.pagedPlaylistGroupCounts()
