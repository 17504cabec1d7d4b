/*
 * Stacks a LoadingOnTopHeader above an inner list. When scrolling stops with the first row's top
 * at 0 and the callback agrees, it enters STATE_LOADING, grows the header on a worker thread, then
 * calls startLoading. The caller must then call onLoadingFinished with the number of rows added at
 * the top; that collapses the header, returns to STATE_IDLE and keeps the old first row in place.
 * While loading, every touch is swallowed.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.tonglou.R;

public class LoadingOnTopListView extends LinearLayout {
    private LoadingOnTopInnerListView listView;
    private LoadingOnTopHeader topView;
    private AbsListView.OnScrollListener onScrollListener;
    private int state = STATE_IDLE;
    /**
     * Must be set before the list can settle at the top; without it, shouldStartLoading throws
     * inside the try and loading never starts.
     */
    private ILoadingOnTopCallback loadingOnTopCallback;
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    ScrollUpThread scrollUpThread;

    public interface ILoadingOnTopCallback {
        boolean shouldStartLoading();

        void startLoading();
    }

    public LoadingOnTopListView(Context context) {
        super(context);
        init();
    }

    public LoadingOnTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListView getInnerListView() {
        return listView;
    }

    private void init() {
        this.setOrientation(VERTICAL);
        topView = new LoadingOnTopHeader(getContext());
        listView = (LoadingOnTopInnerListView) LayoutInflater.from(getContext()).inflate(
                R.layout.common_loading_on_top_list_view_body, null);
        listView.loadingOnTopHeader = topView;
        // The caller's listener, set through setOnScrollListener, gets every event first; this
        // listener only adds the top check.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    if (firstItemVisible) {
                        try {
                            View topChildView = listView.getChildAt(0);
                            // On an empty list getChildAt(0) is null, and the exception is caught
                            // and printed, so no loading starts.
                            boolean topOfFirstItemVisible = topChildView.getTop() == 0;
                            if (topOfFirstItemVisible && loadingOnTopCallback.shouldStartLoading()) {
                                state = STATE_LOADING;
                                scrollUpThread = new ScrollUpThread();
                                scrollUpThread.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        addView(topView);
        addView(listView);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);

    }

    /**
     * Sixteen steps: step i posts a height of thresholdHeight*i/16 to the UI thread, e.g. 10, 20,
     * ..., 160 for a threshold of 160. The sleeps grow from 1 to 16 ms, about 136 ms in all.
     * thresholdHeight is read once, at the start.
     */
    private class ScrollUpThread extends Thread {
        public void run() {
            final int height = topView.thresholdHeight;
            int interval = 0;
            for (int i = 1; i <= 16; i++) {
                interval++;
                final int h = height * i / 16;
                Runnable run = new Runnable() {
                    public void run() {
                        topView.setRealHeight(h);
                        topView.requestLayout();
                    }
                };
                topView.post(run);
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // startLoading runs on this worker thread, not the UI thread, and it may run before
            // the last posted height step has been applied.
            loadingOnTopCallback.startLoading();
        }
    }

    public void setLoadingOnTopCallback(ILoadingOnTopCallback loadingOnTopCallback) {
        this.loadingOnTopCallback = loadingOnTopCallback;
    }

    /**
     * Reads the header height before collapsing it, then resets the same adapter to rebuild the
     * rows. It then places row addedCount that far from the top, so the old first row stays where
     * it was under the open header; e.g. with 5 rows added and a 160px header, row 5 lands 160px
     * down.
     */
    public void onLoadingFinished(int addedCount) {
        state = STATE_IDLE;
        int height = topView.getHeight();
        topView.setRealHeight(0);
        topView.requestLayout();
        listView.setAdapter(listView.getAdapter());
        listView.setSelectionFromTop(addedCount, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming every event while loading blocks scrolling and taps until onLoadingFinished
        // runs.
        if (state == STATE_LOADING) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

}
