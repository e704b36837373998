/*
 * Turns the configured share services into targets and sends content to them. initShareTargets
 * must run first. It reads the share section of the skin config and fills the ordered id list and
 * the id-to-target map that the other instance methods read. It also stores the prefix strings the
 * text builders use. share() sends SMS and email through system choosers, and sends every other
 * target through ShareActivity after getSession has created that target's session. The static
 * factories map an id or a service name to a handler or API, or to null or 0 when nothing matches.
 */
package com.lorrazo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.lorrazo.lib.XPSService;
import com.lorrazo.share.facebook.FacebookSession;
import com.lorrazo.share.facebook.FacebookShareProvider;
import com.lorrazo.share.sina.SinaApi;
import com.lorrazo.share.sina.SinaProvider;
import com.lorrazo.share.sina.SinaSession;
import com.lorrazo.share.tencent.TencentApi;
import com.lorrazo.share.tencent.TencentProvider;
import com.lorrazo.share.tencent.TencentSession;
import com.lorrazo.share.tencent.WeixinProvider;
import com.lorrazo.share.twitter.TwitterProvider;
import com.lorrazo.share.twitter.TwitterSession;
import com.lorrazo.xlib.util.XAttributeSet;
import com.lorrazo.xps.XPSConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ShareManager {
	
	/**
	 * Ids other than the five handled here give null, which initShareTargets counts as enabled.
	 */
	public static ShareHandler createProvider(int shareId) {
		if (XPSConst.SHARE_FACEBOOK == shareId) {
			return new FacebookShareProvider();
		} else if (XPSConst.SHARE_TWITTER == shareId) {
			return new TwitterProvider();
		} else if (XPSConst.SHARE_SINA == shareId) {
			return new SinaProvider();
		} else if (XPSConst.SHARE_TENCENT == shareId) {
			return new TencentProvider();
		} else if (XPSConst.SHARE_WEIXIN == shareId) {
			return new WeixinProvider();
		} else {
			return null;
		}
	}
	/**
	 * Substring match, checked in order, so a name containing both "sina" and "tencent" resolves
	 * to Sina. A null name throws, and any other name gives 0.
	 */
	public static int getProviderId(String serviceName) {
		if (serviceName.indexOf("sina")>=0) {
			return XPSConst.SHARE_SINA;
		} else if (serviceName.indexOf("tencent")>=0) {
			return XPSConst.SHARE_TENCENT;
		}
		return 0;
	}
	/**
	 * Same substring rules and order as getProviderId.
	 */
	public static ShareHandler createProviderByName(String serviceName) {
		if (serviceName.indexOf("sina")>=0) {
			return new SinaProvider();
		} else if (serviceName.indexOf("tencent")>=0) {
			return new TencentProvider();
		} else {
			return null;
		}
	}
	public static ShareApi createApi(String providerName, Context context) {
		if (providerName.indexOf("sina")>=0) {
			return new SinaApi(context);
		} else if (providerName.indexOf("tencent")>=0) {
			return new TencentApi();
		} else {
			return null;
		}
	}

	protected static ShareHandler provider = null;
	/**
	 * Keyed by each service's label resource id; targetIds keeps the config order for listing.
	 */
	private HashMap<Integer, ShareTarget> targetMap = null;
	private ArrayList<Integer> targetIds = null;
	/**
	 * Prefix texts read at the end of initShareTargets; each may be null.
	 */
	private String weiboText = null;
	private String emailTitle = null;
	private String emailContent = null;
	
	/**
	 * Returns 0 only when the share config is missing. Otherwise it returns 7, the number of
	 * candidate services, however many were registered.
	 */
	public final int initShareTargets(Context context) {
		XAttributeSet config = XPSService.getInstance().getConfig().getUiSkin("Global/otherconfig/share");
		if (config == null) {
			return 0;
		}
		
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		// Targets are listed in this order.
		final String[] serviceIds = {"email", "sms", "sinaweibo", "tencentweibo", "facebook", "twitter", "weixin"};
		
		int count = serviceIds.length;
		targetIds = new ArrayList<Integer>(count);
		targetMap = new HashMap<Integer, ShareTarget>(count);
		
		for (int i=0; i<count; ++i) {
			XAttributeSet service = config.getSubset(serviceIds[i]);
			// A service with no subset is skipped; one with no enable attribute counts as enabled.
			if (service==null || !service.getBoolean("enable", true)) {
				continue;
			}
			
			ShareTarget target = new ShareTarget();
			// The label resource text_share_<service> doubles as the target id; without it the
			// service is not registered.
			target.id = res.getIdentifier("text_share_" + serviceIds[i], "string", packageName);
			if (0 != target.id) {
				targetIds.add(target.id);
				targetMap.put(target.id, target);
				
				// Attribute counts gate the optional groups: more than two entries reads the
				// credentials, and more than six also reads the extras.
				if (service.size() > 2) {
					target.appKey = service.getString("appkey");
					target.appSecret = service.getString("appsecret");
					target.callbackUrl = service.getString("callbackurl");
					// A missing or empty callback falls back to a fixed default URL.
					if ((null == target.callbackUrl) || (target.callbackUrl.length() <= 0)) {
						target.callbackUrl = "http://callback.example/success";
					}
				}
				
				if (service.size() > 6) {
					HashMap<String, String> extras = new HashMap<String, String>(4);
					String item;
					item = service.getString("downloadurl");
					if (item != null) {
						extras.put("downloadurl", item);
					}
					item = service.getString("downloaddesc");
					if (item != null) {
						extras.put("downloaddesc", item);
					}
					item = service.getString("thumbnaillink");
					if (item != null) {
						extras.put("thumbnaillink", item);
					}
					item = service.getString("thumbnailurl");
					if (item != null) {
						extras.put("thumbnailurl", item);
					}
					// extras stays null unless at least one of the four keys was found; share()
					// checks for that before attaching it.
					if (extras.size() > 0) {
						target.extras = extras;
					}
				}
			}
			
			// The handler is used only for this capability check. An id with no handler is marked
			// enabled.
			ShareHandler handler = createProvider(target.id);
			if (handler!=null) {
				handler.setContext(context);
			}
			target.enabled = (handler==null) ? true : handler.canHandle(target);
		}
		
		weiboText = config.getString("weibo");
		emailTitle = config.getString("emailtitle");
		emailContent = config.getString("emailcontent");
		return count;
	}
	/**
	 * Keeps the config order and drops only targets whose handler rejected them.
	 */
	public final List<Integer> getEnabledTargets() {
		ArrayList<Integer> ret = new ArrayList<Integer>(targetIds.size());
		for (Integer shareId : targetIds) {
			ShareTarget target = targetMap.get(shareId);
			if ((target == null) || (target.enabled)) {
				ret.add(shareId);
			}
		}
		return ret;
	}
	/**
	 * Ignores the enabled flag: any registered id other than SMS or email counts.
	 */
	public final boolean hasSocialTargets() {
		if ((targetIds != null) && (targetIds.size() > 0)) {
			for (Integer shareId : targetIds) {
				if ((XPSConst.SHARE_SMS != shareId) && (XPSConst.SHARE_EMAIL != shareId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null for unregistered ids. On the first call for a target, the provider's singleton
	 * session is cached and initialised once: onSessionSet gets the callback before init gets the
	 * key and secret. Other ids return whatever session the target already holds.
	 */
	public final ShareSession getSession(Context context, int shareId) {
		ShareTarget target = targetMap.get(shareId);
		if (target == null) {
			return null;
		}
		
		if (XPSConst.SHARE_FACEBOOK == shareId) {
			if (target.session == null) {
				target.session = FacebookSession.getInstance();
				target.session.onSessionSet(target.callbackUrl);
				target.session.init(context, target.appKey, target.appSecret);
			}
		} else if (XPSConst.SHARE_TWITTER == shareId) {
			if (target.session == null) {
				target.session = TwitterSession.getInstance();
				target.session.onSessionSet(target.callbackUrl);
				target.session.init(context, target.appKey, target.appSecret);
			}
		} else if (XPSConst.SHARE_SINA == shareId) {
			if (target.session == null) {
				target.session = SinaSession.getInstance();
				target.session.onSessionSet(target.callbackUrl);
				target.session.init(context, target.appKey, target.appSecret);
			}
		} else if (XPSConst.SHARE_TENCENT == shareId) {
			if (target.session == null) {
				target.session = TencentSession.getInstance();
				target.session.onSessionSet(target.callbackUrl);
				target.session.init(context, target.appKey, target.appSecret);
			}
		}
		
		return target.session;
	}
	
	/**
	 * Returns false only for an unregistered id other than SMS or email; those two need no target
	 * entry.
	 */
	public final boolean share(Activity activity, int shareId, ShareContent content) {
		if (XPSConst.SHARE_SMS == shareId) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
			intent.putExtra("sms_body", buildSmsText(content));
			activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(XPSConst.SHARE_CHOOSER_TITLE)));
			return true;
		} else if (XPSConst.SHARE_EMAIL == shareId) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_EMAIL, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, buildTitle(content));
			intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody(content, 0));
			activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(XPSConst.SHARE_CHOOSER_TITLE)));
			return true;
		} else {	
			ShareTarget target = targetMap.get(shareId);
			if (target == null) {
				return false;
			}
			
			// Ensures the target's session exists and is initialised before ShareActivity runs.
			getSession(activity, shareId);
			
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.setType("text/plain");
			if (XPSConst.SHARE_FACEBOOK == shareId) {
				// Facebook gets the email-style body capped at 500 characters, with the extras map
				// as the stream extra; other services get the SMS-style text.
				intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody(content, 500));
				if (target.extras != null) {
					intent.putExtra(Intent.EXTRA_STREAM, target.extras);
				}
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, buildSmsText(content));
			}
			intent.putExtra(Intent.EXTRA_TITLE, buildTitle(content));
			if (content.template != null) {
				intent.putExtra(Intent.EXTRA_TEMPLATE, content.template);
			}
			if (content.icon != null) {
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, content.icon);
			}
			intent.putExtra(Intent.EXTRA_UID, shareId);
			activity.startActivityForResult(intent, 1);
			
			return true;
		}
	}
	
	/**
	 * Appends the weibo prefix, then the title (or the text if there is no title) cut to the room
	 * left, then a space and the template. The template always counts as at most 22 characters,
	 * though it is appended in full. Example: a 100-character prefix leaves 40, and a 30-character
	 * template takes 22, leaving 18. A 25-character title then becomes its first 15 characters
	 * plus "...", followed by the template. A prefix over 140 becomes 137 characters plus "..."
	 * and nothing else.
	 */
	private String buildSmsText(ShareContent content) {
		final int MAX_SMS_LEN = 140;
		final int MAX_LINK_LEN = 22;
	
		StringBuilder text = new StringBuilder(MAX_SMS_LEN);
		int restLen = MAX_SMS_LEN;
		
		if ((weiboText != null) && (weiboText.length() > 0)) {
			if (MAX_SMS_LEN < weiboText.length()) {
				text.append(weiboText.substring(0, MAX_SMS_LEN - 3));
				text.append("...");
			} else {
				text.append(weiboText);
			}
			restLen = MAX_SMS_LEN - text.length();
		}
		
		if (restLen > 0) {
			if ((content.template != null) && (content.template.length() > 0)) {
				int length = content.template.length();
				restLen -= (length <= MAX_LINK_LEN) ? length : MAX_LINK_LEN;
			}
			
			if (restLen > 0) {
				if ((content.title != null) && (content.title.length() > 0)) {
					if (content.title.length() > restLen) {
						text.append(content.title.substring(0, Math.max(0, restLen - 3)));
						text.append("...");
					} else {
						text.append(content.title);
					}
				} else if ((content.text != null) && (content.text.length() > 0)) {
					if (content.text.length() > restLen) {
						text.append(content.text.substring(0, Math.max(0, restLen - 3)));
						text.append("...");
					} else {
						text.append(content.text);
					}
				}
			}
			if ((content.template != null) && (content.template.length() > 0)) {
				text.append(" ");
				text.append(content.template);
			}
		}

		int length = text.length();
		// Stepping i back after a delete re-checks the character that moved into that slot, so
		// runs of breaks are all removed.
		for (int i=0; i<length; ++i) {
			char ch = text.charAt(i);
			if (('\r' == ch) || ('\n' == ch) || ('\t' == ch)) {
				text.deleteCharAt(i);
				--length;
				--i;
			}
		}
		
		return text.toString();
	}
	/**
	 * Config prefix followed by the content title, with tabs and line breaks removed; either part
	 * may be missing.
	 */
	private String buildTitle(ShareContent content) {
		StringBuilder result = new StringBuilder(256);
		
		if (emailTitle != null) {
			result.append(emailTitle);
		}
		if (content.title != null) {
			result.append(content.title);
		}
		
		int length = result.length();
		for (int i=0; i<length; ++i) {
			char ch = result.charAt(i);
			if (('\r' == ch) || ('\n' == ch) || ('\t' == ch)) {
				result.deleteCharAt(i);
				--length;
				--i;
			}
		}
		
		return result.toString();
	}
	/**
	 * maxLen 0 means no limit: the full text and the template are appended, and line breaks are
	 * kept. A positive maxLen caps prefix plus text and strips breaks, but adds no template.
	 * Example: maxLen 500 with a 100-character prefix leaves 400, so a 450-character text becomes
	 * 397 characters plus "...", 500 in all.
	 */
	private String buildEmailBody(ShareContent content, int maxLen) {
		StringBuilder result = new StringBuilder(256);
		
		if (emailContent != null) {
			result.append(emailContent);
		}
		
		if (content.text != null && ((maxLen <= 0) || (maxLen > result.length()))) {
			if (maxLen > 0) {
				maxLen -= result.length();
				if (maxLen < content.text.length()) {
					result.append(content.text.substring(0, Math.max(0, maxLen - 3)));
					result.append("...");
				} else {
					result.append(content.text);
				}
			} else {
				result.append(content.text);
			}
		}
		
		// maxLen can only still be 0 when no limit was asked, since the subtraction above leaves
		// it positive.
		if ((0 == maxLen) && (content.template != null) && (content.template.length() > 0)) {
			result.append(" ");
			result.append(content.template);
		}
		
		if (maxLen > 0) {
			int length = result.length();
			for (int i=0; i<length; ++i) {
				char ch = result.charAt(i);
				if (('\r' == ch) || ('\n' == ch) || ('\t' == ch)) {
					result.deleteCharAt(i);
					--length;
					--i;
				}
			}
		}
		
		return result.toString();
	}

}
