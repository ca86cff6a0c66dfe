/*
 * Forwards the channel ids and the start-to-end time window to the repository's indexed guide
 * lookup and returns its now/next map unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.ui.screens.tv.TvViewModel

suspend fun indexGuideWindow(
    viewModel: TvViewModel,
    ids: Set<String>,
    start: Long,
    end: Long,
): Map<String, IptvNowNext> = viewModel.iptvRepository.indexedGuideWindow(ids, start, end)
