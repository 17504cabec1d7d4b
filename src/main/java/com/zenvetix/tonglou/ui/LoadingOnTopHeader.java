/*
 * A LinearLayout holding an inflated header layout, with its own height forced to realHeight on
 * every measure, so 0 hides it and larger values reveal it step by step. After each measure,
 * thresholdHeight records the measured height of the inner real-header view, which the list uses
 * as the fully open height.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.tonglou.R;

public class LoadingOnTopHeader extends LinearLayout {

    private View refreshViewContainer;
    int realHeight;
    int thresholdHeight;

    public LoadingOnTopHeader(Context context) {
        super(context);
        init(context);
    }

    public LoadingOnTopHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_loading_on_top_list_view_header, null);
        refreshViewContainer = view.findViewById(R.id.loading_on_top_real_header);
        addView(view);
    }

    void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The EXACTLY spec overrides whatever height the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The inner view is measured within the forced height, so this value depends on the
        // realHeight in effect when measure runs.
        thresholdHeight = refreshViewContainer.getMeasuredHeight();

    }
}
