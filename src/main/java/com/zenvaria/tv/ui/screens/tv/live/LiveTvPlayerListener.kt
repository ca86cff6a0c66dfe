package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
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
import androidx.media3.exoplayer.ExoPlayer

/**
 * Player listener that keeps per-channel audio and subtitle choices in force across channel
 * switches and track updates. A choice remembered for the current channel id takes priority over
 * the defaults.
 */
private class LiveTvPlayerListener(
    private val exoPlayer: ExoPlayer,
    private val latestPlayingChannelIdState: State<String>,
    private val liveSubtitleChoices: SnapshotStateMap<String, String>,
    private val subtitleDefaultState: MutableState<LiveSubtitleDefault>,
    private val liveAudioChoices: SnapshotStateMap<String, String>,
    private val preferredAudioLanguageState: MutableState<String>,
    private val liveTracksState: MutableState<Tracks>,
) : Player.Listener {
    /**
     * Falls back to the default subtitle mode and the preferred audio language only when the
     * current channel has no remembered choice. A remembered choice is re-applied in
     * onTracksChanged once the new tracks are known.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (latestPlayingChannelIdState.value?.let { liveSubtitleChoices[it] } == null) {
            resetLiveSubtitleChoice(exoPlayer, subtitleDefaultState.value)
        }
        if (latestPlayingChannelIdState.value?.let { liveAudioChoices[it] } == null) {
            resetLiveAudioChoice(exoPlayer, preferredAudioLanguageState.value)
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Cache the current track list.
        liveTracksState.value = tracks
        // The track list is cached before this return, so it stays current even when there is no
        // channel id.
        val channelId = latestPlayingChannelIdState.value ?: return
        // Re-apply the remembered audio choice if the selected track differs from it.
        val remembered = liveAudioChoices[channelId]
        if (remembered != null) {
            // If no audio option is selected, current is null and never equals the remembered key,
            // so the choice is applied.
            val current = liveAudioOptions(tracks).firstOrNull { it.selected }?.key
            // Skipping when the selection already matches avoids re-applying on every tracks
            // update.
            if (current != remembered) applyLiveAudioChoice(exoPlayer, remembered)
        }
        val rememberedSub = liveSubtitleChoices[channelId]
        if (rememberedSub != null) {
            // Follows the same rule as audio: apply only when the selected subtitle key differs,
            // including when none is selected.
            val current = liveSubtitleOptions(tracks, "").firstOrNull { it.selected }?.key
            if (current != rememberedSub) {
                applyLiveSubtitleChoice(exoPlayer, rememberedSub)
            }
        }
    }

    /**
     * Every other callback does nothing. Only item transitions and track changes matter here.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaybackStateChanged(playbackState: Int) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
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
