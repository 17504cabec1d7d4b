/*
 * Holds a string fid with two ints, loc and len, both 0 until set; the bean checks neither value
 * against any text.
 */
package com.zenvetix.tonglou.data;

public class FaceHtmlInfoItem {

	private String fid;
	private int loc;
	private int len;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getLoc() {
		return loc;
	}

	public void setLoc(int loc) {
		this.loc = loc;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
