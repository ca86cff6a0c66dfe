/*
 * Returns the first channel found for the saved id, or null when none matches; unlike
 * hydrateChannel, repository exceptions propagate to the caller.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

suspend fun loadSavedChannel(viewModel: TvViewModel, savedId: String): IptvChannel? {
    return viewModel.iptvRepository.pagedChannelsByIds(listOf(savedId)).firstOrNull()
}
