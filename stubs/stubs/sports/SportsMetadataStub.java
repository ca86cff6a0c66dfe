// Stand-in for the sports metadata service (fixtures of a day with artwork and broadcasters, and
// game details), which can't be had. A JDK HttpServer on 127.0.0.1 serving from the fixture table
// below: /fixtures?day=yyyy-MM-dd lists that day's fixtures, /game?id=<eventId> tells one game's
// state and score at the current time, /art/<eventId>.svg draws its artwork. The app reaches it
// through the setting `zenvaria.sports.url`.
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

public final class SportsMetadataStub extends LoopbackStub {
  /**
   * Fixtures played every day: id, sport, competition, home, away, kick-off hour (UTC), final home
   * and away score, then broadcasters as "name|country".
   */
  static final String[][] FIXTURES = {
      {"ars-che", "soccer", "Premier League", "Arsenal", "Chelsea", "20", "2", "1", "Eurosport 1|GB"},
      {"lal-bos", "basketball", "NBA", "Lakers", "Celtics", "1", "108", "112", "Sport Arena 1|US"},
      {"rma-bar", "soccer", "La Liga", "Real Madrid", "Barcelona", "19", "3", "3", "Sport Arena 1|ES"},
  };
  static final long HOUR = 3_600_000L;
  static final long LENGTH = 2 * HOUR;

  private final Gson gson = new Gson();

  private SportsMetadataStub() throws IOException {
  }

  public static SportsMetadataStub start() throws IOException {
    return serve(new SportsMetadataStub());
  }

  @Override
  protected void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String raw = exchange.getRequestURI().getRawQuery();
    String param = raw == null ? "" : URLDecoder.decode(raw.substring(raw.indexOf('=') + 1), StandardCharsets.UTF_8);
    try {
      if (path.equals("/fixtures")) {
        LocalDate day = LocalDate.parse(param);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] f : FIXTURES) {
          list.add(artwork(f, day));
        }
        send(exchange, 200, "application/json", gson.toJson(list));
      } else if (path.equals("/game") && fixture(param) != null) {
        send(exchange, 200, "application/json", gson.toJson(game(fixture(param), day(param))));
      } else if (path.startsWith("/art/") && fixture(path.substring(5).replace(".svg", "")) != null) {
        String[] f = fixture(path.substring(5).replace(".svg", ""));
        send(exchange, 200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"180\"><text x=\"10\" y=\"90\">"
            + f[3] + " v " + f[4] + "</text></svg>");
      } else {
        send(exchange, 404, "text/plain", "Not found");
      }
    } catch (RuntimeException e) {
      send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
    }
  }

  /** Event ids are `<fixture id>-<yyyy-MM-dd>`. */
  private static String[] fixture(String eventId) {
    for (String[] f : FIXTURES) {
      if (eventId.startsWith(f[0] + "-")) {
        return f;
      }
    }
    return null;
  }

  private static LocalDate day(String eventId) {
    return LocalDate.parse(eventId.substring(eventId.length() - 10));
  }

  private static long kickOff(String[] f, LocalDate day) {
    return day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + Long.parseLong(f[5]) * HOUR;
  }

  private Map<String, Object> artwork(String[] f, LocalDate day) {
    String eventId = f[0] + "-" + day;
    List<Map<String, Object>> broadcasters = new ArrayList<>();
    for (int i = 8; i < f.length; i++) {
      String[] b = f[i].split("\\|");
      broadcasters.add(Map.of("name", b[0], "country", b[1]));
    }
    Map<String, Object> a = new LinkedHashMap<>();
    a.put("eventId", eventId);
    a.put("title", f[3] + " v " + f[4]);
    a.put("sport", f[1]);
    a.put("competition", f[2]);
    a.put("startUtcMillis", kickOff(f, day));
    a.put("endUtcMillis", kickOff(f, day) + LENGTH);
    a.put("imageUrl", url() + "/art/" + eventId + ".svg");
    a.put("fixture", Map.of("home", f[3], "away", f[4], "broadcasters", broadcasters));
    return a;
  }

  /** Before kick-off no score; while on, the final score in proportion to the time played. */
  private static Map<String, Object> game(String[] f, LocalDate day) {
    long start = kickOff(f, day);
    long now = System.currentTimeMillis();
    Map<String, Object> g = new LinkedHashMap<>();
    g.put("eventId", f[0] + "-" + day);
    g.put("home", f[3]);
    g.put("away", f[4]);
    if (now < start) {
      g.put("status", "scheduled");
    } else {
      double played = Math.min(1.0, (now - start) / (double) LENGTH);
      g.put("status", played < 1.0 ? "live" : "final");
      g.put("homeScore", (int) (Integer.parseInt(f[6]) * played));
      g.put("awayScore", (int) (Integer.parseInt(f[7]) * played));
    }
    return g;
  }
}
