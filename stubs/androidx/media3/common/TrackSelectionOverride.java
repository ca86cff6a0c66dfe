// Stand-in for media3's TrackSelectionOverride (androidx.media3 is not served): forces chosen
// tracks of one group.
package androidx.media3.common;

import java.util.Collections;
import java.util.List;

public final class TrackSelectionOverride {
  public final TrackGroup mediaTrackGroup;
  public final List<Integer> trackIndices;

  public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
    this.mediaTrackGroup = mediaTrackGroup;
    this.trackIndices = Collections.singletonList(trackIndex);
  }

  public int getType() {
    return mediaTrackGroup.type;
  }
}
