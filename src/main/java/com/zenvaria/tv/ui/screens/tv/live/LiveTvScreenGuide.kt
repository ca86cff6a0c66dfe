package com.zenvaria.tv.ui.screens.tv.live

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.recording.LiveRecording
import com.zenvaria.tv.recording.LiveRecordings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ─── Screen functions behind the bound references ────────────────────────────

/** On touch devices the first visible row becomes the guide's anchor once scrolling rests this long. */
internal const val GUIDE_SCROLL_COMMIT_MS = 300L

/**
 * Adds the first of the event's channels that is not on screen yet as a multiview tile and opens
 * multiview. A full grid is reported and left as it is.
 */
internal fun addToMultiview(
    multiviewCapacity: Int,
    context: Context,
    multiviewTiles: MutableState<List<MultiviewTile>>,
    multiviewOpen: MutableState<Boolean>,
    event: SportsGuideEvent,
    channels: List<IptvChannel>,
) {
    val tiles = multiviewTiles.value
    val channel = channels.ifEmpty { event.channels }.firstOrNull { c -> tiles.none { it.channel.id == c.id } }
    if (channel != null) {
        if (tiles.size >= multiviewCapacity) {
            Toast.makeText(context, R.string.live_multiview_full, Toast.LENGTH_SHORT).show()
            return
        }
        multiviewTiles.value = tiles + MultiviewTile(channel, event.title)
    }
    multiviewOpen.value = multiviewTiles.value.isNotEmpty()
}

/**
 * Schedules a recording of the event on its first channel, or cancels the one scheduled. The
 * recorder reports through notifications, so their permission is asked for where it needs a grant.
 */
internal fun toggleRecording(
    context: Context,
    liveRecordings: State<List<LiveRecording>>,
    notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
    event: SportsGuideEvent,
    channels: List<IptvChannel>,
) {
    if (liveRecordings.value.any { it.eventId == event.id }) {
        LiveRecordings.cancel(event.id)
        return
    }
    val channel = channels.firstOrNull() ?: event.channels.firstOrNull() ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    LiveRecordings.schedule(LiveRecording(event.id, channel.id, event.title, event.startUtcMillis, event.endUtcMillis))
}

/**
 * Locking or unlocking a category needs the profile PIN: without one the missing-PIN dialog shows,
 * else the change waits in [pendingLockedGroupAction] for the PIN to be entered.
 */
internal fun requestCategoryLockToggle(
    currentProfile: Profile?,
    showMissingProfilePinDialog: MutableState<Boolean>,
    lockedGroupPinError: MutableState<String?>,
    pendingLockedGroupAction: MutableState<LockedGroupPinAction?>,
    categoryId: String?,
    categoryName: String?,
    locked: Boolean,
) {
    if (currentProfile?.pin.isNullOrBlank()) {
        showMissingProfilePinDialog.value = true
        return
    }
    lockedGroupPinError.value = null
    pendingLockedGroupAction.value = LockedGroupPinAction(categoryId, categoryName, lock = !locked)
}

/**
 * The guide shows rows [first]..[last]. The windowed guide re-centres its window when they come
 * near an edge of it, the next page is asked for near the end of the loaded rows, and on touch
 * devices the first visible row becomes the anchor and the category's remembered channel once
 * scrolling rests.
 */
internal fun onGuideVisibleRange(
    isTouchDevice: Boolean,
    filteredChannels: List<EnrichedChannel>,
    mobileScrollCommitJob: Array<Job?>,
    scope: CoroutineScope,
    shouldWindowGuide: Boolean,
    selectedCategoryTotalCount: Int,
    epgPrefetchAnchorId: MutableState<String?>,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    pagedLoadedLimit: MutableIntState,
    guideWindowStart: MutableIntState,
    guideWindowEnd: MutableIntState,
    first: Int,
    last: Int,
) {
    val size = filteredChannels.size
    if (shouldWindowGuide) {
        val margin = LiveTvScreen.GUIDE_WINDOW / 4
        val start = guideWindowStart.intValue
        val end = guideWindowEnd.intValue
        if ((first - start < margin && start > 0) || (end - 1 - last < margin && end < size)) {
            val newStart = ((first + last) / 2 - LiveTvScreen.GUIDE_WINDOW / 2).coerceIn(0, maxOf(0, size - LiveTvScreen.GUIDE_WINDOW))
            guideWindowStart.intValue = newStart
            guideWindowEnd.intValue = minOf(size, newStart + LiveTvScreen.GUIDE_WINDOW)
        }
    }
    if (last >= size - LiveTvScreen.PAGE_SIZE / 4) {
        requestGuideWindowAfter(filteredChannels, selectedCategoryTotalCount, pagedLoadedLimit)
    }
    if (isTouchDevice) {
        val id = filteredChannels.getOrNull(first)?.id ?: return
        mobileScrollCommitJob[0]?.cancel()
        mobileScrollCommitJob[0] = scope.launch {
            delay(GUIDE_SCROLL_COMMIT_MS)
            epgPrefetchAnchorId.value = id
            rememberedChannelByCategory[categoryScope] = id
        }
    }
}

/** Asks the paged store for one more page of the category while it has channels not loaded yet. */
internal fun requestGuideWindowAfter(
    filteredChannels: List<EnrichedChannel>,
    selectedCategoryTotalCount: Int,
    pagedLoadedLimit: MutableIntState,
) {
    if (filteredChannels.size >= selectedCategoryTotalCount) return
    // While a page is loading the limit already reaches past the loaded rows; it is not raised again.
    pagedLoadedLimit.intValue = maxOf(pagedLoadedLimit.intValue, filteredChannels.size + LiveTvScreen.PAGE_SIZE)
}
