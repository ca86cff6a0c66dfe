/*
 * Wraps the focused-channel preview lookup as a no-argument function object. The constructor
 * captures ten values, and each invoke passes them to focusedChannelPreview and returns its
 * nullable pair.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvNowNext

/** Bound reference to the screen's preview builder for the focused channel. */
internal class FocusedChannelPreview(
    private val focusedChannelObject: Array<EnrichedChannel?>,
    private val visibleEnrichedState: MutableState<EnrichedChannels>,
    private val filteredChannelIndexById: Map<String, Int>,
    private val filteredChannels: List<EnrichedChannel>,
    private val currentNowNext: IptvNowNext,
    private val effectiveGuideNowNext: HashMap<String, IptvNowNext>,
    private val focusZoneState: MutableState<LiveTvFocusZone>,
    private val focusedChannelIdState: MutableState<String?>,
    private val playingChannelIdState: MutableState<String?>,
    private val guideClockMillisState: State<Long>
) : Function0<Pair<*, *>?> {
    /**
     * The state holders are passed as objects, so the target can read their current contents at
     * call time. The list, maps and currentNowNext stay the objects captured at construction.
     */
    override fun invoke(): Pair<*, *>? {
        // Arguments follow focusedChannelPreview's parameter order. focusedChannelIdState and
        // playingChannelIdState share the type MutableState<String?>, so swapping them would still
        // compile.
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
