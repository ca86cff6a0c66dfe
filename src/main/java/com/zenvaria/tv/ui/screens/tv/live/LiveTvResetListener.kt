/*
 * Resets the shown stream statistics to an empty LiveStreamTechInfo when the player goes IDLE or
 * moves to another media item, so figures gathered for one stream are not shown for the next. It
 * writes only to the single state it holds and reads nothing from the player. Every other
 * Player.Listener callback is an empty override.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

/**
 * The state passed in is overwritten with a fresh default instance and is never read here.
 */
internal class LiveTvResetListener(
    private val streamStatsState: MutableState<LiveStreamTechInfo>,
) : Player.Listener {
    /**
     * Only IDLE resets; BUFFERING, READY and ENDED leave the statistics as they are, so an ended
     * stream keeps its last figures.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_IDLE) {
            streamStatsState.value = LiveStreamTechInfo()
        }
    }

    /**
     * Resets on every transition whatever the reason, including when the new item is null.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        streamStatsState.value = LiveStreamTechInfo()
    }

    /**
     * The overrides from here on are all empty and react to nothing.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onPlayerError(error: PlaybackException) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onIsLoadingChanged(isLoading: Boolean) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}
    override fun onAudioAttributesChanged(attributes: AudioAttributes) {}
    override fun onVolumeChanged(volume: Float) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onCues(cues: MutableList<Cue>) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
    override fun onRenderedFirstFrame() {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
}
