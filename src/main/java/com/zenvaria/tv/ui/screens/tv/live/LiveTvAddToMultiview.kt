/*
 * Wraps the multiview capacity, a context and two state holders into a value of the two-argument
 * function type, so callers supply only the guide row and its channels.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel

internal class LiveTvAddToMultiview(
    private val multiviewCapacity: Int,
    private val context: Context,
    private val multiviewTilesDelegate: MutableState<List<MultiviewTile>>,
    private val multiviewOpenDelegate: MutableState<Boolean>,
) : (SportsGuideEvent, List<IptvChannel>) -> Unit {
    override fun invoke(row: SportsGuideEvent, channels: List<IptvChannel>) {
        // The state holders are passed by reference, so addToMultiview works on their current
        // values.
        addToMultiview(
            multiviewCapacity,
            context,
            multiviewTilesDelegate,
            multiviewOpenDelegate,
            row,
            channels,
        )
    }
}
