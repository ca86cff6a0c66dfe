// Stand-in for media3's DataSpec (androidx.media3 is not served): the URI a data source opens.
package androidx.media3.datasource;

import android.net.Uri;

public final class DataSpec {
  public final Uri uri;

  public DataSpec(Uri uri) {
    this.uri = uri;
  }
}
