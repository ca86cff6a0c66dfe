/*
 * Maps each collapsed channel's id to its list position; if an id repeats, the later index
 * overwrites the earlier one.
 */
package com.zenvaria.tv.ui.screens.tv.live

suspend fun indexChannels(collapsed: List<EnrichedChannel>): HashMap<String, Int> {
    return HashMap<String, Int>(collapsed.size).also { map ->
        collapsed.forEachIndexed { index, enriched -> map[enriched.id] = index }
    }
}
