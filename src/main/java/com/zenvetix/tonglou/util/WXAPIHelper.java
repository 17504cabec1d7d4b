/*
 * Shares a web page link to WeChat, to a chat or to the timeline, through one shared instance.
 * Both public methods go to startShare, which builds the message and sends it only when WeChat is
 * installed.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.module.share.ShareObject;

/**
 * Shares a web page to a WeChat chat or to the WeChat timeline.
 */
public class WXAPIHelper {

	private static WXAPIHelper instance = new WXAPIHelper();
	private String APP_ID = "YOUR_WEIXIN_APP_ID";

	public static WXAPIHelper getInstance() {
		if (instance == null) {
			instance = new WXAPIHelper();
		}
		return instance;
	}

	public void startShareViaWeixinSession(Context context, ShareObject shareObject) {
		startShare(context, shareObject, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * The timeline shows only the title, so the timeline text, when set, is used as the title.
	 */
	public void startShareViaWeixinTimeline(Context context, ShareObject shareObject) {
		startShare(context, shareObject, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void startShare(final Context context, ShareObject shareObject, int scene) {
		// The API object is created and registered again on each share, so no state is kept
		// between shares.
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
		// Without WeChat nothing is sent; the user is told instead, through a toast posted to the
		// application's handler.
		if (!api.isWXAppInstalled()) {
			MainApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "您还没有安装微信客户端", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		// The message wraps the share URL, with the share title and content as title and
		// description.
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(shareObject.getUrl()));
		message.title = shareObject.getTitle();
		message.description = shareObject.getContent();
		if (scene == SendMessageToWX.Req.WXSceneTimeline && shareObject.getWeixinTimelineDesc() != null) {
			message.title = shareObject.getWeixinTimelineDesc();
		}
		// The image is optional. Bytes that do not decode give a null bitmap, and the message is
		// then sent without a thumbnail.
		byte[] data = shareObject.getImageData();
		if (data != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				// WeChat takes a thumbnail of at most 32 KB.
				message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = scene;
		api.sendReq(req);
	}
}
