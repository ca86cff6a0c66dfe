// Part of the stand-ins: what the Java stand-in servers (the IPTV provider, the sports metadata and the
// sports add-on source) share. A JDK HttpServer on 127.0.0.1, port 0, that hands every request to the
// stand-in's handle().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LoopbackStub {
  private final HttpServer server;

  protected LoopbackStub() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
  }

  /** Starts [stub]'s server and returns the stub. */
  protected static <T extends LoopbackStub> T serve(T stub) {
    ((LoopbackStub) stub).server.start();
    return stub;
  }

  protected abstract void handle(HttpExchange exchange) throws IOException;

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  protected static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
    send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
  }

  protected static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
