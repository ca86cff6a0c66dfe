package com.zenvaria.tv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The panel's sign-in service, reached at the `zenvaria.panel.url` setting. GET /services lists the
 * services (name and IPTV host); POST /login signs an account in to one of them and answers the
 * account's payload, or an error object whose "error" text becomes the thrown message.
 */
final class PanelSignInService {
  private PanelSignInService() {
  }

  private static String baseUrl() {
    String url = System.getProperty("zenvaria.panel.url", "http://127.0.0.1:17610");
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  /** The services in the service's order. */
  static List<PanelLoginActivity.Portal> services() throws Exception {
    JSONArray list = new JSONArray(request("/services", null));
    List<PanelLoginActivity.Portal> portals = new ArrayList<>();
    for (int i = 0; i < list.length(); i++) {
      JSONObject item = list.getJSONObject(i);
      portals.add(new PanelLoginActivity.Portal(item.getString("name"), item.getString("host")));
    }
    return portals;
  }

  /** Signs [username] in to the service [portal] and returns the account's payload. */
  static JSONObject signIn(PanelLoginActivity.Portal portal, String username, String password) throws Exception {
    JSONObject body = new JSONObject();
    body.put("service", portal.name);
    body.put("username", username);
    body.put("password", password);
    return new JSONObject(request("/login", body.toString()));
  }

  private static String request(String path, String body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
    try {
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(15000);
      if (body != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        } finally {
          out.close();
        }
      }
      int code = connection.getResponseCode();
      InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
      String text = in == null ? "" : read(in);
      if (code != 200) {
        // The service's own error text, or the HTTP status when it sent none.
        String error = text.startsWith("{") ? new JSONObject(text).optString("error", "") : "";
        throw new Exception(error.isEmpty() ? "HTTP " + code : error);
      }
      return text;
    } finally {
      connection.disconnect();
    }
  }

  private static String read(InputStream in) throws Exception {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      in.close();
    }
  }
}
