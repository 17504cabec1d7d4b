/*
 * Counts taps on the view given to the constructor, stopping at six; isClickCountFull reports when
 * six is reached and reset starts over.
 */
package com.zenvetix.tonglou.module.entry;

import android.view.View;

public class ChangeServerListener implements View.OnClickListener {

    private final int     MAX_CLICK_COUNT = 6;

    private int clickCount = 0;

    public ChangeServerListener(View changeServerView) {
        if (changeServerView != null) {
            changeServerView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps past six are ignored, so the count stays equal to the cap.
        if (clickCount != MAX_CLICK_COUNT) {
            clickCount++;
        }
    }

    public boolean isClickCountFull() {
        return clickCount == MAX_CLICK_COUNT;
    }

    public void reset() {
        clickCount = 0;
    }

}
