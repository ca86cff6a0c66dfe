package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.IptvStreamPolicy

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Bound function reference to [IptvRepository.streamPolicyFor].
 */
internal class IptvStreamPolicyReference(private val repository: IptvRepository) :
    Function2<IptvChannel, Continuation<IptvStreamPolicy>, Any?> {
    /**
     * Arity 2 counts the channel plus the continuation. The repository is the receiver bound when
     * the reference is built.
     */
    override fun invoke(channel: IptvChannel, continuation: Continuation<IptvStreamPolicy>): Any? {
        // Runs the suspend call on the caller's continuation, returning the result or the suspension marker.
        return suspend { repository.streamPolicyFor(channel) }.startCoroutineUninterceptedOrReturn(continuation)
    }
}
