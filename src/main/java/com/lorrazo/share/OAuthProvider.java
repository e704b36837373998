package com.lorrazo.share;

import android.content.Intent;
import android.net.Uri;

import com.lorrazo.xlib.util.XException;

/**
 * Posts the body as a status, signing in first through ShareWebDialog.
 */
public abstract class OAuthProvider extends ShareHandler implements ShareUrlCallback {
  private final String name;
  private final OAuthSession session;
  private final String path;
  private final String param;

  protected OAuthProvider(String name, OAuthSession session, String path, String param) {
    this.name = name;
    this.session = session;
    this.path = path;
    this.param = param;
  }

  @Override
  public boolean isReady() {
    return session.isSessionValid();
  }

  @Override
  public String getServiceName() {
    return name;
  }

  /**
   * Drops the token, which is missing or refused, and opens the sign-in page.
   */
  @Override
  public void cancel() {
    session.logout();
    // The dialog waits for the session's callback URL to end the sign-in.
    new ShareWebDialog(context, this, session.callbackUrl, this).show();
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public boolean isComplete() throws XException {
    // The body goes out under the service's status parameter; true means the share is done.
    session.post(path, param, getTitle());
    return true;
  }

  @Override
  public String getStartUrl() {
    return session.getAuthorizeUrl();
  }

  /**
   * The callback URL carries a code, sent again once it is traded, or the reason it was refused.
   */
  @Override
  public void onRedirect(String url) {
    Uri uri = Uri.parse(url);
    String code = uri.getQueryParameter("code");
    // A missing or empty code is handled as a refusal.
    if (code != null && code.length() > 0) {
      session.setCode(code);
      // Sending again makes post trade the stored code for a token first.
      listener.submit();
    } else {
      // 65546 marks a refused sign-in; the error parameter may be null.
      listener.onShareError(new XException(65546, uri.getQueryParameter("error")));
    }
  }

  @Override
  public void onCancel() {
    listener.closeShare();
  }
}
