// Stand-in for the IPTV provider that the app signs in to (it replaces the provider's server, which
// can't be had). A JDK HttpServer on 127.0.0.1 that serves, from the data below, each account's
// channel list as M3U (/get.php), its guide as XMLTV (/xmltv.php) and the channels' live streams as
// small HLS playlists with empty MPEG-TS segments (/live/<user>/<pass>/<id>.m3u8, and as catch-up
// /timeshift/<user>/<pass>/<minutes>/<start>/<id>.ts or .m3u8), and the account's connection limit
// as the panel API's user_info.max_connections (/player_api.php). The app reaches it through the
// setting `zenvaria.iptv.url`.
package stubs.iptv;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import stubs.LoopbackStub;
import java.util.TimeZone;

public final class IptvProviderStub extends LoopbackStub {
  /** Accounts: user, password, the groups the account does not get, streams at once (0: no limit). */
  static final String[][] ACCOUNTS = {
      {"viewer", "secret1", "", "0"},
      {"family", "secret2", "Adult", "1"},
  };

  /**
   * Channels: stream id, name, group, tvg-id, tvg-name, tvg-shift (hours), user agent, DRM
   * licence server, then the guide's titles, each 60 minutes long, repeated around the clock.
   */
  /** Audio languages every live stream carries (language, name), named as #EXT-X-MEDIA renditions. */
  static final String[][] AUDIO = {{"en", "English"}, {"de", "Deutsch"}};

  static final String[][] CHANNELS = {
      {"101", "News One HD", "News", "news.one", "News One", "", "", "", "Morning Brief", "World Today", "Business Hour"},
      {"102", "News One SD", "News", "news.one", "News One", "", "", "", "Morning Brief", "World Today", "Business Hour"},
      {"103", "World Report", "News", "world.report", "", "1", "", "", "Headlines", "Weather Watch"},
      {"201", "Sport Arena 1", "Sports", "sport.arena1", "", "", "", "", "Premier League: Arsenal v Chelsea", "NBA: Lakers @ Celtics"},
      {"202", "Eurosport 1", "Sports", "eurosport.1", "", "", "StubPlayer/1.0", "", "Premier League: Chelsea vs Arsenal", "NBA: Celtics v Lakers"},
      {"301", "Kids Planet", "Kids", "kids.planet", "", "", "", "", "Cartoon Time", "Story Hour"},
      {"401", "Movie Max", "Movies", "movie.max", "", "", "", "/license", "Feature Film", "Classic Cinema"},
      {"501", "Late Night XXX", "Adult", "late.night", "", "", "", "", "After Hours"},
      {"601", "Local Access", "", "", "", "", "", ""},
  };

  private IptvProviderStub() throws IOException {
  }

  public static IptvProviderStub start() throws IOException {
    return serve(new IptvProviderStub());
  }

  @Override
  protected void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    String[] parts = path.split("/");
    // /live/<user>/<pass>/<file> and /timeshift/<user>/<pass>/<minutes>/<start>/<file>
    boolean stream = path.startsWith("/live/") && parts.length == 5 || path.startsWith("/timeshift/") && parts.length == 7;
    String[] account = stream ? account(parts[2], parts[3]) : account(query.get("username"), query.get("password"));
    String file = parts.length > 0 ? parts[parts.length - 1] : "";
    if (account == null) {
      send(exchange, 401, "text/plain", "Unknown account".getBytes(StandardCharsets.UTF_8));
    } else if (path.equals("/get.php")) {
      send(exchange, 200, "audio/x-mpegurl", playlist(account).getBytes(StandardCharsets.UTF_8));
    } else if (path.equals("/player_api.php")) {
      String info = "{\"user_info\":{\"username\":\"" + account[0] + "\",\"max_connections\":\"" + account[3] + "\"}}";
      send(exchange, 200, "application/json", info.getBytes(StandardCharsets.UTF_8));
    } else if (path.equals("/xmltv.php")) {
      send(exchange, 200, "application/xml", guide(account).getBytes(StandardCharsets.UTF_8));
    } else if (stream && file.endsWith(".m3u8") && channel(account, file.replace(".m3u8", "")) != null) {
      long sequence = System.currentTimeMillis() / 6000;
      StringBuilder hls = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
      for (String[] a : AUDIO) {
        hls.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(a[0]).append("\",NAME=\"").append(a[1]).append("\"\n");
      }
      for (long s = sequence; s < sequence + 3; s++) {
        hls.append("#EXTINF:6.0,\n").append(file.replace(".m3u8", "")).append('_').append(s).append(".ts\n");
      }
      send(exchange, 200, "application/vnd.apple.mpegurl", hls.toString().getBytes(StandardCharsets.UTF_8));
    } else if (stream && file.endsWith(".ts") && channel(account, file.replace(".ts", "").split("_")[0]) != null) {
      byte[] segment = new byte[188 * 8];
      for (int i = 0; i < segment.length; i += 188) {
        segment[i] = 0x47; // sync byte of an empty (null) transport packet
        segment[i + 1] = 0x1f;
        segment[i + 2] = (byte) 0xff;
        segment[i + 3] = 0x10;
      }
      send(exchange, 200, "video/mp2t", segment);
    } else {
      send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  private static String[] account(String user, String pass) {
    for (String[] a : ACCOUNTS) {
      if (a[0].equals(user) && a[1].equals(pass)) {
        return a;
      }
    }
    return null;
  }

  /** The account's channel with this stream id, if its group is not withheld from the account. */
  private static String[] channel(String[] account, String streamId) {
    for (String[] c : channels(account)) {
      if (c[0].equals(streamId)) {
        return c;
      }
    }
    return null;
  }

  private static List<String[]> channels(String[] account) {
    List<String> withheld = List.of(account[2].split(","));
    return java.util.Arrays.stream(CHANNELS).filter(c -> c[2].isEmpty() || !withheld.contains(c[2])).toList();
  }

  private String playlist(String[] account) {
    StringBuilder m3u = new StringBuilder("#EXTM3U\n");
    for (String[] c : channels(account)) {
      m3u.append("#EXTINF:-1 tvg-id=\"").append(c[3]).append("\" tvg-name=\"").append(c[4])
          .append("\" group-title=\"").append(c[2]).append('"');
      if (!c[5].isEmpty()) {
        m3u.append(" tvg-shift=\"").append(c[5]).append('"');
      }
      m3u.append(',').append(c[1]).append('\n');
      if (!c[6].isEmpty()) {
        m3u.append("#EXTVLCOPT:http-user-agent=").append(c[6]).append('\n');
      }
      if (!c[7].isEmpty()) {
        m3u.append("#KODIPROP:inputstream.adaptive.license_type=widevine\n")
            .append("#KODIPROP:inputstream.adaptive.license_key=").append(url()).append(c[7]).append('\n');
      }
      m3u.append(url()).append("/live/").append(account[0]).append('/').append(account[1]).append('/')
          .append(c[0]).append(".m3u8\n");
    }
    return m3u.toString();
  }

  /** From midnight UTC yesterday to midnight UTC in two days, each channel's titles in turn. */
  private static String guide(String[] account) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    long hour = 3_600_000L;
    long start = System.currentTimeMillis() / (24 * hour) * (24 * hour) - 24 * hour;
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
    java.util.Set<String> listed = new java.util.HashSet<>();
    for (String[] c : channels(account)) {
      // Copies of a channel share its tvg-id: its programmes are listed once.
      if (c[3].isEmpty() || c.length <= 8 || !listed.add(c[3])) {
        continue;
      }
      for (int slot = 0; slot < 72; slot++) {
        long from = start + slot * hour;
        xml.append("<programme start=\"").append(format.format(new Date(from)))
            .append("\" stop=\"").append(format.format(new Date(from + hour)))
            .append("\" channel=\"").append(c[3]).append("\"><title>")
            .append(c[8 + slot % (c.length - 8)]).append("</title></programme>\n");
      }
    }
    return xml.append("</tv>\n").toString();
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> values = new HashMap<>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return values;
  }
}
