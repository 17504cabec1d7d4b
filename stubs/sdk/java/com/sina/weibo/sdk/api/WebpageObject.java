// Stand-in for the Weibo share SDK's WebpageObject: a web page to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify, title, description, actionUrl, defaultText;
    private Bitmap thumbImage;

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }
}
