package com.lorrazo.share.tencent;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lorrazo.share.ShareHandler;
import com.lorrazo.share.ShareTarget;
import com.lorrazo.xlib.ui.XBitmapPool;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xps.AppStrings;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands the share to the WeChat app, to a chat or, when confirmed, to Moments. Its reply comes
 * back through ShareCallbackActivity.
 */
public final class WeixinProvider extends ShareHandler implements IWXAPIEventHandler {

  /**
   * Registered by canHandle from the config, for the providers that the share screen creates.
   */
  private static String appId = null;

  /**
   * A new API object on each call, built from the static appId set in canHandle.
   */
  private IWXAPI api() {
    return WXAPIFactory.createWXAPI(context, appId, true);
  }

  @Override
  public boolean canHandle(ShareTarget target) {
    // Static, so a later instance of this provider uses the id registered here.
    appId = target.appKey;
    IWXAPI api = api();
    api.registerApp(appId);
    return api.isWXAppInstalled();
  }

  @Override
  public int getCheckboxTextId() {
    return AppStrings.alsoMoments;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public String getServiceName() {
    return "weixin";
  }

  /**
   * WeChat signs in by itself, so there is nothing to cancel.
   */
  @Override
  public void cancel() {
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public boolean isComplete() throws XException {
    // Cleared so that a reply to an earlier share is not taken for this one.
    error = null;
    WXWebpageObject page = new WXWebpageObject();
    // The link opened from the shared card.
    page.webpageUrl = getTemplate();
    // The body box is in the title, the content's title in the text.
    WXMediaMessage message = new WXMediaMessage(page);
    message.title = getText();
    message.description = getTitle();
    if (getIcon() != null) {
      // An icon that fails to decode is left out rather than failing the share.
      Bitmap icon = XBitmapPool.getInstance().loadBitmap(getIcon());
      if (icon != null) {
        message.setThumbImage(icon);
      }
    }
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The current time in milliseconds tags the request.
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = message;
    req.scene = isConfirmed() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    api().sendReq(req);
    // False: the result comes later, through onResp.
    return false;
  }

  @Override
  public void handleIntent(Intent data) {
    api().handleIntent(data, this);
  }

  @Override
  public void onReq(BaseReq req) {
  }

  /**
   * Success is code 0 and a cancel 65538, which close the screen quietly; denied is 65546.
   */
  @Override
  public void onResp(BaseResp resp) {
    if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
      // Success is also kept in error, since the reply arrives after isComplete has returned.
      error = new XException(0, null);
    } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
      error = new XException(65538, resp.errStr);
    } else if (BaseResp.ErrCode.ERR_AUTH_DENIED == resp.errCode) {
      error = new XException(65546, resp.errStr);
    } else {
      error = new XException(65544, resp.errStr);
    }
  }
}
