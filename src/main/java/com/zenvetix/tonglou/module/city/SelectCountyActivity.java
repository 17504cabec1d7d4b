/*
 * Lets the user pick a place from three side-by-side lists of divisions and returns it as a JSON
 * placemark. The left list is filled once with all provinces from CityManager. Clicking a row
 * stores it as that adapter's selectedItem and reloads every list to its right with the clicked
 * item's subdivisions, preselecting the first entry of each. The three adapters' items and
 * selectedItem fields are state shared by the click listeners, updateMenu and the confirm action.
 * The action-bar confirm item is enabled only when updateMenu finds a selection in every non-empty
 * list; it builds the result and finishes the activity.
 */
package com.zenvetix.tonglou.module.city;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.Division;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.CityManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

public class SelectCountyActivity extends CommonActivity {

    /**
     * Shared adapter for all three columns: items is the list on show and selectedItem the
     * highlighted entry. The activity sets both fields directly and must call notifyDataSetChanged
     * afterwards. Subclasses differ only in the row background drawable.
     */
    abstract class ViewAdapter extends BaseAdapter {
        List<Division> items;
        Division selectedItem;

        @Override
        public int getCount() {
            // A null items list, which is set when a parent division has no subdivisions, shows as
            // an empty column instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Division getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever items is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_county,
                        parent, false);
                // The background is set only when a row is inflated, because a ListView recycles
                // rows within its own list, so a reused row already has this column's drawable.
                convertView.findViewById(R.id.background).setBackgroundResource(getBgResId());
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            Division item = getItem(position);
            String name = item.getName();
            if (name != null) {
                // Names are trimmed only for display; the confirm action uses the untrimmed name.
                name = name.trim();
            }
            text.setText(name);
            // The highlight is matched with equals, not by position, so it follows how Division
            // defines equality.
            boolean isSelect = item.equals(selectedItem);
            convertView.findViewById(R.id.background).setSelected(isSelect);
            // The selected row gets the selected background, a hidden right border and white text,
            // and every other row has these reset. The reset is needed because a recycled view
            // keeps the look of its previous row.
            convertView.findViewById(R.id.right_border).setVisibility(isSelect ? View.INVISIBLE : View.VISIBLE);
            text.setTextColor(isSelect ? Color.WHITE : getResources().getColor(R.color.font_1));
            return convertView;
        }

        protected abstract int getBgResId();

    }

    class CityAapter extends ViewAdapter {
        @Override
        protected int getBgResId() {
            return R.drawable.select_county_middle_item_bg;
        }

    }

    class CountyAapter extends ViewAdapter {
        @Override
        protected int getBgResId() {
            return R.drawable.select_county_right_item_bg;
        }
    }

    class ProvinceAapter extends ViewAdapter {

        @Override
        protected int getBgResId() {
            return R.drawable.select_county_left_item_bg;
        }

    }

    /**
     * One adapter per column, as assigned in onCreate: left for provinces, middle for cities,
     * right for counties.
     */
    ViewAdapter leftAdapter;

    ViewAdapter middleAdapter;
    ViewAdapter rightAdapter;

    /**
     * Set in onCreateOptionsMenu and null until then, so updateMenu does nothing before the menu
     * exists.
     */
    View menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_county);
        leftAdapter = new ProvinceAapter();
        middleAdapter = new CityAapter();
        rightAdapter = new CountyAapter();
        
        final ListView listView1 = (ListView) findViewById(R.id.listview1);
        final ListView listView2 = (ListView) findViewById(R.id.listview2);
        final ListView listView3 = (ListView) findViewById(R.id.listview3);

        listView1.setAdapter(leftAdapter);
        listView2.setAdapter(middleAdapter);
        listView3.setAdapter(rightAdapter);
        
        // Only the left list is filled here; the middle and right lists stay empty until a
        // province is clicked.
        List<Division> province = CityManager.getInstance().getAllProvinceList();
        leftAdapter.items = province;
        leftAdapter.notifyDataSetChanged();
        
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A province click resets the whole chain. A province whose first city has
                // counties ends with that city and its first county preselected, while a province
                // with no subdivisions leaves both right lists empty with nothing selected.
                Division selectedProvince = (Division)parent.getItemAtPosition(position);
                leftAdapter.selectedItem = selectedProvince;
                leftAdapter.notifyDataSetChanged();
                
                List<Division> cityes = selectedProvince.getSubdivisions();
                middleAdapter.items = cityes;
                Division selectedCity = null;
                if (cityes != null && cityes.size() > 0) {
                    selectedCity = cityes.get(0);
                }
                middleAdapter.selectedItem = selectedCity;
                middleAdapter.notifyDataSetChanged();

                // The county list follows the preselected first city, so it is null when the
                // province has no cities.
                List<Division> countys = selectedCity != null ? selectedCity.getSubdivisions() : null;
                rightAdapter.items = countys;
                Division county = null;
                if (countys != null && countys.size() > 0) {
                    county = countys.get(0);
                }
                rightAdapter.selectedItem = county;
                rightAdapter.notifyDataSetChanged();
                // Both dependent lists scroll back to the top so the preselected first entries are
                // visible.
                listView2.smoothScrollToPosition(0);
                listView3.smoothScrollToPosition(0);
                updateMenu();
            }
        });
        
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A city click keeps the province selection and reloads only the county column,
                // again preselecting its first entry.
                Division selectedCity = (Division)parent.getItemAtPosition(position);
                middleAdapter.selectedItem = selectedCity;
                middleAdapter.notifyDataSetChanged();
                
                List<Division> countys = selectedCity.getSubdivisions();
                rightAdapter.items = countys;
                Division county = null;
                if (countys != null && countys.size() > 0) {
                    county = countys.get(0);
                }
                rightAdapter.selectedItem = county;
                rightAdapter.notifyDataSetChanged();
                listView3.smoothScrollToPosition(0);
                updateMenu();
            }
        });
        
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A county click changes only the right column's selection.
                Division selectedCounty = (Division)parent.getItemAtPosition(position);
                rightAdapter.selectedItem = selectedCounty;
                rightAdapter.notifyDataSetChanged();
                updateMenu();
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The three selectedItem fields are read when the button is clicked, not when the menu is
    	// built.
    	menuItem = ViewUtil.addActionbarTextMenu(menu, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Division provinceDivision = leftAdapter.selectedItem;
				Division cityDivision = middleAdapter.selectedItem;
				Division countyDivision = rightAdapter.selectedItem;
				// The display name joins the selected names with no separator, so province A, city
				// B and county C give ABC.
				StringBuilder name = new StringBuilder();
				if (provinceDivision != null) {
					name.append(provinceDivision.getName());
				}
				if (cityDivision != null) {
					name.append(cityDivision.getName());
				}
				if (countyDivision != null) {
					name.append(countyDivision.getName());
				}
				PlacemarkBean bean = new PlacemarkBean();
				// The branch for type 100 and the final else fill the bean the same way; only type
				// 102 maps the columns differently.
				if(provinceDivision.getType()==100){
					bean.setProvince(provinceDivision.getName());
					bean.setCity(cityDivision!=null?cityDivision.getName():null);
					bean.setCounty(countyDivision!=null?countyDivision.getName():null);
					// The adcode comes from the deepest selected level: county if set, else city,
					// else province.
					bean.setAdcode(countyDivision!=null?countyDivision.getCode():(cityDivision!=null?cityDivision.getCode():provinceDivision.getCode()));
				}else if(provinceDivision.getType()==102){
					// the province itself acts as the city, the middle list holds the counties
					bean.setProvince(provinceDivision.getName());
					bean.setCity(provinceDivision.getName());
					bean.setCounty(cityDivision!=null?cityDivision.getName():null);
					// In this branch the middle selection supplies both the county name and the
					// adcode. The right column's selection is left out of these fields but still
					// goes into the name and the coordinates.
					bean.setAdcode(cityDivision!=null?cityDivision.getCode():provinceDivision.getCode());
				}else{
					bean.setProvince(provinceDivision.getName());
					bean.setCity(cityDivision!=null?cityDivision.getName():null);
					bean.setCounty(countyDivision!=null?countyDivision.getName():null);
					bean.setAdcode(countyDivision!=null?countyDivision.getCode():(cityDivision!=null?cityDivision.getCode():provinceDivision.getCode()));
				}
				bean.setAddress(name.toString());
				// The placemark name repeats the concatenated address.
				bean.setName(bean.getAddress());
				double lat=0;
				double lon=0;
				// Coordinates also come from the deepest selected level, falling back to city and
				// then province.
				if(countyDivision!=null){
					lat=countyDivision.getLatitude();
					lon=countyDivision.getLongitude();
				}else if(cityDivision!=null){
					lat=cityDivision.getLatitude();
					lon=cityDivision.getLongitude();
				}else{
					lat=provinceDivision.getLatitude();
					lon=provinceDivision.getLongitude();
				}
				bean.setLat(lat);
				bean.setLon(lon);
				
				Intent intent = new Intent();
				// The placemark goes back as a JSON string under the placemark extra, with
				// RESULT_OK.
				intent.putExtra("placemark",JsonUtil.toJsonString(bean));
			    setResult(RESULT_OK, intent);
			    finish();
			}
		});
    	// No province is selected yet at first, so leftSelected is false and the item starts
    	// disabled.
    	updateMenu();
        return super.onCreateOptionsMenu(menu);
    }

    private void updateMenu() {
    	if (menuItem != null) {
    		boolean enable = true;
    		// The left column always needs a selection, while the middle and right columns count
    		// as satisfied when empty. So a province whose first city has no counties enables the
    		// item with only a province and a city selected.
    		boolean leftSelected = leftAdapter.getCount() > 0 && leftAdapter.selectedItem != null;
    		boolean middleSelected = middleAdapter.getCount() == 0 || (middleAdapter.getCount() > 0 && middleAdapter.selectedItem != null);
            boolean rightSelected = rightAdapter.getCount() == 0 || (rightAdapter.getCount() > 0 && rightAdapter.selectedItem != null);
    		enable = leftSelected && middleSelected && rightSelected;
			menuItem.setEnabled(enable);
		}
	}
    
}
