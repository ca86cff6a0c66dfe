// Stand-in for media3's Timeline (androidx.media3 is not served): only the type named in listener
// signatures; the stand-in player has nothing of it to report.
package androidx.media3.common;

public final class Timeline {}
