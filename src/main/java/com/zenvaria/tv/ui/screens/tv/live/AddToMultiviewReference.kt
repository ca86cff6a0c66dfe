package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.IptvChannel

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.FunctionOwner

internal class AddToMultiviewReference(
    val multiviewCapacity: Int,
    val context: Context,
    val multiviewTilesState: MutableState<List<MultiviewTile>>,
    val multiviewOpenState: MutableState<Boolean>
) : FunctionReferenceImpl(
    2,
    FunctionOwner::class.java,
    "addToMultiview",
    "LiveTvScreen\$addToMultiview(" +
        "I" +
        "Landroid/content/Context;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Lcom/zenvaria/tv/ui/screens/tv/live/SportsGuideEvent;" +
        "Ljava/util/List;" +
        ")V",
    0
), Function2<SportsGuideEvent, List<IptvChannel>, Unit> {
    /**
     * Captured values go first and call arguments last, matching the descriptor.
     */
    override fun invoke(event: SportsGuideEvent, recordingTargets: List<IptvChannel>) {
        addToMultiview(
            multiviewCapacity,
            context,
            multiviewTilesState,
            multiviewOpenState,
            event,
            recordingTargets
        )
    }
}
