/*
 * Holds what ChatMessage.contentOfFaceHtmlInfo parses from a face_html message's JSON content: a
 * source string, two float sizes and a list of items.
 */
package com.zenvetix.tonglou.data;

import java.util.List;

public class FaceHtmlInfo {

    private String src;
    private float h16;
    private float w16;
    private List<FaceHtmlInfoItem> items;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public float getH16() {
        return h16;
    }

    public void setH16(float h16) {
        this.h16 = h16;
    }

    public float getW16() {
        return w16;
    }

    public void setW16(float w16) {
        this.w16 = w16;
    }

    public List<FaceHtmlInfoItem> getItems() {
        return items;
    }

    public void setItems(List<FaceHtmlInfoItem> items) {
        this.items = items;
    }
}
