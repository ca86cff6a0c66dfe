// Stand-in for media3's HttpDataSource (androidx.media3 is not served): the error an HTTP data
// source raises for a non-2xx answer.
package androidx.media3.datasource;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
  final class InvalidResponseCodeException extends IOException {
    public final int responseCode;

    public InvalidResponseCodeException(int responseCode, String responseMessage) {
      super("Response code: " + responseCode + (responseMessage == null ? "" : " " + responseMessage));
      this.responseCode = responseCode;
    }
  }
}
