// Stand-in for the string-hiding runtime that the app ships with. It decodes nothing: each call
// returns the token it is given, so a hidden name stays opaque but is the same wherever its token is.
package textcipher.runtime.crypto.keys.decode.support;

public final class StringDecryptor {
  private StringDecryptor() {}

  public static String decrypt(String token, String key) {
    return token;
  }
}
