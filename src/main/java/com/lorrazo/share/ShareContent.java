/*
 * Mutable holder of the title, text, template and icon to share.
 */
package com.lorrazo.share;

public final class ShareContent {
	public String title;
	public String text;
	public String template;
	public String icon;
}
