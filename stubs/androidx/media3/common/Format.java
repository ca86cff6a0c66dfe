// Stand-in for media3's Format (androidx.media3 is not served): the fields of a track that the
// app reads to name and choose audio and subtitle tracks.
package androidx.media3.common;

public final class Format {
  public final String id;
  public final String label;
  public final String language;
  public final String sampleMimeType;

  private Format(Builder b) {
    id = b.id;
    label = b.label;
    language = b.language;
    sampleMimeType = b.sampleMimeType;
  }

  public static final class Builder {
    private String id;
    private String label;
    private String language;
    private String sampleMimeType;

    public Builder setId(String id) { this.id = id; return this; }
    public Builder setLabel(String label) { this.label = label; return this; }
    public Builder setLanguage(String language) { this.language = language; return this; }
    public Builder setSampleMimeType(String mimeType) { this.sampleMimeType = mimeType; return this; }
    public Format build() { return new Format(this); }
  }
}
