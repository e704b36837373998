/*
 * Stand-in for the outside servers, on this machine: the sign-in and status APIs of Sina Weibo,
 * Tencent Weibo and Twitter, and the push server. The first part of a path names the service:
 * point a service at url("sina") with the system property xps.sina.url (likewise tencent, twitter),
 * and the push poller at url("push") with xps.push.url.
 */
package com.lorrazo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class StandInServer {
  private final HttpServer server;
  private final Set<String> codes = Collections.synchronizedSet(new HashSet<String>());
  private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
  private final Map<String, List<Map<String, String>>> posts = new ConcurrentHashMap<String, List<Map<String, String>>>();
  private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<String>();
  /** Headers sent with each push answer, such as pullurl and interval. */
  public final Map<String, String> pushHeaders = new ConcurrentHashMap<String, String>();
  /** The query of each push poll. */
  public final List<String> polls = new CopyOnWriteArrayList<String>();

  public StandInServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url(String service) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + service;
  }

  public void stop() {
    server.stop(0);
  }

  /** Queues a push message, a JSON object, for the next poll. */
  public void queue(String json) {
    messages.add(json);
  }

  /** What a service has received, each post's parameters and its "path". */
  public List<Map<String, String>> posts(String service) {
    List<Map<String, String>> list = posts.get(service);
    return list == null ? new ArrayList<Map<String, String>>() : list;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    Map<String, String> params = parse(query == null ? "" : query);
    int status = 200;
    String answer;
    if ("GET".equals(exchange.getRequestMethod()) && path.contains("authorize")) {
      // The user agrees at once: back to the callback with a new code.
      String code = UUID.randomUUID().toString();
      codes.add(code);
      exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code);
      status = 302;
      answer = "";
    } else if ("GET".equals(exchange.getRequestMethod())) {
      // Every GET that is not a sign-in counts as a push poll, whatever its path.
      polls.add(query == null ? "" : query);
      for (Map.Entry<String, String> header : pushHeaders.entrySet()) {
        exchange.getResponseHeaders().set(header.getKey(), header.getValue());
      }
      String message = messages.poll();
      answer = message == null ? "" : message;
    } else {
      params.putAll(body(exchange));
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      String token = auth != null ? auth.substring(auth.indexOf(' ') + 1) : params.get("access_token");
      if (path.contains("token")) {
        if (codes.remove(params.get("code"))) {
          token = UUID.randomUUID().toString();
          tokens.add(token);
          answer = "{\"access_token\":\"" + token + "\",\"expires_in\":3600}";
        } else {
          status = 400;
          answer = "{\"error\":\"invalid_grant\"}";
        }
      } else if (tokens.contains(token)) {
        String service = path.split("/")[1];
        params.put("path", path.substring(service.length() + 1));
        posts.computeIfAbsent(service, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(params);
        answer = "{\"id\":" + posts.get(service).size() + "}";
      } else {
        status = 401;
        answer = "{\"error\":\"invalid_token\"}";
      }
    }
    byte[] bytes = answer.getBytes("UTF-8");
    exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private static Map<String, String> body(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    String text = new String(in.readAllBytes(), "UTF-8");
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type == null || !type.contains("json")) {
      return parse(text);
    }
    Map<String, String> params = new HashMap<String, String>();
    try {
      JSONObject json = new JSONObject(text);
      for (Iterator<String> keys = json.keys(); keys.hasNext();) {
        String key = keys.next();
        params.put(key, json.getString(key));
      }
    } catch (Exception e) {
      throw new IOException(e);
    }
    return params;
  }

  private static Map<String, String> parse(String form) throws IOException {
    Map<String, String> params = new HashMap<String, String>();
    for (String pair : form.split("&")) {
      int split = pair.indexOf('=');
      if (split > 0) {
        params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
      }
    }
    return params;
  }
}
