/*
 * Gives the repository's paged channel count as the total, or zero until the paged channels are
 * ready.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal fun pagedChannelTotal(viewModel: TvViewModel): Int =
    if (viewModel.iptvRepository.pagedChannelsReady()) viewModel.iptvRepository.pagedChannelCount(null) else 0
