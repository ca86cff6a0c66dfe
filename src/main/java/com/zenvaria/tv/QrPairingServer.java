/*
 * Serves a sign-in form over plain HTTP, one client at a time, and accepts one submission of it.
 * The constructor binds the socket and makes a random secret path, so getUrl() works before
 * start(); the daemon loop passes each client to handle(), which answers GET with form() and POST
 * through parseForm(). The volatile closed flag ends both the loop and any later requests.
 */
package com.zenvaria.tv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A one-time sign-in form on the local network: GET on the secret path serves the form, the first
 * valid POST of it hands the credentials to the listener, and the server then refuses everything.
 */
public final class QrPairingServer {
  /** Receives the chosen service's index and the credentials, once, on the server thread. */
  public interface Listener {
    void onCredentials(int index, String user, String pass);
  }

  private final ServerSocket socket;
  private final String path;
  private final String[] names;
  private final int selected;
  private final Listener listener;
  private volatile boolean closed;

  /** Binds a free port on [address] at once, so getUrl() works before start(). */
  public QrPairingServer(InetAddress address, String[] names, int selected, Listener listener) throws IOException {
    this.names = names;
    this.selected = selected;
    this.listener = listener;
    // 16 random bytes become 32 lowercase hex characters; only a request for exactly this path
    // gets anything but a 404.
    byte[] secret = new byte[16];
    new SecureRandom().nextBytes(secret);
    StringBuilder token = new StringBuilder();
    for (byte b : secret) {
      token.append(String.format(Locale.US, "%02x", b & 0xff));
    }
    path = "/" + token;
    socket = new ServerSocket(0, 8, address);
  }

  public String getUrl() {
    return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + path;
  }

  /** Serves on a daemon thread until close(). */
  public void start() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (!closed) {
          try (Socket client = socket.accept()) {
            // A client that sends nothing times out after 10 seconds, so it cannot hold the single
            // serving thread; the timeout surfaces as an IOException and drops only that client.
            client.setSoTimeout(10000);
            handle(client);
          } catch (IOException error) {
            // A closed socket ends the loop; a failed exchange only drops that client.
          }
        }
      }
    }, "qr-pairing");
    thread.setDaemon(true);
    thread.start();
  }

  /** Idempotent, and safe before start(). */
  public void close() {
    // Set before the socket closes, so the accept() that then throws ends the loop instead of
    // being retried.
    closed = true;
    try {
      socket.close();
    } catch (IOException ignored) {
      // Already closed.
    }
  }

  private void handle(Socket client) throws IOException {
    InputStream in = client.getInputStream();
    String[] request = readLine(in).split(" ");
    int length = 0;
    // Headers run to the first empty line and only Content-Length is kept (15 is the length of
    // "content-length:"); without it a POST reads an empty body.
    for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
      if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
        length = Integer.parseInt(line.substring(15).trim());
      }
    }
    OutputStream out = client.getOutputStream();
    if (closed || request.length < 2 || !path.equals(request[1])) {
      respond(out, "404 Not Found", "text/plain", "Not found");
    } else if ("GET".equals(request[0])) {
      respond(out, "200 OK", "text/html; charset=utf-8", form());
    } else if ("POST".equals(request[0])) {
      byte[] body = new byte[length];
      // read() may return fewer bytes than asked, so this loops until the whole declared body is
      // in.
      for (int read = 0; read < length; ) {
        int n = in.read(body, read, length - read);
        if (n < 0) {
          throw new IOException("body cut short");
        }
        read += n;
      }
      Map<String, String> fields = parseForm(new String(body, StandardCharsets.UTF_8));
      int index;
      try {
        index = Integer.parseInt(fields.getOrDefault("service", ""));
      } catch (NumberFormatException error) {
        index = -1;
      }
      // A missing or non-numeric service becomes -1; any index out of range answers 400 and leaves
      // the server open for another try.
      if (index < 0 || index >= names.length) {
        respond(out, "400 Bad Request", "text/plain", "Choose a service");
        return;
      }
      // The reply goes out and the server closes before the listener runs, so a second POST gets a
      // 404 and the callback happens once.
      respond(out, "200 OK", "text/plain", "ok");
      close();
      listener.onCredentials(index, fields.getOrDefault("username", ""), fields.getOrDefault("password", ""));
    } else {
      respond(out, "405 Method Not Allowed", "text/plain", "Method not allowed");
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    // Reads up to the newline and drops carriage returns, so "GET /x HTTP/1.1\r\n" becomes "GET /x
    // HTTP/1.1"; at end of stream it returns what it has read.
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) {
        break;
      }
      if (c != '\r') {
        line.write(c);
      }
    }
    return line.toString("UTF-8");
  }

  private static Map<String, String> parseForm(String body) throws IOException {
    Map<String, String> fields = new HashMap<>();
    for (String pair : body.split("&")) {
      int equals = pair.indexOf('=');
      // Pairs without '=' or with an empty name are skipped, a repeated name keeps its last value,
      // and URL decoding turns "a+b%40c" into "a b@c".
      if (equals > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    return fields;
  }

  private String form() {
    StringBuilder options = new StringBuilder();
    for (int i = 0; i < names.length; i++) {
      options.append("<option value=\"").append(i).append('"').append(i == selected ? " selected" : "")
          .append('>').append(escape(names[i])).append("</option>");
    }
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Sign in</title></head>"
        + "<body><h1>Sign in on your TV</h1><form method=\"post\">"
        + "<p><label>Service <select name=\"service\">" + options + "</select></label></p>"
        + "<p><label>Username <input name=\"username\" autocomplete=\"username\"></label></p>"
        + "<p><label>Password <input name=\"password\" type=\"password\" autocomplete=\"current-password\"></label></p>"
        + "<p><button type=\"submit\">Sign in</button></p></form></body></html>";
  }

  private static String escape(String text) {
    // The ampersand is replaced first so the entities added after it are not escaped twice.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void respond(OutputStream out, String status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    out.write(bytes);
    out.flush();
  }
}
