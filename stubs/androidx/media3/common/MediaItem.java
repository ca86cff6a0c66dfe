// Stand-in for media3's MediaItem (androidx.media3 is not served): the item a player plays, with
// its URI, MIME type, DRM configuration and live configuration.
package androidx.media3.common;

import android.net.Uri;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Has no equals or hashCode, unlike media3, so two items compare by identity only.
 */
public final class MediaItem {
  public final String mediaId;
  public final LocalConfiguration localConfiguration;
  public final LiveConfiguration liveConfiguration;

  private MediaItem(String mediaId, LocalConfiguration local, LiveConfiguration live) {
    this.mediaId = mediaId;
    this.localConfiguration = local;
    this.liveConfiguration = live;
  }

  public static final class Builder {
    private String mediaId = "";
    private Uri uri;
    private String mimeType;
    private DrmConfiguration drm;
    private LiveConfiguration live = LiveConfiguration.UNSET;

    public Builder setMediaId(String mediaId) { this.mediaId = mediaId; return this; }
    public Builder setUri(String uri) { this.uri = uri == null ? null : Uri.parse(uri); return this; }
    public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }
    public Builder setDrmConfiguration(DrmConfiguration drm) { this.drm = drm; return this; }
    public Builder setLiveConfiguration(LiveConfiguration live) { this.live = live; return this; }

    public MediaItem build() {
      LocalConfiguration local = uri == null ? null : new LocalConfiguration(uri, mimeType, drm);
      return new MediaItem(mediaId, local, live);
    }
  }

  public static final class LocalConfiguration {
    public final Uri uri;
    public final String mimeType;
    public final DrmConfiguration drmConfiguration;

    LocalConfiguration(Uri uri, String mimeType, DrmConfiguration drm) {
      this.uri = uri;
      this.mimeType = mimeType;
      this.drmConfiguration = drm;
    }
  }

  public static final class DrmConfiguration {
    public final UUID scheme;
    public final Uri licenseUri;
    public final Map<String, String> licenseRequestHeaders;

    private DrmConfiguration(Builder b) {
      scheme = b.scheme;
      licenseUri = b.licenseUri;
      // Wraps the caller's map without copying it, unlike media3, which keeps an immutable copy,
      // so later edits to that map show here.
      licenseRequestHeaders = Collections.unmodifiableMap(b.headers);
    }

    public static final class Builder {
      private final UUID scheme;
      private Uri licenseUri;
      private Map<String, String> headers = Collections.emptyMap();

      public Builder(UUID scheme) { this.scheme = scheme; }
      public Builder setLicenseUri(String uri) { licenseUri = uri == null ? null : Uri.parse(uri); return this; }
      public Builder setLicenseRequestHeaders(Map<String, String> headers) { this.headers = headers; return this; }
      public DrmConfiguration build() { return new DrmConfiguration(this); }
    }
  }

  /**
   * Holds only the target offset, where media3 also keeps minimum and maximum offsets and playback
   * speeds.
   */
  public static final class LiveConfiguration {
    public static final LiveConfiguration UNSET = new Builder().build();

    public final long targetOffsetMs;

    private LiveConfiguration(long targetOffsetMs) {
      this.targetOffsetMs = targetOffsetMs;
    }

    public static final class Builder {
      private long targetOffsetMs = C.TIME_UNSET;

      public Builder setTargetOffsetMs(long targetOffsetMs) { this.targetOffsetMs = targetOffsetMs; return this; }
      public LiveConfiguration build() { return new LiveConfiguration(targetOffsetMs); }
    }
  }
}
