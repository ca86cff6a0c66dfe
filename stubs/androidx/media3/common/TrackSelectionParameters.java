// Stand-in for media3's TrackSelectionParameters (androidx.media3 is not served): the preferred
// languages, disabled track types and per-group overrides that choose the playing tracks.
package androidx.media3.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only languages, disabled types and overrides, without media3's other constraints such as
 * sizes and bitrates.
 */
public final class TrackSelectionParameters {
  public static final TrackSelectionParameters DEFAULT = new Builder().build();

  public final List<String> preferredAudioLanguages;
  public final List<String> preferredTextLanguages;
  public final Set<Integer> disabledTrackTypes;
  public final Map<TrackGroup, TrackSelectionOverride> overrides;

  private TrackSelectionParameters(Builder b) {
    preferredAudioLanguages = b.audio == null ? Collections.emptyList() : Collections.singletonList(b.audio);
    preferredTextLanguages = b.text == null ? Collections.emptyList() : Collections.singletonList(b.text);
    disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(b.disabled));
    overrides = Collections.unmodifiableMap(new HashMap<>(b.overrides));
  }

  public Builder buildUpon() {
    Builder b = new Builder();
    b.audio = preferredAudioLanguages.isEmpty() ? null : preferredAudioLanguages.get(0);
    b.text = preferredTextLanguages.isEmpty() ? null : preferredTextLanguages.get(0);
    b.disabled.addAll(disabledTrackTypes);
    b.overrides.putAll(overrides);
    return b;
  }

  public static final class Builder {
    private String audio;
    private String text;
    private final Set<Integer> disabled = new HashSet<>();
    private final Map<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();

    /**
     * Stores the tag as given and holds one language per type, unlike media3, which normalizes
     * language codes and accepts lists.
     */
    public Builder setPreferredAudioLanguage(String language) { audio = language; return this; }
    public Builder setPreferredTextLanguage(String language) { text = language; return this; }

    public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
      if (disabled) this.disabled.add(trackType); else this.disabled.remove(trackType);
      return this;
    }

    public Builder clearOverridesOfType(int trackType) {
      overrides.values().removeIf(o -> o.getType() == trackType);
      return this;
    }

    public Builder setOverrideForType(TrackSelectionOverride override) {
      clearOverridesOfType(override.getType());
      overrides.put(override.mediaTrackGroup, override);
      return this;
    }

    public TrackSelectionParameters build() { return new TrackSelectionParameters(this); }
  }
}
