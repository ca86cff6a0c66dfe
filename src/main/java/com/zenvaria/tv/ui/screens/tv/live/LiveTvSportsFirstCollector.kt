/*
 * Forwards only the first element of each pair to the wrapped collector.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlinx.coroutines.flow.FlowCollector

internal class LiveTvSportsFirstCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<Pair<T, *>> {
    override suspend fun emit(value: Pair<T, *>) = collector.emit(value.first)
}
