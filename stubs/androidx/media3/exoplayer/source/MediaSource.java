// Stand-in for media3's MediaSource (androidx.media3 is not served): an item together with the
// data source factory the player reads it through.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;

public final class MediaSource {
  private final MediaItem mediaItem;
  private final DataSource.Factory dataSourceFactory;

  MediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
    this.mediaItem = mediaItem;
    this.dataSourceFactory = dataSourceFactory;
  }

  public MediaItem getMediaItem() {
    return mediaItem;
  }

  public DataSource.Factory getDataSourceFactory() {
    return dataSourceFactory;
  }
}
