/*
 * Adds a loading footer to a ListView and asks a listener for the next page when the user scrolls
 * to the end or taps the footer. setListViewSupportLoadMore creates a LoadMoreChecker, which keeps
 * itself alive through the scroll and click listeners it installs. checkAndLoadMore is guarded by
 * isLoadingMore and hasMore and then calls onStartLoadMore. The listener reports back through
 * actionFinish, and the resulting state change is posted to the list's UI thread. A failed load
 * pauses scroll-triggered loading until the footer is tapped, and a successful load that reports
 * no more data hides the footer.
 */
package com.zenvetix.tonglou.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.network.HttpResponse;

public class LoadMoreUtil {

    public static void setListViewSupportLoadMore(ListView listView, int minCheckCount,
            ILoadMoreListener listener) {
        // The checker is not stored here; it stays reachable only through the listeners set on the
        // list, and setting another OnScrollListener on the list replaces its scroll handling.
        new LoadMoreChecker(listView, minCheckCount, listener);
    }

    private static class LoadMoreChecker {

        /**
         * Starts true and turns false only after a successful load that reports no more data or
         * null.
         */
        private boolean hasMore = true;
        /**
         * Set after a failed load; it blocks scroll-triggered loads but not footer clicks.
         */
        private boolean isWaitForUserClick;
        /**
         * List count recorded when each load finishes; a later adapter count below it lets a short
         * list load again.
         */
        private long lastItemCount;
        private boolean isLoadingMore;
        private View moreView;
        private ListView listView;
        private ILoadMoreListener listener;

        public LoadMoreChecker(ListView listView, int minCheckCount, ILoadMoreListener listener) {
            this.listView = listView;
            this.listener = listener;

            // moreView is hidden with GONE inside this container rather than by removing the
            // footer from the list.
            FrameLayout footerContainer = new FrameLayout(listView.getContext());
            moreView = LayoutInflater.from(listView.getContext()).inflate(
                    R.layout.common_loading_item, listView, false);
            footerContainer.addView(moreView);
            listView.addFooterView(footerContainer);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {

                    // At the end when first visible plus visible count plus headers and footers
                    // reaches the total, e.g. 5 + 10 + 1 + 1 = 17 against a total of 17. Lists of
                    // at least minCheckCount rows plus headers and footers then load at once;
                    // shorter lists load only while hasMore holds and the adapter count has
                    // dropped below lastItemCount.
                    if (!isWaitForUserClick && firstVisibleItem + visibleItemCount
                            + listView.getHeaderViewsCount() + listView.getFooterViewsCount() >= totalItemCount) {
                        // 只有在手动加载错误状态下，才暂停自动加载更多
                        if (totalItemCount >= minCheckCount + listView.getHeaderViewsCount()
                                + listView.getFooterViewsCount()) {
                            checkAndLoadMore();
                        } else if (hasMore && listView.getAdapter() != null
                                && listView.getAdapter().getCount() < lastItemCount) {
                            // 如果当前没有更多数据了，就不需要再自动加载
                            checkAndLoadMore();
                        }
                    }
                }

            });

            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clicks bypass the isWaitForUserClick check, so tapping the footer retries
                    // after a failure.
                    checkAndLoadMore();
                }
            });
        }

        private void checkAndLoadMore() {
            // Prevents overlapping loads and any load after the end has been reported.
            if (!isLoadingMore && hasMore) {
                // With an adapter count of 1, for example the footer row alone, the footer's
                // visibility is left as it is.
                if (listView.getAdapter().getCount() != 1) {
                    moreView.setVisibility(View.VISIBLE);
                    moreView.findViewById(R.id.more_progress).setVisibility(View.VISIBLE);
                }

                isLoadingMore = true;
                listener.onStartLoadMore(listView, new AbstractManager.INetworkDataListener<Boolean>() {
                    @Override
                    public void actionFinish(boolean success, Boolean hasMore,
                            HttpResponse response) {
                        // State and views are changed inside listView.post, so they are updated on
                        // the UI thread whatever thread calls actionFinish.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listView.getAdapter() != null) {
                        			lastItemCount = listView.getCount();
                        		}
                        		
                                isLoadingMore = false;
                                isWaitForUserClick = false;

                                if (success) {
                                	// A null hasMore counts as no more data.
                                	LoadMoreChecker.this.hasMore = hasMore == null
                                			? false : hasMore;
                                	if (!LoadMoreChecker.this.hasMore) {
                                		moreView.setVisibility(View.GONE);
                                	}
                                } else {
                                	// Hides the spinner and pauses scroll-triggered loading until
                                	// the footer is clicked.
                                	moreView.findViewById(R.id.more_progress).setVisibility(View.GONE);
                                	isWaitForUserClick = true;
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Implementers fetch the next page and must call actionFinish; until they do, isLoadingMore
     * stays true and no further load can start.
     */
    public static interface ILoadMoreListener {
        public void onStartLoadMore(ListView listView, AbstractManager.INetworkDataListener<Boolean> listener);
    }

}
