/*
 * Keeps one shared Facebook client and persists its OAuth state in the private "facebook_oauth"
 * preferences under id, access_token and access_expires. init() must run before the other methods,
 * because it sets the context and creates the client they use. saveSession writes the client's app
 * id, token and expiry after login. The next init restores that state unless the stored id differs
 * from the key passed in.
 */
package com.lorrazo.share.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.lorrazo.share.ShareSession;

public final class FacebookSession implements ShareSession {
	
	public static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };
	
	private static FacebookSession instance = null;
	public static FacebookSession getInstance() {
		if (instance == null) {
			instance = new FacebookSession();
		}
		
		return instance;
	}

	private Context context;
	private Facebook session;
	
	/**
	 * No-op: Facebook does not use the callback URL.
	 */
	@Override
	public void onSessionSet(String callbackUrl) {
		
	}

	@Override
	public void init(Context context, String consumerKey, String consumerSecret) {
		this.context = context;
		session = new Facebook(consumerKey);
		SharedPreferences sp = context.getSharedPreferences("facebook_oauth", Context.MODE_PRIVATE);
		String userId = sp.getString("id", null);
		// Stored credentials belong to another app id: drop them
		if (userId!=null && !userId.equals(consumerKey)) {
			logout();
			// Returning here leaves the new client with no stored token.
			return;
		}
		
		String token = sp.getString("access_token", null);
		// 0 is the fallback when nothing was saved, so the expiry is then left unset.
		long expires = sp.getLong("access_expires", 0);
		if (token!=null) {
			session.setAccessToken(token);
		}
		if (0L != expires) {
			session.setAccessExpires(expires);
		}
	}
	
	@Override
	public boolean isSessionValid() {
		return session.isSessionValid();
	}

	@Override
	public void logout() {
		Util.clearCookies(context);
		session.setAccessToken(null);
		
		SharedPreferences sp = context.getSharedPreferences("facebook_oauth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("id");
		editor.remove("access_token");
		editor.remove("access_expires");
		editor.commit();
	}
	
	public final Facebook getSession() {
		return this.session;
	}
	public final void saveSession() {
		SharedPreferences sp = context.getSharedPreferences("facebook_oauth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", this.session.getAppId());
		editor.putString("access_token", this.session.getAccessToken());
		editor.putLong("access_expires", this.session.getAccessExpires());
		editor.commit();
	}
	
}
