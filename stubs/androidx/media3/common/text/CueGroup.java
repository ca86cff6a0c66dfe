// Stand-in for media3's CueGroup (androidx.media3 is not served): only the type named in listener
// signatures; the stand-in player renders no text.
package androidx.media3.common.text;

public final class CueGroup {}
