package com.zenvaria.tv.recording

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** A scheduled recording of a live event on one channel, times in UTC milliseconds. */
data class LiveRecording(
    val eventId: String,
    val channelId: String,
    val title: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
)

/** The scheduled recordings, kept in the order they were added. */
object LiveRecordings {
    private val scheduled = mutableStateOf(emptyList<LiveRecording>())

    val state: State<List<LiveRecording>> get() = scheduled

    fun schedule(recording: LiveRecording) {
        scheduled.value = scheduled.value.filterNot { it.eventId == recording.eventId } + recording
    }

    fun cancel(eventId: String) {
        scheduled.value = scheduled.value.filterNot { it.eventId == eventId }
    }
}
