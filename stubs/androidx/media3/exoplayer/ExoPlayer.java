// Stand-in for media3's ExoPlayer (androidx.media3 is not served): the player interface with its
// Builder; build() gives the stand-in player, which keeps the player's state and decodes nothing.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.MediaSource;

public interface ExoPlayer extends Player {
  void setMediaSource(MediaSource mediaSource, long startPositionMs);

  final class Builder {
    private final Context context;

    public Builder(Context context) {
      this.context = context;
    }

    public ExoPlayer build() {
      return new StandInExoPlayer(context);
    }
  }
}
