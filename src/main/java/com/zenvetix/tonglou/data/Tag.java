/*
 * Plain holder of an int tag, a position code and arbitrary data; the two-argument constructor
 * leaves pos at 0, which matches none of the POS constants.
 */
package com.zenvetix.tonglou.data;

public class Tag {

    public int tag;
    public int pos;
    public Object data;

    public static final int POS_SINGLE = 1;
    public static final int POS_TOP = 2;
    public static final int POS_MIDDLE = 3;
    public static final int POS_BOTTOM = 4;

    public Tag(int tag, int pos, Object data) {
        this.tag = tag;
        this.pos = pos;
        this.data = data;
    }

    public Tag(int tag, Object data) {
        this.tag = tag;
        this.data = data;
    }

    public Tag() {
        super();
    }

}
