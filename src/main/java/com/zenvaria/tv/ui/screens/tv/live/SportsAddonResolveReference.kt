package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsAddonStream
import kotlin.jvm.internal.FunctionReference

/**
 * Bound reference to SportsAddonRepository.resolve, usable wherever a suspend (SportsAddonEvent)
 * -> List<SportsAddonStream> is expected.
 */
private class SportsAddonResolveReference(receiver: Any?) :
    FunctionReference(2, receiver, SportsAddonRepository::class.java, "resolve", "resolve(Lcom/zenvaria/tv/data/model/SportsAddonEvent;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    suspend (SportsAddonEvent) -> List<SportsAddonStream> {
    /**
     * The receiver must be a SportsAddonRepository, or this cast throws.
     */
    override suspend fun invoke(p1: SportsAddonEvent): List<SportsAddonStream> =
        (receiver as SportsAddonRepository).resolve(p1)
}
