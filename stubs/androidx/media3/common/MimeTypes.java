// Stand-in for media3's MimeTypes (androidx.media3 is not served): the MIME types the app names
// and the track type of a sample MIME type.
package androidx.media3.common;

public final class MimeTypes {
  private MimeTypes() {}

  public static final String APPLICATION_M3U8 = "application/x-mpegURL";
  public static final String APPLICATION_SUBRIP = "application/x-subrip";

  public static int getTrackType(String mimeType) {
    if (mimeType == null) return C.TRACK_TYPE_UNKNOWN;
    if (mimeType.startsWith("audio/")) return C.TRACK_TYPE_AUDIO;
    if (mimeType.startsWith("video/")) return C.TRACK_TYPE_VIDEO;
    if (mimeType.startsWith("text/") || mimeType.equals(APPLICATION_SUBRIP)) return C.TRACK_TYPE_TEXT;
    return C.TRACK_TYPE_UNKNOWN;
  }
}
