// Stand-in for media3's TrackGroup (androidx.media3 is not served): tracks of one type that carry
// the same content.
package androidx.media3.common;

public final class TrackGroup {
  public final int length;
  public final int type;
  private final Format[] formats;

  public TrackGroup(Format... formats) {
    this.formats = formats;
    this.length = formats.length;
    this.type = formats.length == 0 ? C.TRACK_TYPE_UNKNOWN : MimeTypes.getTrackType(formats[0].sampleMimeType);
  }

  public Format getFormat(int index) {
    return formats[index];
  }
}
