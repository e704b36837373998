/*
 * Publishes a post with the REST method stream.publish, using the client held by the
 * FacebookSession singleton. cancel() opens the authorization dialog, and its
 * FacebookLoginListener submits on success. onResult must forward the activity result so the
 * client can finish that login. isReady reports session validity, and isComplete() performs the
 * publish, turning each failure into an XException.
 */
package com.lorrazo.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lorrazo.share.ShareHandler;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xlib.util.XLog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookShareProvider extends ShareHandler {

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Lets the Facebook client finish an authorization started from cancel().
		FacebookSession.getInstance().getSession().authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public boolean isReady() {
		return FacebookSession.getInstance().getSession().isSessionValid();
	}

	@Override
	public String getServiceName() {
		return null;
	}

	@Override
	public void cancel() {
		// The context must be an Activity here.
		FacebookSession.getInstance().getSession().authorize((Activity)context, FacebookSession.PERMISSIONS, new FacebookLoginListener(this));
	}

	@Override
	public boolean isComplete() throws XException {
		final String ATT_KEY_NAME = "name";
		final String ATT_KEY_DESC = "caption";
		final String ATT_KEY_SUMMARY = "description";
		final String ATT_KEY_URL = "href";
		final String ATT_KEY_TYPE = "type";
		final String ATT_KEY_SOURCE = "src";
		final String ATT_KEY_LINK = "href";
		final String ATT_KEY_IMG = "image";
		
		Bundle params = new Bundle();
		params.putString("method", "stream.publish");
		try {
			// The text becomes the name and the title the description; caption is empty, and the
			// template is the href when present.
			JSONObject attach = new JSONObject();
			attach.put(ATT_KEY_NAME, getText());
			attach.put(ATT_KEY_DESC, "");
			attach.put(ATT_KEY_SUMMARY, getTitle());
			if (getTemplate() != null) {
				attach.put(ATT_KEY_URL, getTemplate());
			}
			
			String media_src = null;
			String media_link = null;
			String dwn_url = null;
			String dwn_desc = null;
			
			HashMap<String, String> streams = getStreams();
			// Empty config values count as missing, so a blank entry cannot produce half-filled
			// media or properties.
			if (streams != null) {
				media_src = streams.get("thumbnailurl");
				if ((media_src != null) && (media_src.length() <= 0)) {
					media_src = null;
				}
				media_link = streams.get("thumbnaillink");
				if ((media_link != null) && (media_link.length() <= 0)) {
					media_link = null;
				}
				dwn_url = streams.get("downloadurl");
				if ((dwn_url != null) && (dwn_url.length() <= 0)) {
					dwn_url = null;
				}
				dwn_desc = streams.get("downloaddesc");
				if ((dwn_desc != null) && (dwn_desc.length() <= 0)) {
					dwn_desc = null;
				}
			}
			// An image entry is attached only when both the thumbnail source and its link are set.
			if ((media_link != null) && (media_src != null)) {
				JSONArray array = new JSONArray();
				JSONObject link = new JSONObject();
				link.put(ATT_KEY_TYPE, ATT_KEY_IMG);
				link.put(ATT_KEY_SOURCE, media_src);
				link.put(ATT_KEY_LINK, media_link);
				array.put(link);
				attach.put("media", array);
			}
			if ((dwn_url != null) && (dwn_desc != null)) {
				JSONObject properties = new JSONObject();
				JSONObject desc = new JSONObject();
				desc.put("text", dwn_desc);
				desc.put("href", dwn_url);
				// The download link goes in as one property with an empty name.
				properties.put("", desc);
				attach.put("properties", properties);
			}
			
			params.putString("attachment", attach.toString());
		} catch (JSONException e) {
			XLog.getLog().error("FacebookActivity.send error:", e);
			throw new XException(65544, e.getMessage());
		}
		
		try {
			String response = FacebookSession.getInstance().getSession().request(params);
			XLog.getLog().debug("FacebookApi.send: " + response);
			// Only a JSON-object reply is parsed, so an error in it can raise a FacebookError.
			if (response.charAt(0) == '{') {
				Util.parseJson(response);
			}
			
			return true;
		} catch (FacebookError e) {
			XLog.getLog().error("FacebookActivity.send error:", e);
			// Error code 190 gets its own code, 65543. Other API errors and unexpected exceptions
			// map to 65544, and I/O failures to 73728.
			if (190 == e.getErrorCode()) {
				throw new XException(65543, e.getMessage());
			}
			throw new XException(65544, e.getMessage());
		} catch (IOException e) {
			XLog.getLog().error("FacebookActivity.send error:", e);
			throw new XException(73728, e.getMessage());
		} catch (Exception e) {
			XLog.getLog().error("FacebookActivity.send error:", e);
			throw new XException(65544, e.getMessage());
		}
	}
	
}
