// Stand-in for media3's DataSource (androidx.media3 is not served): what the player reads a stream
// through; the app supplies the HTTP one.
package androidx.media3.datasource;

import java.io.IOException;

public interface DataSource {
  /** Opens the stream; returns its length, or -1 when unknown. */
  long open(DataSpec dataSpec) throws IOException;

  /** Reads up to length bytes; -1 at the end of the stream. */
  int read(byte[] buffer, int offset, int length) throws IOException;

  void close() throws IOException;

  interface Factory {
    DataSource createDataSource();
  }
}
