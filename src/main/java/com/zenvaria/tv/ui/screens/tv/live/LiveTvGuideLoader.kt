/*
 * Loads one guide id's programme data for a window around the anchor, shifts it by that id's
 * configured offset, and returns null if anything fails.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.repository.IptvGuideFixes
import com.zenvaria.tv.data.repository.shiftGuide
import com.zenvaria.tv.ui.screens.tv.TvViewModel

@Suppress("SwallowedException")
internal suspend fun loadGuide(
    viewModel: TvViewModel,
    guideId: String,
    anchor: Long,
    fixes: IptvGuideFixes,
): IptvNowNext? = try {
    // Guide window of 2 days back / 4 days forward around the anchor.
    viewModel.iptvRepository
        .indexedGuideWindow(
            setOf(guideId),
            anchor - 2L * 24L * 3_600_000L,
            anchor + 4L * 24L * 3_600_000L,
        )[guideId]
        ?.shiftGuide(fixes.offsetMsFor(guideId))
} catch (_: Throwable) {
    // Any thrown error gives null, the same result as a guide id with no entry in the window.
    null
}
