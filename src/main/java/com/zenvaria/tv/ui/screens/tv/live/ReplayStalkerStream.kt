package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import java.util.concurrent.CancellationException

/**
 * Re-resolve a Stalker source for playback. Other channels keep their stored target.
 * The stream is only replayed while the channel is still the one playing.
 */
internal suspend fun replayStalkerStream(
    replayChannel: IptvChannel?,
    scope: BoxScope,
    replayTarget: IptvPlaybackTarget,
    replayChannelId: String,
    replayStream: (IptvPlaybackTarget) -> Unit,
    viewModel: TvViewModel,
    playingChannelId: MutableState<String?>,
) {
    // Only channels whose id starts with "stalker:" are resolved again. If that fails, the stored
    // target is used, but cancellation is rethrown so the coroutine still stops.
    val target = if (replayChannel?.id?.startsWith("stalker:") == true) {
        runCatching {
            viewModel.resolvePlayableStreamUrl(replayChannel, null, true, 0)
        }.onFailure { if (it is CancellationException) throw it }
            .getOrDefault(replayTarget)
    } else {
        replayTarget
    }
    // Resolving suspends, so the channel may have changed meanwhile; a stale replay is dropped.
    if (playingChannelId.value == replayChannelId) replayStream(target)
}
