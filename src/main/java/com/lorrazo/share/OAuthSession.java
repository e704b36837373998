package com.lorrazo.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrazo.xlib.http.XConnection;
import com.lorrazo.xlib.http.XHttpParams;
import com.lorrazo.xlib.util.XException;

import org.json.JSONObject;

/**
 * The OAuth 2 code flow of Sina Weibo, Tencent Weibo and Twitter. The token is kept in the
 * "<name>_oauth" preferences; the system property "xps.<name>.url" points the service elsewhere.
 */
public abstract class OAuthSession implements ShareSession {
  private final String name;
  private final String webUrl;
  private final String apiUrl;
  private final String authorizePath;
  private final String tokenPath;
  /**
   * When set, used in place of both the sign-in and the API host.
   */
  private String host = null;
  private Context context = null;
  private String key = null;
  private String secret = null;
  String callbackUrl = null;
  protected String token = null;
  private String code = null;
  /**
   * The PKCE verifier sent with the code, when the service asks for one.
   */
  protected String verifier = null;

  protected OAuthSession(String name, String webUrl, String apiUrl, String authorizePath, String tokenPath) {
    this.name = name;
    this.webUrl = webUrl;
    this.apiUrl = apiUrl;
    this.authorizePath = authorizePath;
    this.tokenPath = tokenPath;
  }

  @Override
  public void onSessionSet(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  @Override
  public void init(Context context, String consumerKey, String consumerSecret) {
    this.context = context;
    this.key = consumerKey;
    this.secret = consumerSecret;
    // Read on every init, so a changed property takes effect at the next init.
    this.host = System.getProperty("xps." + name + ".url");
    this.code = null;
    // A stored token makes the session valid without a new sign-in.
    this.token = preferences().getString("access_token", null);
  }

  @Override
  public boolean isSessionValid() {
    return token != null;
  }

  @Override
  public void logout() {
    token = null;
    code = null;
    // Clears every key of this service's preferences, not only the token.
    preferences().edit().clear().commit();
  }

  private SharedPreferences preferences() {
    return context.getSharedPreferences(name + "_oauth", Context.MODE_PRIVATE);
  }

  /**
   * The sign-in page, which redirects to the callback URL with a code.
   */
  public String getAuthorizeUrl() {
    XHttpParams params = new XHttpParams().put("client_id", key).put("redirect_uri", callbackUrl)
        .put("response_type", "code");
    // Null values, such as a callback URL not yet set, are left out of the query.
    return (host != null ? host : webUrl) + authorizePath + "?" + params.encode();
  }

  /**
   * Keeps the code of a sign-in; the next request trades it for a token first.
   */
  final void setCode(String code) {
    this.code = code;
  }

  /**
   * Sends name/value pairs with the token and returns the JSON answer.
   */
  public final JSONObject post(String path, String... pairs) throws XException {
    if (code != null) {
      XHttpParams params = new XHttpParams().put("client_id", key).put("client_secret", secret)
          .put("grant_type", "authorization_code").put("code", code).put("redirect_uri", callbackUrl)
          .put("code_verifier", verifier);
      // Cleared before the exchange, so a failed trade is not tried again with the same code.
      code = null;
      XConnection conn = new XConnection();
      // A 2xx answer without access_token leaves token null, so the check below throws 65543.
      token = answer(conn, conn.doPost(api() + tokenPath, params)).optString("access_token", null);
      // A null token stored here removes the saved one.
      preferences().edit().putString("access_token", token).commit();
    }
    if (token == null) {
      throw new XException(65543, "Not signed in to " + name);
    }
    XConnection conn = new XConnection();
    return answer(conn, send(conn, api() + path, pairs));
  }

  private String api() {
    return host != null ? host : apiUrl;
  }

  /**
   * Posts the pairs as a form, the token among them.
   */
  protected byte[] send(XConnection conn, String url, String[] pairs) throws XException {
    XHttpParams params = new XHttpParams().put("access_token", token);
    // A trailing name without a value is ignored.
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      params.put(pairs[i], pairs[i + 1]);
    }
    return conn.doPost(url, params);
  }

  /**
   * A refused token (401) asks for a new sign-in, no answer is a network error, any other failure
   * a failed share.
   */
  static JSONObject answer(XConnection conn, byte[] body) throws XException {
    // Checked in this order: 401, then no answer, then any other status or a missing body.
    if (401 == conn.result) {
      throw new XException(65543, "The sign-in was refused");
    } else if (-1 == conn.result) {
      throw new XException(73728, "No connection");
    } else if (0 != conn.result || body == null) {
      throw new XException(65544, "HTTP " + conn.result);
    }
    try {
      // A body that is not a JSON object, an empty one included, is a failed share.
      return new JSONObject(new String(body, "UTF-8"));
    } catch (Exception e) {
      throw new XException(65544, e.getMessage());
    }
  }
}
