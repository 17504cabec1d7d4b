/*
 * Drives the address search box. Empty text lists recent placemarks, and a keyword of two or more
 * characters is sent to one of two place-search services. Results are cached per keyword and drawn
 * by updateUi on the UI thread. useGaodeSearch picks the service from the system config, setCity
 * scopes searches to a city and drops stale cache entries, and refresh redraws and re-runs the
 * search for the current text. Choosing a row returns the placemark as JSON under "placemark",
 * records it in the history and closes the activity.
 */
package com.zenvetix.tonglou.module.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.PropertiesBean;
import com.zenvetix.tonglou.bean.SystemConfigBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.map.OneboxSearchRequest;
import com.zenvetix.tonglou.network.map.OneboxSearchResponse;
import com.zenvetix.tonglou.ui.ActionBarSearchAutoCompleter;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.map.GaodePoiSearchHelper;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class AddressSearchAutoCompleter extends ActionBarSearchAutoCompleter<PlacemarkBean> {

    /**
     * 当前城市
     */
    String city;

    /**
     * Optional view shown when the list has no rows; when null, no empty-state view is managed.
     */
    View noResultView;

    AddressSearchAdapter addressSearchAdapter;

    public AddressSearchAutoCompleter(Activity activity, ActionBarSearchView searchView, ListView resultsListView, View noResultView) {
        super(activity, searchView, resultsListView);
        this.noResultView = noResultView;
    }

    @Override
    public void onItemSelect(int position) {
        Intent intent = new Intent();
        // With a null item the activity still finishes with RESULT_OK, only without the
        // "placemark" extra.
        PlacemarkBean placemark = (PlacemarkBean) addressSearchAdapter.getItem(position);
        if (placemark != null) {
            intent.putExtra("placemark", JsonUtil.toJsonString(placemark));
            // Records the choice so it comes first the next time the box is empty.
            HistoryPlacemarkManager.getInstance().add(placemark);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    };

    @Override
    public ListAdapter getAdapter() {
        if (addressSearchAdapter == null) {
            addressSearchAdapter = new AddressSearchAdapter();
        }
        return addressSearchAdapter;
    }

    /**
     * Only completely empty text counts as history mode; a single space does not.
     */
    private boolean isHistory() {
        final String keyword = editText.getText().toString();
        return "".equals(keyword);
    }

    @Override
    public void updateUi() {
        final String keyword = editText.getText().toString();
        List<PlacemarkBean> placemarkBeans = resultCache.get(keyword);
        boolean isHistory = isHistory();
        // History mode ignores the cache and lists the stored recent places; otherwise the cached
        // results for this exact text are shown.
        addressSearchAdapter.update(isHistory ? HistoryPlacemarkManager.getInstance().getPlaces() : placemarkBeans, isHistory);
        // show no result
        if (noResultView != null) {
            noResultView.setVisibility(addressSearchAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void search(final String keyword) {
        // A null or one-character keyword sends no request; the redraw is posted to the edit text
        // so it runs on the UI thread.
        if (keyword == null || keyword.length() <= 1) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            };
            editText.post(run);
            return;
        }

        if (useGaodeSearch()) {
            showLoading();
            GaodePoiSearchHelper.searchPoi(activity, city, keyword, new AbstractManager.INetworkDataListener<List<PlacemarkBean>>() {
                @Override
                public void actionFinish(boolean isBackgroundCache, List<PlacemarkBean> placemarkBeans,
                                         HttpResponse response) {
                    hideLoading();
                    // A null result leaves the cache and the list unchanged; the redraw is posted
                    // because the callback is not tied to the UI thread.
                    if (placemarkBeans != null) {
                        resultCache.put(keyword, placemarkBeans);
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                updateUi();
                            }
                        };
                        editText.post(run);
                    }

                }
            });
        } else {
            showLoading();
            OneboxSearchRequest searchRequest = new OneboxSearchRequest(activity, city, keyword);
            NetworkTask.execute(searchRequest, new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    hideLoading();
                    OneboxSearchResponse searchResponse = new OneboxSearchResponse(response);
                    List<PlacemarkBean> placemarks = searchResponse.getPlacemarkList();
                    if (placemarks != null) {
                        resultCache.put(keyword, placemarks);
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                updateUi();
                            }
                        };
                        editText.post(run);
                    }
                }
            });
        }
    }

    /**
     * Gaode search is used only when the config, its properties and a poi search type of "amap"
     * are all present; anything else, including no config yet, falls back to the Onebox request.
     */
    private boolean useGaodeSearch() {
        SystemConfigBean config = SystemConfigManager.getInstance().getSystemConfig();
        if (config != null) {
            PropertiesBean pb = config.getProperties();
            if (pb != null && "amap".equals(pb.getPoiSearchType())) {
                return true;
            }
        }
        return false;
    }

    public void setCity(String city) {
        // Cached results belong to one city, so switching to a different non-null city clears the
        // cache; a null city keeps the cache but is still stored.
        if (city != null && !city.equals(this.city)) {
            resultCache.clear();
        }
        this.city = city;
    }

    public void refresh() {
        // Redraws from the cache first, then re-runs the search with the trimmed text so results
        // for the current city arrive.
        updateUi();
        search(searchView.getEditText().getText().toString().trim());
    }

    public static interface ICityProvider {
        public String getCity();
    }
}
