/*
 * Builds share content for the Weibo client app through the Weibo share SDK, using one shared
 * instance. startShare registers the app key and, if the client is installed, sends a message
 * carrying text and an image. The image is the share object's image data or a bundled drawable.
 * When the client is missing, startShare instead posts a toast on the application's handler.
 * getWebpageObj builds a webpage object with title, description, thumbnail and link from the same
 * share object.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWeiBoAPIHelper {

	private static SinaWeiBoAPIHelper instance = new SinaWeiBoAPIHelper();
	private String APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";

	public static SinaWeiBoAPIHelper getInstance() {
		if (instance == null) {
			instance = new SinaWeiBoAPIHelper();
		}
		
		return instance;
	}
	
	/**
	 * Title and description prefer the Weibo-specific fields and fall back to the generic title
	 * and content; the description becomes "" when both are null, but the title may stay null.
	 */
	private WebpageObject getWebpageObj(ShareObject shareObject) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		
		String title = shareObject.getSinaTitle();
		String desc = shareObject.getSinaDesc();
		if (title == null) {
			title = shareObject.getTitle();
		}
		
		if (desc == null) {
			desc = shareObject.getContent();
		}
		
		if (desc == null) {
			desc = "";
		}
		
		mediaObject.title = title;
		mediaObject.description = desc;
		
		byte[] data = shareObject.getImageData();
		if (data != null) {
			// decodeByteArray returns null for undecodable data, so the thumbnail may be null.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data , 0, data.length);
			mediaObject.setThumbImage(bitmap);
		}
		
		mediaObject.actionUrl = shareObject.getUrl();
		mediaObject.defaultText = shareObject.getDefaultContent();
		
		return mediaObject;
	}

	public void startShare(final Context context, ShareObject shareObject) {

		// 创建微博API接口对象
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);

		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		
		// 检查是否安装了微博客户端，未安装时提示用户
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息

			TextObject textObject = new TextObject();
			// The text falls back to the generic content and may still be null.
			String text = shareObject.getSinaDesc();
			if (text == null) {
				text = shareObject.getContent();
			}
			textObject.text = text;
			weiboMessage.textObject = textObject;

			// An image is attached in every case: the decoded share data, or the bundled
			// share_weibo_image drawable when there is none.
			byte[] data = shareObject.getImageData();
			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data , 0, data.length);
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bitmap);
				weiboMessage.imageObject = imageObject;
			} else {
				ImageObject imageObject = new ImageObject();
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.share_weibo_image);
				imageObject.setImageObject(bitmap);
				weiboMessage.imageObject = imageObject;
			}

			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			// 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(request);
		} else {
			// Posted through the application handler so the toast is shown on that handler's
			// thread, whichever thread calls startShare.
			MainApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.dont_install_sina_weibo, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
