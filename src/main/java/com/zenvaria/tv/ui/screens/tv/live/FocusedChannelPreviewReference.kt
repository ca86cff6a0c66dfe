/*
 * Stores the inputs focusedChannelPreview needs and exposes them as a no-argument function
 * returning an optional channel paired with its optional now/next entry. The Compose states and
 * the focusedChannelObject array are passed as holders, not as their current values. So changes to
 * focus, playing channel or guide clock between calls can change the result without building a new
 * instance.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvNowNext

internal class FocusedChannelPreviewReference(
    val focusedChannelObject: Array<EnrichedChannel?>,
    val visibleEnrichedState: MutableState<EnrichedChannels>,
    val filteredChannelIndexById: Map<String, Int>,
    val filteredChannels: List<EnrichedChannel>,
    val currentNowNext: IptvNowNext?,
    val effectiveGuideNowNext: HashMap<String, IptvNowNext>,
    val focusZoneState: MutableState<LiveTvFocusZone>,
    val focusedChannelIdState: MutableState<String?>,
    val playingChannelIdState: MutableState<String?>,
    val guideClockMillisState: State<Long>
) : Function0<Pair<EnrichedChannel, IptvNowNext?>?> {
    override fun invoke(): Pair<EnrichedChannel, IptvNowNext?>? {
        // Returns null whenever focusedChannelPreview does, with no fallback added here.
        return focusedChannelPreview(
            focusedChannelObject,
            visibleEnrichedState,
            filteredChannelIndexById,
            filteredChannels,
            currentNowNext,
            effectiveGuideNowNext,
            focusZoneState,
            focusedChannelIdState,
            playingChannelIdState,
            guideClockMillisState
        )
    }
}
