/*
 * Adapts toggleRecording to a (SportsGuideEvent, List<IptvChannel>) -> Unit callback. It holds a
 * Context, the live recordings state and an activity result launcher that takes a String and
 * yields a Boolean.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.recording.LiveRecording

internal class ToggleRecordingReference(
    val context: Context,
    val liveRecordingsState: State<List<LiveRecording>>,
    val notificationPermission: ManagedActivityResultLauncher<String, Boolean>
) : Function2<SportsGuideEvent, List<IptvChannel>, Unit> {
    /**
     * The two call arguments come after the captured ones, as toggleRecording takes them.
     */
    override fun invoke(event: SportsGuideEvent, recordingTargets: List<IptvChannel>) {
        // liveRecordingsState is passed as a State, so toggleRecording reads the list current at
        // call time.
        toggleRecording(
            context,
            liveRecordingsState,
            notificationPermission,
            event,
            recordingTargets
        )
    }
}
