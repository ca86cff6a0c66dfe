// Stand-in for media3's Tracks (androidx.media3 is not served): the track groups of the current
// item and which of their tracks are selected.
package androidx.media3.common;

import java.util.Collections;
import java.util.List;

public final class Tracks {
  public static final Tracks EMPTY = new Tracks(Collections.emptyList());

  private final List<Group> groups;

  public Tracks(List<Group> groups) {
    this.groups = Collections.unmodifiableList(groups);
  }

  public List<Group> getGroups() {
    return groups;
  }

  public boolean isEmpty() {
    return groups.isEmpty();
  }

  public static final class Group {
    public final int length;
    private final TrackGroup mediaTrackGroup;
    private final boolean[] trackSelected;

    /**
     * Ignores adaptiveSupported and trackSupport, which media3 keeps for its support queries, and
     * does not check array lengths.
     */
    public Group(TrackGroup mediaTrackGroup, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
      this.mediaTrackGroup = mediaTrackGroup;
      this.length = mediaTrackGroup.length;
      this.trackSelected = trackSelected.clone();
    }

    public TrackGroup getMediaTrackGroup() { return mediaTrackGroup; }
    public int getType() { return mediaTrackGroup.type; }
    public Format getTrackFormat(int index) { return mediaTrackGroup.getFormat(index); }
    public boolean isTrackSelected(int index) { return trackSelected[index]; }

    public boolean isSelected() {
      for (boolean selected : trackSelected) if (selected) return true;
      return false;
    }
  }
}
