/*
 * Lets the user search the city list by typing and returns the chosen name as the "city" extra
 * with RESULT_OK. generateAutoCompleter supplies the completer for the inherited search view. The
 * completer matches locally over the groups loaded from CityManager in onCreate. It converts both
 * the typed text and each city name to upper-case pinyin before a substring test. Each keyword's
 * matches are cached, and ViewAdapter draws them as a flat list without section titles.
 */
package com.zenvetix.tonglou.module.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.CityManager;
import com.zenvetix.tonglou.module.CommonSearchActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.AutoCompleter;
import com.zenvetix.tonglou.util.PinyinUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchCityActivity extends CommonSearchActivity {

    /**
     * Maps group name to cities in insertion order. It is read by every search and is set once in
     * onCreate.
     */
    private LinkedHashMap<String, List<String>> allCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allCities = CityManager.getInstance().getCityGroups();
        // With no groups there is nothing to search, so the screen closes at once.
        if (allCities == null || allCities.size() == 0)
            finish();
    }

    @Override
    protected String getSearchHint() {
        return "输入城市名称";
    }

    @Override
    protected AutoCompleter<?> generateAutoCompleter(ActionBarSearchView searchView, ListView resultsListView) {
        CityAutoCompleter cityAutoCompleter = new CityAutoCompleter(this, searchView, resultsListView);
        return cityAutoCompleter;
    }

    /**
     * 
     * CityAutoCompleter
     */
    class CityAutoCompleter extends AutoCompleter<String> {

        private ViewAdapter viewAdapter;
        /**
         * Kept for its loading indicator and for posting UI work; the base class is given only its
         * EditText.
         */
        private ActionBarSearchView searchView;

        public CityAutoCompleter(Activity activity, ActionBarSearchView searchView, ListView resultsListView) {
            super(activity, searchView.getEditText(), resultsListView);
            this.searchView = searchView;
        }

        @Override
        public void onItemSelect(int position) {
            Intent intent = new Intent();
            intent.putExtra("city", (String) viewAdapter.getItem(position));
            SearchCityActivity.this.setResult(Activity.RESULT_OK, intent);
            SearchCityActivity.this.finish();
        }

        @Override
        public ListAdapter getAdapter() {
            if (viewAdapter == null) {
                viewAdapter = new ViewAdapter();
            }
            return viewAdapter;
        }

        @Override
        public void updateUi() {
            String keyword = editText.getText().toString();
            if (keyword == null)
                keyword = "";
            List<String> cities = resultCache.get(keyword);
            viewAdapter.setCities(cities);
            viewAdapter.notifyDataSetChanged();
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void search(String keyword) {
            // Loading is shown before the scan; the posted runnable below hides it when the
            // results are displayed.
            showLoading();
            // search in all cities
            List<String> result = new ArrayList<String>();
            // Whitespace-only input skips the scan and caches an empty list, which clears the
            // shown rows.
            if (keyword.trim().length() != 0) {
                // Upper-casing both sides makes the match case-insensitive, and contains finds the
                // keyword anywhere in a name's pinyin.
                String keyworkPinyin = PinyinUtil.getPinyin(keyword).toUpperCase();
                for (Map.Entry<String, List<String>> cities : allCities.entrySet()) {
                    for (String city : cities.getValue()) {
                        // A city listed under more than one group is added once, at its first
                        // occurrence in group order. This check is linear in the results found so
                        // far.
                        if (result.contains(city))
                            continue;
                        String pinyin = PinyinUtil.getPinyin(city).toUpperCase();
                        if (pinyin.contains(keyworkPinyin)) {
                            result.add(city);
                        }
                    }
                }
            }
            // Stored even if the text has changed since, so returning to this keyword reuses the
            // list.
            resultCache.put(keyword, result);
            // The list is refreshed only when the field still holds this keyword; a newer search
            // handles later text.
            if (keyword.equals(editText.getText().toString())) {
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateUi();
                    }
                });
            }
        }

        @Override
        protected void showLoading() {
            // Posting to the search view runs the indicator change on the UI thread, in the order
            // the calls were made, whatever thread the caller is on.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.showLoading();
                }
            });
        }

        @Override
        protected void hideLoading() {
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.hideLoading();
                }
            });
        }

    }

    /**
     * 
     * ViewAdapter
     */
    class ViewAdapter extends BaseAdapter {

        List<String> cities;

        public void setCities(List<String> cities) {
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities == null ? 0 : cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids carry no meaning here; selection reads getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_city, parent, false);
            // The row layout is shared with the sectioned list, so the title part and divider are
            // hidden and only the city text shows.
            View titleView = convertView.findViewById(R.id.title);
            titleView.setVisibility(View.GONE);
            View contentView = convertView.findViewById(R.id.content);
            contentView.setVisibility(View.VISIBLE);
            TextView contentTextView = (TextView) contentView.findViewById(R.id.content_text);
            contentTextView.setText((String) getItem(position));
            contentView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
            return convertView;
        }

    }

}
