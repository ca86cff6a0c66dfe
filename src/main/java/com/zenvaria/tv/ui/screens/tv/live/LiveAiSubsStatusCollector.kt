/*
 * Shows a long toast for each AI-subtitle status this collector receives. Five problem statuses
 * each map to their own string resource, and every other status maps to null and shows nothing.
 * The collector keeps only the context it needs for strings and toasts.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import android.widget.Toast
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsStatus
import kotlinx.coroutines.flow.FlowCollector

internal class LiveAiSubsStatusCollector(private val context: Context) : FlowCollector<LiveAiSubsStatus> {
    override suspend fun emit(value: LiveAiSubsStatus) {
        val message = when (value) {
            LiveAiSubsStatus.NoKey -> context.getString(R.string.live_ai_subs_no_key)
            LiveAiSubsStatus.InvalidKey -> context.getString(R.string.live_ai_subs_invalid_key)
            is LiveAiSubsStatus.QuotaPaused -> context.getString(R.string.live_ai_subs_quota)
            LiveAiSubsStatus.Offline -> context.getString(R.string.live_ai_subs_offline)
            is LiveAiSubsStatus.Unsupported -> context.getString(R.string.live_ai_subs_unsupported)
            else -> null
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
