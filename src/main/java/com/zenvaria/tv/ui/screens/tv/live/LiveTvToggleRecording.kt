/*
 * Binds a context, the live-recordings state and a notification-permission launcher into a
 * two-argument function value that forwards each guide row and its channels to toggleRecording.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.recording.LiveRecording

internal class LiveTvToggleRecording(
    private val context: Context,
    private val liveRecordings: State<List<LiveRecording>>,
    private val notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
) : (SportsGuideEvent, List<IptvChannel>) -> Unit {
    override fun invoke(row: SportsGuideEvent, channels: List<IptvChannel>) {
        // liveRecordings goes through as a State rather than its value, so the callee can read the
        // current list.
        toggleRecording(
            context,
            liveRecordings,
            notificationPermission,
            row,
            channels,
        )
    }
}
