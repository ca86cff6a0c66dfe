package com.zenvaria.tv.ui.screens.tv.live

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Where and when the sports work runs: a scan for the open sports tab gets the whole Default pool,
 * one in the background a single thread of it, and it settles longer before rescanning.
 */
object LiveSportsWorkPolicy {
    /** The pool the merge and catalogue steps run on. */
    val dispatcher: CoroutineDispatcher = Dispatchers.Default

    private val background: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)

    fun guideScanDispatcher(selected: Boolean): CoroutineContext = if (selected) dispatcher else background

    /** The quiet time before a new request is scanned: none for the first scan of the open tab. */
    fun rescanSettleMs(selected: Boolean, hasResult: Boolean): Long = when {
        !selected -> 5_000L
        hasResult -> 750L
        else -> 0L
    }
}

/**
 * Whether the scan must wait for the cached guide index: while it is empty, unless the in-memory
 * guide holds programmes ([guideHasProgrammes] != 0) and the playlist is small enough for that guide
 * to cover it.
 */
fun shouldWaitForSportsGuide(indexedCount: Int, guideHasProgrammes: Int, showAllLargePlaylist: Boolean): Boolean =
    indexedCount == 0 && (guideHasProgrammes == 0 || showAllLargePlaylist)

/** The events of [result] with those already shown first, in their shown order, then the new ones. */
fun retainSportsEventOrder(previous: List<SportsGuideEvent>, result: List<SportsGuideEvent>): List<SportsGuideEvent> {
    val shownOrder = previous.withIndex().associate { (index, event) -> event.id to index }
    val (shown, fresh) = result.partition { it.id in shownOrder }
    return shown.sortedBy { shownOrder.getValue(it.id) } + fresh
}
