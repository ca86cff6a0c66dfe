package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsGameDetails
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to a receiver instead of an owner; arity 2 counts eventId plus the continuation of the
 * suspend call.
 */
internal class LoadSportsGameDetailsAdapter(
    receiver: Any
) : FunctionReferenceImpl(
    2,
    receiver,
    TvViewModel::class.java,
    "loadSportsGameDetails",
    "loadSportsGameDetails(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (String) -> SportsGameDetails {
    /**
     * The cast throws ClassCastException if receiver is not a TvViewModel.
     */
    override suspend fun invoke(eventId: String): SportsGameDetails =
        (receiver as TvViewModel).loadSportsGameDetails(eventId)
}
