package com.zenvaria.tv.ui.screens.tv.live

/**
 * Tells a finished VOD lookup for a guide programme whether it is still wanted: a lookup takes the
 * [generation] when it starts and its result counts only while the generation is unchanged.
 */
class EpgVodLookupGuard {
    var generation: Int = 0
        private set

    /** Makes every lookup in flight stale. */
    fun invalidate() {
        generation++
    }
}
