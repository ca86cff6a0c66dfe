/*
 * Fetches one channel by id through the repository's paged lookup; any thrown exception becomes a
 * null result instead of propagating.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

suspend fun hydrateChannel(viewModel: TvViewModel, id: String): IptvChannel? = runCatching { viewModel.iptvRepository.pagedChannelsByIds(listOf(id)).firstOrNull() }.getOrNull()
