/*
 * Shares the configured web page to WeChat through the app's shared API object, either to a chat
 * or to the timeline.
 */
package com.cyrofen.cams.helper;

import android.app.Activity;
import android.widget.Toast;

import com.cyrofen.cams.Constants;
import com.cyrofen.cams.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享 Constants.Config.getWxShare() 的网页：flag 0 分享给朋友，1 分享到朋友圈
 */
public class WxShareUtils {
    private final Activity mActivity;

    public WxShareUtils(Activity activity) {
        mActivity = activity;
    }

    public void start(int flag) {
        IWXAPI api = MyApplication.getInstance().getWxApi();
        // When the client is not installed, it shows a toast and sends nothing.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mActivity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Constants.WxShareModel share = Constants.Config.getWxShare();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.getTitle();
        msg.description = share.getContent();
        // The title, description, link and thumbnail bytes all come from one share model in the
        // app constants.
        msg.thumbData = share.getThumb();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the transaction string unique per call.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only flag 0 selects a chat; every other value posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
