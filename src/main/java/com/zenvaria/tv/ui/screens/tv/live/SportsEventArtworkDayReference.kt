package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlin.jvm.internal.FunctionReference

/**
 * Bound reference to TvViewModel.loadSportsMetadataDay, taking the day string and suspending until
 * the artwork list is loaded.
 */
private class SportsEventArtworkDayReference(receiver: Any?) :
    FunctionReference(2, receiver, TvViewModel::class.java, "loadSportsMetadataDay", "loadSportsMetadataDay(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    suspend (String) -> List<SportsEventArtwork> {
    /**
     * The receiver must be a TvViewModel, or this cast throws.
     */
    override suspend fun invoke(p1: String): List<SportsEventArtwork> =
        (receiver as TvViewModel).loadSportsMetadataDay(p1)
}
