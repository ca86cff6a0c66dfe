package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.PlaybackException
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.network.IptvHttpClient
import com.zenvaria.tv.network.IptvPlaybackConnections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Outcome of taking a stream slot again after a drop. */
internal sealed class LiveTvGateResult {
    /** The account has [active] of its [max] connections in use. */
    data class Busy(val active: Int, val max: Int) : LiveTvGateResult()

    object Ready : LiveTvGateResult()
}

/** How a live stream dropped. */
internal enum class LiveDropKind { CleanEnd, Http, Network }

/** A drop of the live stream at [atMs], with the drops seen in the recent window (this one too). */
internal data class LiveDrop(val kind: LiveDropKind, val atMs: Long, val recentDrops: Int)

/** Tells connection drops of live streams apart from other errors and counts the recent ones. */
internal class IptvNetworkWatch(private val windowMs: Long = 60_000L) {
    private val drops = ArrayDeque<Long>()

    /** The drop [error] is, or null when it is not a connection drop (e.g. a decoder error). */
    @Synchronized
    fun classifyDrop(error: PlaybackException, now: Long): LiveDrop? {
        val kind = when {
            error.cause is LiveCleanEofException -> LiveDropKind.CleanEnd
            httpResponseCode(error) != null -> LiveDropKind.Http
            error.errorCode in 2000..2999 -> LiveDropKind.Network
            else -> return null
        }
        while (drops.isNotEmpty() && now - drops.first() >= windowMs) drops.removeFirst()
        drops.addLast(now)
        return LiveDrop(kind, now, drops.size)
    }
}

/**
 * Keeps live playback within the provider account's connection limit. [open] learns the limit of
 * the playing channel's account from [policyFor]. On a limited account a reopen first lets go of
 * the open stream connections and waits for the provider to free the slot, and a reconnect checks
 * that a slot is free. Jobs started for playback are tracked so [close] can end them.
 */
internal class LiveTvStreamGate(
    private val scope: CoroutineScope,
    private val policyFor: suspend (IptvChannel) -> IptvStreamPolicy,
    private val client: IptvHttpClient,
    private val settleMs: Long = 1_000L,
) {
    private val jobs: MutableSet<Job> = ConcurrentHashMap.newKeySet()
    private var policyJob: Job? = null

    @Volatile private var maxConnections = 0

    /** The playing account allows a limited number of streams at once. */
    val isLimited: Boolean get() = maxConnections > 0

    /** Follows the account of [channel] (null: no channel, no limit). */
    fun open(channel: IptvChannel?) {
        policyJob?.cancel()
        maxConnections = 0
        if (channel == null) return
        policyJob = scope.launch {
            maxConnections = try {
                policyFor(channel).maxConnections
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                0
            }
        }.also(::track)
    }

    /**
     * Reopens the stream: at once through [prepare] when the account has no limit; otherwise after
     * letting go of the open connections and a settle wait, through [applyReset], and only if
     * [isCurrent] still holds then.
     */
    fun reopen(scope: CoroutineScope, isCurrent: () -> Boolean, applyReset: () -> Unit, prepare: () -> Unit) {
        if (!isLimited) {
            prepare()
            return
        }
        IptvPlaybackConnections.cancelAllAsync(client)
        track(scope.launch {
            delay(settleMs)
            if (isCurrent()) applyReset()
        })
    }

    fun track(job: Job) {
        jobs += job
        job.invokeOnCompletion { jobs -= job }
    }

    /**
     * Takes the slot again after [drop]. A network drop waits longer the more drops there were
     * lately; a clean end or an HTTP refusal waits one settle period for the slot to be freed.
     */
    suspend fun reconnect(drop: LiveDrop): LiveTvGateResult {
        delay(if (drop.kind == LiveDropKind.Network) settleMs * drop.recentDrops.coerceAtMost(3) else settleMs)
        val active = client.openConnections.size
        return if (isLimited && active >= maxConnections) LiveTvGateResult.Busy(active, maxConnections) else LiveTvGateResult.Ready
    }

    /** Ends every tracked job and forgets the account's limit. */
    fun close() {
        jobs.toList().forEach { it.cancel() }
        jobs.clear()
        maxConnections = 0
    }
}
