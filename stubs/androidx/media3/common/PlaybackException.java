// Stand-in for media3's PlaybackException (androidx.media3 is not served): the error the player
// reports, with the error codes the app and the stand-in player use.
package androidx.media3.common;

public class PlaybackException extends Exception {
  public static final int ERROR_CODE_BEHIND_LIVE_WINDOW = 1002;
  public static final int ERROR_CODE_TIMEOUT = 1003;
  public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
  public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
  public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;
  public static final int ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED = 3003;

  public final int errorCode;

  public PlaybackException(String message, Throwable cause, int errorCode) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public String getErrorCodeName() {
    return getErrorCodeName(errorCode);
  }

  /**
   * Names only the six codes declared here and gives "invalid error code" for every other, where
   * media3 names many more.
   */
  public static String getErrorCodeName(int errorCode) {
    switch (errorCode) {
      case ERROR_CODE_BEHIND_LIVE_WINDOW: return "ERROR_CODE_BEHIND_LIVE_WINDOW";
      case ERROR_CODE_TIMEOUT: return "ERROR_CODE_TIMEOUT";
      case ERROR_CODE_IO_UNSPECIFIED: return "ERROR_CODE_IO_UNSPECIFIED";
      case ERROR_CODE_IO_NETWORK_CONNECTION_FAILED: return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
      case ERROR_CODE_IO_BAD_HTTP_STATUS: return "ERROR_CODE_IO_BAD_HTTP_STATUS";
      case ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED: return "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
      default: return "invalid error code";
    }
  }
}
