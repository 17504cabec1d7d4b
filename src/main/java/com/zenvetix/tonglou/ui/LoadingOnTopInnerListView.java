/*
 * A ListView whose row layout is skipped whenever layoutChildren finds no header attached or a
 * header with a nonzero realHeight.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LoadingOnTopInnerListView extends ListView {

    LoadingOnTopHeader loadingOnTopHeader;

    public LoadingOnTopInnerListView(Context context) {
        super(context);
    }

    public LoadingOnTopInnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingOnTopInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        // While the header is opening or open, rows keep their positions; they are laid out again
        // only once onLoadingFinished has set realHeight back to 0.
        if (loadingOnTopHeader == null || loadingOnTopHeader.realHeight != 0) {
            // do nothing
        } else {
            super.layoutChildren();
        }
    }
 
}
