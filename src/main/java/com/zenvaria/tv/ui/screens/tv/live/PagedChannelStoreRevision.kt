/*
 * Uses the paged channel store's last update time, in milliseconds, as its revision number.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.ui.screens.tv.TvViewModel

internal fun pagedChannelStoreRevision(viewModel: TvViewModel): Long =
    viewModel.iptvRepository.pagedChannelStoreUpdatedAtMs()
