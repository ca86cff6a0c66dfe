// Stand-in for media3's Player (androidx.media3 is not served): the player calls the app makes and
// the Listener callbacks, each with a default that does nothing, as media3 has them.
package androidx.media3.common;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import java.util.List;

/**
 * Declares only part of media3's Player methods and constants.
 */
public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;
  int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

  void addListener(Listener listener);
  void removeListener(Listener listener);
  void setMediaItem(MediaItem mediaItem);
  void setMediaItem(MediaItem mediaItem, long startPositionMs);
  MediaItem getCurrentMediaItem();
  boolean isCurrentMediaItemLive();
  void prepare();
  void play();
  void pause();
  void stop();
  void release();
  boolean getPlayWhenReady();
  void setPlayWhenReady(boolean playWhenReady);
  int getPlaybackState();
  boolean isPlaying();
  PlaybackException getPlayerError();
  long getDuration();
  long getCurrentPosition();
  void seekTo(long positionMs);
  void seekToDefaultPosition();
  TrackSelectionParameters getTrackSelectionParameters();
  void setTrackSelectionParameters(TrackSelectionParameters parameters);

  /**
   * PositionInfo, Events and Commands carry nothing here, unlike media3, whose versions hold
   * positions, event flags and available commands.
   */
  final class PositionInfo {}

  final class Events {}

  final class Commands {}

  interface Listener {
    default void onEvents(Player player, Events events) {}
    default void onTimelineChanged(Timeline timeline, int reason) {}
    default void onMediaItemTransition(MediaItem mediaItem, int reason) {}
    default void onTracksChanged(Tracks tracks) {}
    default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}
    default void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {}
    default void onIsLoadingChanged(boolean isLoading) {}
    @Deprecated default void onLoadingChanged(boolean isLoading) {}
    default void onAvailableCommandsChanged(Commands availableCommands) {}
    default void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}
    @Deprecated default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
    default void onPlaybackStateChanged(int playbackState) {}
    default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
    default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}
    default void onIsPlayingChanged(boolean isPlaying) {}
    default void onRepeatModeChanged(int repeatMode) {}
    default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
    default void onPlayerError(PlaybackException error) {}
    default void onPlayerErrorChanged(PlaybackException error) {}
    @Deprecated default void onPositionDiscontinuity(int reason) {}
    default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}
    default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
    default void onSeekBackIncrementChanged(long seekBackIncrementMs) {}
    default void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {}
    default void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {}
    default void onAudioSessionIdChanged(int audioSessionId) {}
    default void onAudioAttributesChanged(AudioAttributes audioAttributes) {}
    default void onVolumeChanged(float volume) {}
    default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
    default void onDeviceInfoChanged(DeviceInfo deviceInfo) {}
    default void onDeviceVolumeChanged(int volume, boolean muted) {}
    default void onVideoSizeChanged(VideoSize videoSize) {}
    default void onSurfaceSizeChanged(int width, int height) {}
    default void onRenderedFirstFrame() {}
    @Deprecated default void onCues(List<Cue> cues) {}
    default void onCues(CueGroup cueGroup) {}
    default void onMetadata(Metadata metadata) {}
  }
}
