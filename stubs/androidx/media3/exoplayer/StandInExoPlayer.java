// Stand-in for media3's ExoPlayer implementation (androidx.media3 is not served). It keeps the
// player's state (item, prepare -> buffering -> ready or error, play/pause, position, seek, live
// flag, track parameters, listeners) and decodes nothing: preparing opens the item's data source
// once on a worker thread to learn whether the stream answers, then reports READY or the error on
// the thread that built the player, as media3 does. An HLS playlist's #EXT-X-MEDIA audio renditions
// become its tracks, the one in the preferred language (else the first) selected.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInExoPlayer implements ExoPlayer {
  private final Handler handler;
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private MediaSource source;
  private MediaItem item;
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private boolean loading;
  private boolean released;
  private PlaybackException error;
  private long positionBaseMs;
  private long playingSinceMs;
  private int loadToken;
  /** An #EXT-X-MEDIA audio rendition's LANGUAGE and NAME, in any attribute order. */
  private static final Pattern AUDIO_RENDITION =
      Pattern.compile("(?m)^#EXT-X-MEDIA:(?=.*TYPE=AUDIO)(?=.*LANGUAGE=\"([^\"]*)\")(?=.*NAME=\"([^\"]*)\").*$");
  private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;
  private List<Format> renditions = Collections.emptyList();
  private int selected = -1;

  StandInExoPlayer(Context context) {
    Looper looper = Looper.myLooper();
    handler = new Handler(looper != null ? looper : context.getMainLooper());
  }

  private void notify(Consumer<Listener> event) {
    for (Listener l : listeners) event.accept(l);
  }

  @Override public void addListener(Listener listener) { listeners.add(listener); }
  @Override public void removeListener(Listener listener) { listeners.remove(listener); }

  @Override public void setMediaItem(MediaItem mediaItem) { setMediaItem(mediaItem, 0L); }

  @Override public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
    setSource(null, mediaItem, startPositionMs);
  }

  @Override public void setMediaSource(MediaSource mediaSource, long startPositionMs) {
    setSource(mediaSource, mediaSource.getMediaItem(), startPositionMs);
  }

  private void setSource(MediaSource mediaSource, MediaItem mediaItem, long startPositionMs) {
    if (released) return;
    source = mediaSource;
    item = mediaItem;
    positionBaseMs = Math.max(0L, startPositionMs);
    playingSinceMs = SystemClock.elapsedRealtime();
    notify(l -> l.onMediaItemTransition(mediaItem, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED));
    renditions = Collections.emptyList();
    notify(l -> l.onTracksChanged(Tracks.EMPTY));
    // A prepared player loads the new item at once; an idle one waits for prepare().
    if (state != STATE_IDLE) {
      setState(STATE_BUFFERING);
      load();
    }
  }

  @Override public MediaItem getCurrentMediaItem() { return item; }

  @Override public boolean isCurrentMediaItemLive() {
    return item != null && item.liveConfiguration != MediaItem.LiveConfiguration.UNSET;
  }

  @Override public void prepare() {
    if (released || item == null || state != STATE_IDLE) return;
    if (error != null) {
      error = null;
      notify(l -> l.onPlayerErrorChanged(null));
    }
    setState(STATE_BUFFERING);
    load();
  }

  /** Opens the item's stream once, off the player thread, and reports the outcome on it. */
  private void load() {
    int token = ++loadToken;
    setLoading(true);
    MediaSource current = source;
    MediaItem currentItem = item;
    if (current == null || currentItem.localConfiguration == null) {
      handler.post(() -> loaded(token, null, Collections.emptyList()));
      return;
    }
    Thread worker = new Thread(() -> {
      IOException failure = null;
      List<Format> found = new ArrayList<>();
      DataSource dataSource = current.getDataSourceFactory().createDataSource();
      try {
        dataSource.open(new DataSpec(currentItem.localConfiguration.uri));
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        byte[] buffer = new byte[188];
        for (int n; head.size() < 65536 && (n = dataSource.read(buffer, 0, 188)) > 0; ) head.write(buffer, 0, n);
        Matcher m = AUDIO_RENDITION.matcher(head.toString(StandardCharsets.UTF_8));
        while (m.find()) found.add(new Format.Builder().setLanguage(m.group(1)).setLabel(m.group(2)).setSampleMimeType("audio/mp4a-latm").build());
      } catch (IOException e) {
        failure = e;
      } finally {
        try {
          dataSource.close();
        } catch (IOException ignored) {
          // Closing a stream that failed to open has nothing left to release.
        }
      }
      IOException outcome = failure;
      handler.post(() -> loaded(token, outcome, found));
    }, "stand-in-player-load");
    worker.setDaemon(true);
    worker.start();
  }

  /** Selects the rendition in the preferred audio language (else the first); reports a changed selection. */
  private void selectTracks() {
    int chosen = 0;
    for (int i = 0; i < renditions.size(); i++) if (parameters.preferredAudioLanguages.contains(renditions.get(i).language)) chosen = i;
    if (renditions.isEmpty() || chosen == selected) return;
    selected = chosen;
    List<Tracks.Group> groups = new ArrayList<>();
    for (int i = 0; i < renditions.size(); i++) groups.add(new Tracks.Group(new TrackGroup(renditions.get(i)), false, new int[1], new boolean[] {i == chosen}));
    Tracks tracks = new Tracks(groups);
    notify(l -> l.onTracksChanged(tracks));
  }

  private void loaded(int token, IOException failure, List<Format> found) {
    if (released || token != loadToken) return;
    setLoading(false);
    if (failure == null) {
      setState(STATE_READY);
      renditions = found;
      selected = -1;
      selectTracks();
      return;
    }
    int code = failure instanceof HttpDataSource.InvalidResponseCodeException
        ? PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
        : PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
    PlaybackException playbackError = new PlaybackException("Source error", failure, code);
    setState(STATE_IDLE);
    error = playbackError;
    notify(l -> l.onPlayerErrorChanged(playbackError));
    notify(l -> l.onPlayerError(playbackError));
  }

  private void setLoading(boolean isLoading) {
    if (loading == isLoading) return;
    loading = isLoading;
    notify(l -> l.onIsLoadingChanged(isLoading));
  }

  private void setState(int newState) {
    boolean wasPlaying = isPlaying();
    if (state != newState) {
      state = newState;
      notify(l -> l.onPlaybackStateChanged(newState));
    }
    playingChanged(wasPlaying);
  }

  private void playingChanged(boolean wasPlaying) {
    boolean playing = isPlaying();
    if (playing == wasPlaying) return;
    long now = SystemClock.elapsedRealtime();
    if (playing) playingSinceMs = now; else positionBaseMs += now - playingSinceMs;
    notify(l -> l.onIsPlayingChanged(playing));
  }

  @Override public void play() { setPlayWhenReady(true); }
  @Override public void pause() { setPlayWhenReady(false); }

  @Override public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) return;
    boolean wasPlaying = isPlaying();
    this.playWhenReady = playWhenReady;
    notify(l -> l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
    playingChanged(wasPlaying);
  }

  @Override public boolean getPlayWhenReady() { return playWhenReady; }

  @Override public void stop() {
    loadToken++;
    setLoading(false);
    setState(STATE_IDLE);
  }

  @Override public void release() {
    stop();
    released = true;
    listeners.clear();
  }

  @Override public int getPlaybackState() { return state; }
  @Override public boolean isPlaying() { return state == STATE_READY && playWhenReady; }
  @Override public PlaybackException getPlayerError() { return error; }

  /** The stand-in decodes nothing, so the length of an item is never known. */
  @Override public long getDuration() { return C.TIME_UNSET; }

  @Override public long getCurrentPosition() {
    return positionBaseMs + (isPlaying() ? SystemClock.elapsedRealtime() - playingSinceMs : 0L);
  }

  @Override public void seekTo(long positionMs) {
    positionBaseMs = Math.max(0L, positionMs);
    playingSinceMs = SystemClock.elapsedRealtime();
  }

  /** The stand-in keeps no timeline: the default position (a live item's edge, another item's start) is 0. */
  @Override public void seekToDefaultPosition() {
    seekTo(0L);
  }

  @Override public TrackSelectionParameters getTrackSelectionParameters() { return parameters; }

  @Override public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
    this.parameters = parameters;
    notify(l -> l.onTrackSelectionParametersChanged(parameters));
    selectTracks();
  }
}
