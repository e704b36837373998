/* Stand-in for the WeChat SDK, see WXAPIFactory. */
package com.tencent.mm.opensdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
  public String webpageUrl;
}
