/*
 * Returns the repository's paged channel count, or zero while the paged channels are not ready.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal fun countPagedChannels(viewModel: TvViewModel): Int =
    if (viewModel.iptvRepository.pagedChannelsReady()) viewModel.iptvRepository.pagedChannelCount(null) else 0
