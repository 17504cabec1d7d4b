// Stand-in for the Weibo share SDK's IWeiboShareAPI: what the app asks of the share service.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
