/*
 * Shows every city grouped into sections with pinned headers, and returns the tapped city as the
 * "city" extra with RESULT_OK. The action bar's search icon opens the city search screen under
 * REQUEST_CODE_SEARCH_CITY. A successful result from that screen is forwarded unchanged as this
 * activity's result, so callers read the same extra either way. ViewAdapter turns CityManager's
 * group map into SectionData entries, whose list order gives the section indices.
 */
package com.zenvetix.tonglou.module.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.CityManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.listview.PinnedHeaderListView;
import com.zenvetix.tonglou.ui.listview.SectionedBaseAdapter;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends CommonActivity {

    private ViewAdapter viewAdapter;

    /**
     * Identifies the search screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH_CITY = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        viewAdapter = new ViewAdapter();
        // setData iterates the map directly, so getCityGroups must return a non-null map here.
        viewAdapter.setData(CityManager.getInstance().getCityGroups());

        PinnedHeaderListView pinnedHeaderListView = (PinnedHeaderListView) this.findViewById(R.id.listview);
        pinnedHeaderListView.setPinAdapter(viewAdapter);
        pinnedHeaderListView.setOnPinnedListiewItemClickedListener(new PinnedHeaderListView.OnItemClickListener() {

            // Header taps do nothing.
            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // section picks the SectionData entry and position picks the city within it; the
                // id is not used.
                String city = (String) viewAdapter.getItem(section, position);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(RESULT_OK, intent);
                SelectCityActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ViewUtil.addActionbarImageMenu(menu, R.drawable.navbar_search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startSearchCity(getActivity(), REQUEST_CODE_SEARCH_CITY);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SEARCH_CITY) {
            // A cancelled search leaves this screen open so the user can still pick from the list.
            if (resultCode == RESULT_OK) {
                // The search screen's intent is passed through as is; it already carries the
                // "city" extra.
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 
     * ViewAdapter
     */
    class ViewAdapter extends SectionedBaseAdapter {

        /**
         * One entry per group, in the map's order; null until setData.
         */
        List<SectionData> cities;

        @SuppressWarnings("unchecked")
        public void setData(LinkedHashMap<String, List<String>> cities) {
            List<SectionData> data = new ArrayList<SectionData>();
            // Iterating the LinkedHashMap keeps the groups' insertion order, so sections appear in
            // CityManager's order.
            for (Map.Entry<String, List<String>> entry : cities.entrySet()) {
                data.add(new SectionData(entry.getKey(), entry.getValue()));
            }
            this.cities = data;
        }

        @Override
        public Object getItem(int section, int position) {
            return cities.get(section).items.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Constant because click handling looks cities up by section and position.
            return 0;
        }

        @Override
        public int getSectionCount() {
            return cities == null ? 0 : cities.size();
        }

        @Override
        public int getCountForSection(int section) {
            List<String> items = cities.get(section).items;
            // A group with a null city list counts as an empty section.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_city, parent, false);
            // Headers and items share one layout: item rows hide the title part and show the
            // content part, while headers do the reverse.
            View titleView = convertView.findViewById(R.id.title);
            titleView.setVisibility(View.GONE);
            View contentView = convertView.findViewById(R.id.content);
            contentView.setVisibility(View.VISIBLE);
            TextView contentTextView = (TextView) contentView.findViewById(R.id.content_text);
            contentTextView.setText((String) getItem(section, position));
            // The divider separates rows inside a section and is hidden under the last one.
            // Example: a section of 3 cities shows dividers under positions 0 and 1 and none under
            // 2.
            contentView.findViewById(R.id.bottom_divider).setVisibility((position == getCountForSection(section) - 1) ? View.GONE : View.VISIBLE);
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_city, parent, false);
            // Hides the content part so only the group name shows.
            View contentView = convertView.findViewById(R.id.content);
            contentView.setVisibility(View.GONE);
            View titleView = convertView.findViewById(R.id.title);
            TextView titleTextView = (TextView) titleView.findViewById(R.id.title_text);
            titleTextView.setText(cities.get(section).title);
            return convertView;
        }

    }

    /**
     * Holds one group's title and cities, making one section of the list.
     */
    class SectionData {
        String title;
        List<String> items;

        SectionData(String title, List<String> items) {
            this.title = title;
            this.items = items;
        }
    }

}
