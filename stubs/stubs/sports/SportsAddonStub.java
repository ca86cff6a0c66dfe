// Stand-in for a sports add-on source (its event list and each event's streams), which can't be
// had. A JDK HttpServer on 127.0.0.1 serving from the table below: /events lists today's and
// tomorrow's events (UTC), /streams?event=<key> the streams of one event, and /play/<key>/<feed>.m3u8
// a small live HLS playlist of empty MPEG-TS segments for each stream. The app reaches it through
// the setting `zenvaria.sportsaddon.url`.
package stubs.sports;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.LoopbackStub;

public final class SportsAddonStub extends LoopbackStub {
  /** Events of every day: id, title, sport, competition, start hour (UTC), length in hours, then its feeds. */
  static final String[][] EVENTS = {
      {"ars-che", "Arsenal v Chelsea", "soccer", "Premier League", "20", "2", "main", "tactical"},
      {"monza", "Italian Grand Prix", "motorsport", "Formula 1", "13", "2", "main"},
  };
  static final long HOUR = 3_600_000L;

  private final Gson gson = new Gson();

  private SportsAddonStub() throws IOException {
  }

  public static SportsAddonStub start() throws IOException {
    return serve(new SportsAddonStub());
  }

  @Override
  protected void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String raw = exchange.getRequestURI().getRawQuery();
    String key = raw == null ? "" : URLDecoder.decode(raw.substring(raw.indexOf('=') + 1), StandardCharsets.UTF_8);
    String[] parts = path.split("/");
    if (path.equals("/events")) {
      LocalDate today = LocalDate.now(ZoneOffset.UTC);
      List<Map<String, Object>> list = new ArrayList<>();
      for (LocalDate day : List.of(today, today.plusDays(1))) {
        for (String[] e : EVENTS) {
          long start = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + Long.parseLong(e[4]) * HOUR;
          Map<String, Object> event = new LinkedHashMap<>();
          event.put("key", "stub:" + e[0] + "-" + day);
          event.put("title", e[1]);
          event.put("sport", e[2]);
          event.put("competition", e[3]);
          event.put("startUtcMillis", start);
          event.put("endUtcMillis", start + Long.parseLong(e[5]) * HOUR);
          list.add(event);
        }
      }
      send(exchange, 200, "application/json", gson.toJson(list));
    } else if (path.equals("/streams") && event(key) != null) {
      String[] e = event(key);
      List<Map<String, Object>> streams = new ArrayList<>();
      for (int i = 6; i < e.length; i++) {
        streams.add(Map.of("url", url() + "/play/" + key + "/" + e[i] + ".m3u8", "title", e[i]));
      }
      send(exchange, 200, "application/json", gson.toJson(streams));
    } else if (parts.length == 4 && parts[1].equals("play") && event(parts[2]) != null && parts[3].endsWith(".m3u8")) {
      long sequence = System.currentTimeMillis() / 6000;
      StringBuilder hls = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
      for (long s = sequence; s < sequence + 3; s++) {
        hls.append("#EXTINF:6.0,\n").append(parts[3].replace(".m3u8", "")).append('_').append(s).append(".ts\n");
      }
      send(exchange, 200, "application/vnd.apple.mpegurl", hls.toString().getBytes(StandardCharsets.UTF_8));
    } else if (parts.length == 4 && parts[1].equals("play") && event(parts[2]) != null && parts[3].endsWith(".ts")) {
      byte[] segment = new byte[188 * 8];
      for (int i = 0; i < segment.length; i += 188) {
        segment[i] = 0x47; // sync byte of an empty (null) transport packet
        segment[i + 1] = 0x1f;
        segment[i + 2] = (byte) 0xff;
        segment[i + 3] = 0x10;
      }
      send(exchange, 200, "video/mp2t", segment);
    } else {
      send(exchange, 404, "text/plain", "Not found");
    }
  }

  /** Keys are `stub:<event id>-<yyyy-MM-dd>`. */
  private static String[] event(String key) {
    for (String[] e : EVENTS) {
      if (key.startsWith("stub:" + e[0] + "-")) {
        return e;
      }
    }
    return null;
  }
}
