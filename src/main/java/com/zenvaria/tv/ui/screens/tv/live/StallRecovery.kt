package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock

// Monotonic clock used by the stall recovery.
internal object StallRecovery : () -> Long {
    /**
     * Time since boot, including sleep, unaffected by wall-clock changes.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
