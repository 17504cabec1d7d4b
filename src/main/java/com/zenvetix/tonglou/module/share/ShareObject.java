/*
 * Plain holder for share content that ShareManager passes to the WeChat and Weibo helpers: link,
 * title, text, platform-specific title and description strings, an image URL, and the downloaded
 * image bytes. The string fields are plain bean properties. imageData is excluded from Jackson
 * JSON mapping and is filled only after the image at the image URL has been downloaded.
 */
package com.zenvetix.tonglou.module.share;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ShareObject {
	private String url;
    private String defaultContent;
    private String sinaTitle;
    private String sinaDesc;
    private String image;
	private String title;
	private String content;
	private String weixinTimelineDesc;
	@JsonIgnore
	private byte[] imageData;
	
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getDefaultContent() {
        return defaultContent;
    }
    public void setDefaultContent(String defaultContent) {
        this.defaultContent = defaultContent;
    }
    /**
     * A null image URL makes ShareManager share without downloading anything.
     */
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
    @JsonIgnore
    public byte[] getImageData() {
        return imageData;
    }
    
    @JsonIgnore
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
	public String getSinaTitle() {
		return sinaTitle;
	}
	public void setSinaTitle(String sinaTitle) {
		this.sinaTitle = sinaTitle;
	}
	public String getSinaDesc() {
		return sinaDesc;
	}
	public void setSinaDesc(String sinaDesc) {
		this.sinaDesc = sinaDesc;
	}
	public String getWeixinTimelineDesc() {
		return weixinTimelineDesc;
	}
	public void setWeixinTimelineDesc(String weixinTimelineDesc) {
		this.weixinTimelineDesc = weixinTimelineDesc;
	}
}
