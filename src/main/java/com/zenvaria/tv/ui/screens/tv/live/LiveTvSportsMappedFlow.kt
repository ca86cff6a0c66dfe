/*
 * Turns a flow of request pairs into a flow of requests, keeping each pair's first element and
 * collecting upstream again on every collect.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LiveTvSportsMappedFlow(
    private val upstream: Flow<Pair<SportsScanRequest, *>>
) : Flow<SportsScanRequest> {
    override suspend fun collect(collector: FlowCollector<SportsScanRequest>) {
        upstream.collect(LiveTvSportsFirstCollector(collector))
    }
}
