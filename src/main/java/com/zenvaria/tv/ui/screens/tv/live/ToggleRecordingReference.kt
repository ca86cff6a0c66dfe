package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.recording.LiveRecording

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.FunctionOwner

/**
 * Captures the recordings State and the permission launcher, so each call reads the current
 * recording list rather than a copy taken at construction.
 */
internal class ToggleRecordingReference(
    val context: Context,
    val liveRecordingsState: State<List<LiveRecording>>,
    val notificationPermission: ManagedActivityResultLauncher<String, Boolean>
) : FunctionReferenceImpl(
    2,
    FunctionOwner::class.java,
    "toggleRecording",
    "LiveTvScreen\$toggleRecording(" +
        "Landroid/content/Context;" +
        "Landroidx/compose/runtime/State;" +
        "Landroidx/activity/compose/ManagedActivityResultLauncher;" +
        "Lcom/zenvaria/tv/ui/screens/tv/live/SportsGuideEvent;" +
        "Ljava/util/List;" +
        ")V",
    0
), Function2<SportsGuideEvent, List<IptvChannel>, Unit> {
    /**
     * The two call arguments come after the captured ones, as arity 2 and the descriptor require.
     */
    override fun invoke(event: SportsGuideEvent, recordingTargets: List<IptvChannel>) {
        toggleRecording(
            context,
            liveRecordingsState,
            notificationPermission,
            event,
            recordingTargets
        )
    }
}
