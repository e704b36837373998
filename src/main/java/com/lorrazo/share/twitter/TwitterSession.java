/*
 * Extends the shared OAuth session so the sign-in URL gains scopes and a PKCE challenge, and so
 * requests go out as a JSON body with a bearer header instead of a form that carries the token.
 */
package com.lorrazo.share.twitter;

import com.lorrazo.share.OAuthSession;
import com.lorrazo.xlib.http.XConnection;
import com.lorrazo.xlib.util.XException;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter asks for a PKCE verifier with the code, and takes JSON with a bearer token.
 */
public final class TwitterSession extends OAuthSession {
  private static TwitterSession instance = null;

  public static TwitterSession getInstance() {
    if (instance == null) {
      instance = new TwitterSession();
    }
    return instance;
  }

  private TwitterSession() {
    super("twitter", "https://twitter.com", "https://api.twitter.com", "/i/oauth2/authorize", "/2/oauth2/token");
  }

  @Override
  public String getAuthorizeUrl() {
    // Every sign-in page gets a new verifier, which the base class sends as code_verifier when it
    // trades the code; with the "plain" method the challenge is the verifier itself.
    verifier = UUID.randomUUID().toString();
    return super.getAuthorizeUrl() + "&scope=tweet.read%20tweet.write%20users.read&state=share"
        + "&code_challenge=" + verifier + "&code_challenge_method=plain";
  }

  @Override
  protected byte[] send(XConnection conn, String url, String[] pairs) throws XException {
    try {
      JSONObject json = new JSONObject();
      // Pairs are read two at a time, so an odd trailing name is dropped.
      for (int i = 0; i + 1 < pairs.length; i += 2) {
        json.put(pairs[i], pairs[i + 1]);
      }
      conn.setHeader("Authorization", "Bearer " + token);
      return conn.doPost(url, "application/json", json.toString().getBytes("UTF-8"));
    } catch (JSONException | UnsupportedEncodingException e) {
      throw new XException(65544, e.getMessage());
    }
  }
}
