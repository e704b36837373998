/*
 * Makes one blocking HTTP request per call over HttpURLConnection, with the headers set by
 * setHeader, and reports the outcome in result. doGet puts the parameters in the URL, the form
 * doPost sends them as an encoded body, and the raw doPost sends the given bytes; all three go
 * through request.
 */
package com.lorrazo.xlib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP client. Parameters set with setHttpParams go with every request.
 */
public final class XConnection {
  /**
   * 0 after a 2xx answer, else the HTTP status, or -1 when no answer came.
   */
  public int result = -1;
  private XHttpParams httpParams = null;
  private final HashMap<String, String> requestHeaders = new HashMap<String, String>();
  private HashMap<String, String> responseHeaders = null;

  public final void setHttpParams(XHttpParams params) {
    this.httpParams = params;
  }

  public final void setHeader(String name, String value) {
    requestHeaders.put(name, value);
  }

  /**
   * The last answer's headers, with lower-case names.
   */
  public final HashMap<String, String> getResponseHeaders() {
    return responseHeaders;
  }

  /**
   * Returns the body of a 2xx answer, else null.
   */
  public final byte[] doGet(String url, XHttpParams params) {
    String query = join(httpParams, params);
    if (query.length() > 0) {
      url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }
    return request(url, null, null);
  }

  public final byte[] doPost(String url, XHttpParams params) {
    String query = join(httpParams, params);
    // The body is sent even when empty, because a non-null body turns on output and makes the
    // request a POST.
    return request(url, "application/x-www-form-urlencoded", query.getBytes());
  }

  public final byte[] doPost(String url, String contentType, byte[] body) {
    return request(url, contentType, body);
  }

  /**
   * Joins with '&' only when both sides are non-empty: "a=1" and "" give "a=1", while "a=1" and
   * "b=2" give "a=1&b=2".
   */
  private static String join(XHttpParams first, XHttpParams second) {
    String a = first == null ? "" : first.encode();
    String b = second == null ? "" : second.encode();
    return a.length() > 0 && b.length() > 0 ? a + "&" + b : a + b;
  }

  private byte[] request(String url, String contentType, byte[] body) {
    // These are reset first, so a failure before any answer leaves result at -1 and no headers
    // from an earlier call.
    result = -1;
    responseHeaders = null;
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(20000);
      conn.setReadTimeout(30000);
      for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      int status = conn.getResponseCode();
      responseHeaders = new HashMap<String, String>();
      for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
        if (header.getKey() != null && !header.getValue().isEmpty()) {
          // Names are lower-cased and only the first value is kept; the null key that holds the
          // status line is skipped.
          responseHeaders.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
      }
      // Any 2xx status, such as 201, maps to 0, while a 404 stays 404 and its body is not read.
      result = (status >= 200 && status < 300) ? 0 : status;
      if (result != 0) {
        return null;
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0;) {
        data.write(buffer, 0, n);
      }
      in.close();
      return data.toByteArray();
    } catch (IOException e) {
      // Any I/O failure, including the 20-second connect and 30-second read timeouts, sets -1,
      // even after a status was read.
      result = -1;
      return null;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
