/*
 * Per-service settings: enabled flag, resource id, credentials, callback, extras and cached
 * session.
 */
package com.lorrazo.share;

import java.util.HashMap;

public final class ShareTarget {
	public boolean enabled;
	public int id;
	public String appKey;
	public String appSecret;
	public String callbackUrl;
	public HashMap<String, String> extras;
	public ShareSession session;
}
