/*
 * Receives the outcome of the authorization dialog that FacebookShareProvider.cancel() starts and
 * relays it to that provider's listener. On success it saves the new token through the
 * FacebookSession singleton before calling submit(), so the post uses the stored credentials. Both
 * error callbacks wrap the message in an XException with code 73728, and cancelling closes the
 * share.
 */
package com.lorrazo.share.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xlib.util.XLog;

final class FacebookLoginListener implements Facebook.DialogListener {
	
	final FacebookShareProvider provider;
	
	FacebookLoginListener(FacebookShareProvider provider) {
		this.provider = provider;
	}

	public void onComplete(Bundle values) {
		XLog.getLog().debug("Facebook LoginDialogListener.onComplete()");
		FacebookSession.getInstance().saveSession();
		provider.listener.submit();
	}

	public void onFacebookError(FacebookError e) {
		XLog.getLog().debug("Facebook LoginDialogListener.onFacebookError()");
		provider.listener.onShareError(new XException(73728, e.getMessage()));
	}

	public void onError(DialogError e) {
		XLog.getLog().debug("Facebook LoginDialogListener.onError()");
		provider.listener.onShareError(new XException(73728, e.getMessage()));
	}

	public void onCancel() {
		XLog.getLog().debug("Facebook LoginDialogListener.onCancel()");
		provider.listener.closeShare();
	}

}
