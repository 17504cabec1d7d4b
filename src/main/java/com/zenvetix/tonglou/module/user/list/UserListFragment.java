/*
 * Shows nearby users in a paged list with an animated total count. On resume it fetches the nearby
 * user id list when none is held or the device has moved more than 100 metres. On a non-empty
 * result it records the location, starts a timer that counts the total up in 100 steps of 10 ms,
 * and loads the first page of profiles. Pages of ten ids are fetched through UserManager, appended
 * to usersOnShow, and handed to the adapter by updateUi, which also recomputes hasMore. Scrolling
 * onto the trailing "more" row requests the next page. userIds, usersOnShow and hasMore are shared
 * by the network callbacks, the timer and the UI code, with view changes routed through
 * runOnUiThread or view posts.
 */
package com.zenvetix.tonglou.module.user.list;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.AbstractSlidingPaneContentFragment;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.user.GetNearbyUsersRequest;
import com.zenvetix.tonglou.network.user.GetNearbyUsersResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserListFragment extends AbstractSlidingPaneContentFragment {

    ListView listView;
    View loadingView;
    /**
     * Spinner of the "more" row that started the latest page load. It is also the view used to
     * post the delayed page result, and it stays null until the first scroll-triggered load.
     */
    protected View moreProgressView;
    UserListAdapter adapter;
    List<Long> userIds;
    ArrayList<UserInfoBean> usersOnShow;
    Location location;
    boolean hasMore;
    TextView totalCountView;
    
    @Override
    protected View getLoadingView() {
        return loadingView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        loadingView = view.findViewById(R.id.common_screen_loading);
        totalCountView = (TextView)view.findViewById(R.id.total_count);
        
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new UserListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last sum of first visible plus visible count, so repeated onScroll callbacks at the
            // same position check the bottom only once.
            int lastCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                int count = firstVisibleItem + visibleItemCount;
                if (count != lastCount) {
                    lastCount = count;
                    // True when the last item is on screen. For example, 10 users plus the "more"
                    // row is 11 items, and first 5 with 6 visible gives 11.
                    if (count >= totalItemCount) {

                        if (hasMore) {
                            int childCount = view.getChildCount();
                            // Every row inflates the same layout, so this takes the spinner inside
                            // the last visible child, which at the bottom with hasMore is the
                            // "more" row.
                            View moreProgressView = view.getChildAt(childCount - 1).findViewById(
                                    R.id.more_progress);

                            if (moreProgressView != null) {
                                loadMore(moreProgressView);
                            }
                        }
                    }
                }
            }

        });

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    Logger.logEvent("WZ_E20_USER_CLICK_SEARCH", getActivity());
                }
                FlowUtil.startUserSearch(UserListFragment.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    Logger.logEvent("WZ_E20_SHOW_USER_DETAIL", getActivity());
                }
                // The id comes from the adapter's getItemId, so tapping the "more" row passes 0.
                FlowUtil.startUserProfile(getActivity(), parent.getItemIdAtPosition(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtil.updateHomeBadge(getActivity(), getClass());
    }
    
    @Override
    public void onDestroy() {
        // Cancels the count-up timer so it stops posting steps to a destroyed fragment.
        stopTimer();
        super.onDestroy();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_user_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldSendingRequest()) {
            sendRequest();
        }
        updateUi();
    }

    /**
     * userIds stays null after a failed request, so every resume retries. distanceTo is in metres,
     * and if either location is null only the null-ids check applies.
     */
    private boolean shouldSendingRequest() {
        Location currentLocation = LocationManager.getInstance().getLastAvaiableLocation();
        if ((currentLocation != null && location != null && currentLocation.distanceTo(location) > 100)
                || (userIds == null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Count-up timer, replaced on each successful fetch. currentStep runs from 0 to
     * SUM_TOTAL_STEP.
     */
    Timer timer;
    int currentStep;
    static final int SUM_TOTAL_STEP = 100;
    private void updateStepUi(){
        if(userIds!=null && userIds.size()!=0){
            currentStep++;
            if(currentStep>SUM_TOTAL_STEP){
                stopTimer();
                totalCountView.setText(String.valueOf(userIds.size()));
            }else{
                int count = userIds.size();
                // Integer division scales the shown total: 45 ids at step 50 gives 50*45/100 = 22.
                // Step 100 shows 45, and step 101 stops the timer.
                count = currentStep*count/SUM_TOTAL_STEP;
                totalCountView.setText(String.valueOf(count));
            }
        }else{
            totalCountView.setText("--");
        }
    }
    
    private void sendRequest() {
        showLoading(false);
        final long startTime = System.currentTimeMillis();
        final GetNearbyUsersRequest request = new GetNearbyUsersRequest(getActivity());
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                GetNearbyUsersResponse getNearbyUsersResponse = new GetNearbyUsersResponse(response);
                UsersResponseBean usersResponseBean = getNearbyUsersResponse.getUsersResponseBean();
                
                // A null bean is treated as a failed request and takes the error path below.
                if (usersResponseBean != null) {
                    userIds = usersResponseBean.getUserIds();
                    // Resetting the shown list makes the next loadMore start at index 0 of the new
                    // ids.
                    usersOnShow = new ArrayList<UserInfoBean>();
                    if(userIds!=null && userIds.size()>0){
                        location = LocationManager.getInstance().getLastAvaiableLocation();
                        currentStep = 0;
                        stopTimer();
                        timer = new Timer();
                        final Runnable stepRun = new Runnable() {
                            public void run() {
                                updateStepUi();                                
                            }
                        };
                        TimerTask task = new TimerTask() {
                            public void run() {                                
                                runOnUiThread(stepRun);                             
                             }
                          };
                          // A period of 10 ms over 100 steps animates the count over about one
                          // second; each tick runs on the timer thread, so the UI update is
                          // posted.
                          timer.scheduleAtFixedRate(task, 0, 10);                                                  
                        // No "more" row exists yet, so this first page is applied without the
                        // delayed post; its completion hides the loading view.
                        loadMore();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // With ids present, hideLoading and updateUi happen when the first
                            // page arrives, so only the empty result finishes here.
                            if (userIds == null || userIds.size() == 0) {
                                hideLoading();
                                updateUi();
                            }
                            View view = getView();
                            if (view == null) {
                                return;
                            }
                            view.findViewById(R.id.no_result).setVisibility(userIds != null && userIds.size()>0 ? View.GONE : View.VISIBLE);
                        }
                    });

                } else {

                    // Keeps the loading view up for at least 300 ms: an error after 120 ms waits
                    // 180 ms more, and one after 400 ms shows at once.
                    long elapseTime = System.currentTimeMillis() - startTime;
                    View view = getView();
                    if (view == null) {
                        return;
                    }

                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            ViewUtil.showNetworkError(getActivity(), response,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry reruns the whole id request, not just a page.
                                            sendRequest();
                                        }
                                    }, null);
                        }
                    }, elapseTime < 300 ? (300 - elapseTime) : 0);
                }
            }
        });

    }

    private void updateUi() {
        // Computed before posting. With 25 ids and 20 shown, hasMore is true and the adapter adds
        // a "more" row.
        hasMore = userIds != null && usersOnShow != null && userIds.size() - usersOnShow.size() > 0;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                adapter.update(usersOnShow, hasMore);                
                if (userIds != null && userIds.size() != 0) {
                    totalCountView.setText(String.valueOf(userIds.size()));
                } else {
                    totalCountView.setText("--");
                }
            }
        };
        runOnUiThread(run);
    }

    void loadMore(View moreProgressView) {
        // A visible spinner means this row already started a load, so further scroll callbacks do
        // not send duplicate requests.
        if (moreProgressView.getVisibility() != View.VISIBLE) {
            moreProgressView.setVisibility(View.VISIBLE);
            // If another view now holds the "more" row, the old one's spinner is hidden so only
            // one spinner shows.
            if (this.moreProgressView != moreProgressView) {
                if (this.moreProgressView != null) {
                    this.moreProgressView.setVisibility(View.GONE);
                }
                this.moreProgressView = moreProgressView;
            }
            loadMore();
        }
    }

    static final int SIZE_ONE_PAGE = 10;

    /**
     * The next page starts at the number of users shown. With 20 shown it requests ids 20 to 29,
     * or fewer at the end of the list.
     */
    private void loadMore() {
        int startIndex = 0;
        if (usersOnShow != null) {
            startIndex = usersOnShow.size();
        }

        final ArrayList<Long> requestUserIds = new ArrayList<Long>();

        // Needs userIds to be non-null. sendRequest calls this only with a non-empty list, and the
        // scroll path only when hasMore, which implies non-null.
        for (int i = startIndex; i < startIndex + SIZE_ONE_PAGE && i < userIds.size(); i++) {
            requestUserIds.add(userIds.get(i));
        }

        if (requestUserIds.size() > 0) {
            final long startTime = System.currentTimeMillis();
            UserManager.getInstance().fetchUsers(getActivity(), requestUserIds, false,
                    new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {

                        @Override
                        public void actionFinish(boolean success, final Map<Long, UserInfoBean> data, HttpResponse response) {

                            // Delays the result until 500 ms after the request started. A reply
                            // after 200 ms waits 300 ms, and one after 700 ms gives -200, clamped
                            // to 0.
                            long sleepTime = startTime + 500 - System.currentTimeMillis();
                            sleepTime = sleepTime > 500 ? 500 : sleepTime;
                            sleepTime = sleepTime < 0 ? 0 : sleepTime;
                            if (success) {
                                final Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        if (usersOnShow == null) {
                                            usersOnShow = new ArrayList<UserInfoBean>();
                                        }
                                        // Walks the ids in request order so the list keeps the
                                        // server's order. remove takes a Long here, so it removes
                                        // by value, not by index.
                                        for (int i = 0; i < requestUserIds.size(); i++) {
                                            UserInfoBean user = data.get(requestUserIds.get(i));
                                            if (user != null) {
                                                usersOnShow.add(user);
                                            } else {
                                                // Dropping ids with no profile keeps the start-index
                                                // arithmetic right. If id 3 of page 0 to 9 is
                                                // missing, 9 users are shown, and index 9 of userIds
                                                // is now the old index 10.
                                                userIds.remove(requestUserIds.get(i));
                                            }
                                        }
                                        updateUi();
                                    }
                                };
                                // The first page has no "more" row to post on, so it is applied at
                                // once.
                                if (moreProgressView == null) {
                                    run.run();
                                } else {
                                    moreProgressView.postDelayed(run, sleepTime);
                                }

                            } else {
                                // Hiding the spinner on failure lets a later scroll onto the row
                                // start a retry.
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        ViewUtil.showNetworkErrorMessage(getActivity());
                                        // the first page loads before any "more" row exists
                                        if (moreProgressView != null) {
                                            moreProgressView.setVisibility(View.GONE);
                                        }
                                    }
                                };
                                runOnUiThread(run);
                            }
                        }
                    });

        } else {
            // No ids are left to fetch, so the list is only refreshed and the "more" row
            // disappears.
            hideLoading();
            updateUi();
        }
    }
}
