/*
 * Drives zone search suggestions for an action-bar search box. Each keyword starts a network
 * search, the results are stored per keyword in resultCache, and the list is then refreshed from
 * that cache on the UI thread. Results outlive an instance through a static soft reference: each
 * new instance merges the map it points to into its own map, then points it at that map. Picking a
 * row returns the chosen index and the whole zone list as JSON to the calling activity. When the
 * list holds no zones, only row 0 reacts, and it starts FlowUtil.startAddZone with request code
 * 10020.
 */
package com.zenvetix.tonglou.module.zone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.zone.SearchZoneRequest;
import com.zenvetix.tonglou.network.zone.SearchZoneResponse;
import com.zenvetix.tonglou.ui.ActionBarSearchAutoCompleter;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneSearchAutoCompleter extends
		ActionBarSearchAutoCompleter<ZoneBean> {
	/**
	 * Created lazily by getAdapter, so code here reads it through getAdapter rather than the
	 * field.
	 */
	ZoneAdapter adapter;
	
	/**
	 * Shown instead of cached results only while the search text is empty and this list has at
	 * least one zone.
	 */
	List<ZoneBean> initialZones;

	public ZoneSearchAutoCompleter(Activity activity,
			ActionBarSearchView editText, ListView listView) {
		super(activity, editText, listView);

		// If the garbage collector has not cleared the soft reference, results kept by an earlier
		// instance are copied in before the static reference is moved to this instance's map.
		if (cache != null) {
			Map<String, List<ZoneBean>> cacheMap = cache.get();
			if (cacheMap != null)
				resultCache.putAll(cacheMap);
		}
		cache = new SoftReference<HashMap<String, List<ZoneBean>>>(resultCache);
	}

	@Override
	public ZoneAdapter getAdapter() {
		if (adapter == null) {
			adapter = new ZoneAdapter();
		}
		return adapter;
	}

	@Override
	public void updateUi() {
		reloadData(false);
	}

	/**
	 * Counts searches started but not yet answered; while it is above zero, reloadData marks the
	 * adapter as loading.
	 */
	int networkCount = 0;

	@Override
	public void search(final String keyword) {
		// A null keyword does nothing: no request is sent and the loading indicator is not shown.
		if (keyword != null) {
			synchronized (this) {
				networkCount++;
			}
			showLoading();
			SearchZoneRequest request = new SearchZoneRequest(activity,
					keyword, 20, 0);
			NetworkTask.execute(request, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					hideLoading();
					synchronized (this) {
						networkCount--;
					}
					SearchZoneResponse searchPoiResponse = new SearchZoneResponse(
							response);
					List<ZoneBean> zones = searchPoiResponse.getZones();
					// Results are stored under the exact keyword that was searched, so reloadData
					// finds them only when the box text matches it.
					if (zones != null)
						resultCache.put(keyword, zones);
					
					if (response.isStatusOK()) {
						// The listener runs on the background thread that performed the request,
						// so the adapter update is posted to the UI thread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								reloadData(!response.isStatusOK());
							}
						});
					} else {
						// The error dialog appears only if the failed keyword still matches the
						// trimmed box text, so replies to outdated keywords fail silently; its
						// retry button searches the current text again.
						if (keyword.equals(editText.getText().toString().trim()))
							ViewUtil.showNetworkError(activity, response,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											search(editText.getText()
													.toString().trim());
										}
									}, null);
					}
				}
			});
		}
	}

	@Override
	public void onItemSelect(int i) {
		if (getAdapter().isZonesEmpty()) {
			if (i == 0)
				FlowUtil.startAddZone(activity, 10020);
		} else {
			// The caller receives the selected position together with the full current list
			// serialized as JSON, so it can pick the zone out by index.
			Intent data = new Intent();
			data.putExtra("selectedIndex", i);
			data.putExtra("zones", JsonUtil.toJsonString(getAdapter()
					.getZones()));
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}

	private void reloadData(boolean isError) {
		String keyword = editText.getText().toString();
		if (keyword == null)
			keyword = "";

		List<ZoneBean> result = null;
		// Example: with empty text and three initial zones, those three are shown; with text
		// "park", the cached list for "park" is used if one exists.
		if (keyword.length() == 0 && initialZones != null && initialZones.size() > 0)
			result = initialZones;
		else
			result = resultCache.get(keyword);
		
		// Loading stays on for an error, for empty text, or while any search is pending.
		boolean isLoading = isError || keyword.length() == 0 || networkCount > 0;
		// A missing or empty result replaces the list only when the cache holds an entry for this
		// keyword (an empty server reply); with no cached entry the list is left as it is.
		if (result == null || result.size() == 0) {
			if (resultCache.get(keyword) != null)
				getAdapter().update(result, isLoading, true);
		} else {
			getAdapter().update(result, isLoading, true);
		}
	}
	
	/**
	 * Shared by all instances; it holds only a soft reference, so the map can be reclaimed under
	 * memory pressure.
	 */
	static SoftReference<HashMap<String, List<ZoneBean>>> cache;
}
