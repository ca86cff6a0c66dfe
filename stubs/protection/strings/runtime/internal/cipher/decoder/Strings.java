// Stand-in for the second string-hiding runtime that the app ships with. It decodes nothing: each
// call returns the token it is given, so a hidden name stays opaque but is the same wherever its token is.
package protection.strings.runtime.internal.cipher.decoder;

public final class Strings {
  private Strings() {}

  public static String decrypt(String token, String key) {
    return token;
  }
}
