/*
 * Wraps a multiview capacity, a Context and two Compose state holders as a two-argument function,
 * forwarding each call's event and channels with them to addToMultiview.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.IptvChannel

internal class AddToMultiviewReference(
    val multiviewCapacity: Int,
    val context: Context,
    val multiviewTilesState: MutableState<List<MultiviewTile>>,
    val multiviewOpenState: MutableState<Boolean>
) : Function2<SportsGuideEvent, List<IptvChannel>, Unit> {
    /**
     * Captured values go first and call arguments last, matching addToMultiview.
     */
    override fun invoke(event: SportsGuideEvent, channels: List<IptvChannel>) {
        // The state holders go by reference, so anything else holding them sees any writes
        // addToMultiview makes.
        addToMultiview(
            multiviewCapacity,
            context,
            multiviewTilesState,
            multiviewOpenState,
            event,
            channels
        )
    }
}
