package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.IptvStreamPolicy

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReference

/**
 * Bound function reference to [IptvRepository.streamPolicyFor].
 */
private class IptvStreamPolicyReference(repository: IptvRepository) :
    FunctionReference(
        2,
        repository,
        IptvRepository::class.java,
        "streamPolicyFor",
        "streamPolicyFor\$app_sideloadRelease(Lcom/zenvaria/tv/data/model/IptvChannel;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0,
    ),
    Function2<IptvChannel, Continuation<IptvStreamPolicy>, Any?> {
    /**
     * Arity 2 counts the channel plus the continuation. The repository is the receiver bound when
     * the reference is built.
     */
    override fun invoke(channel: IptvChannel, continuation: Continuation<IptvStreamPolicy>): Any? {
        // The cast holds because the constructor always passes an IptvRepository as the receiver.
        val repository = receiver as IptvRepository
        // Runs the suspend call on the caller's continuation, returning the result or the suspension marker.
        return suspend { repository.streamPolicyFor(channel) }.startCoroutineUninterceptedOrReturn(continuation)
    }
}
