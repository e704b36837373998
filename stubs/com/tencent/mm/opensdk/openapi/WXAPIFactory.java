/*
 * Stand-in for the WeChat SDK, whose app is not on these machines. WeChat counts as installed when
 * the package com.tencent.mm is; a message is handed to it as an intent, and its reply comes back
 * as an intent with "errCode" and "errStr".
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {
  public static final String PACKAGE = "com.tencent.mm";

  /**
   * checkSignature is ignored here, unlike the SDK.
   */
  public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
    return new IWXAPI() {
      @Override
      public boolean registerApp(String id) {
        return isWXAppInstalled();
      }

      @Override
      public boolean isWXAppInstalled() {
        try {
          context.getPackageManager().getPackageInfo(PACKAGE, 0);
          return true;
        } catch (PackageManager.NameNotFoundException e) {
          return false;
        }
      }

      @Override
      public boolean sendReq(BaseReq req) {
        // Anything but a webpage SendMessageToWX.Req throws ClassCastException here, unlike the
        // SDK.
        SendMessageToWX.Req send = (SendMessageToWX.Req) req;
        Intent intent = new Intent(PACKAGE + ".SEND").setPackage(PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("appId", appId).putExtra("transaction", send.transaction)
            .putExtra("scene", send.scene).putExtra("title", send.message.title)
            .putExtra("description", send.message.description)
            .putExtra("webpageUrl", ((WXWebpageObject) send.message.mediaObject).webpageUrl)
            .putExtra("thumbData", send.message.thumbData);
        context.startActivity(intent);
        return true;
      }

      @Override
      public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra("errCode")) {
          return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra("errCode", 0);
        resp.errStr = intent.getStringExtra("errStr");
        handler.onResp(resp);
        return true;
      }
    };
  }
}
