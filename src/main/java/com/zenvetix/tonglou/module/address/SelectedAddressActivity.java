/*
 * Hosts the address search. It builds its own layout and action bar search view, attaches an
 * AddressSearchAutoCompleter whose hint and empty-state view are configured by intent extras, and
 * starts it on a city guessed from the stored zones. The user can switch city through the city
 * picker or pick a place on a map. A result from the map picker is forwarded to this activity's
 * caller as a "placemark" extra.
 */
package com.zenvetix.tonglou.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonSearchActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.AutoCompleter;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;

public class SelectedAddressActivity extends CommonSearchActivity {
    public static final String KEY_B_SHOW_NO_RESULT = "KEY_B_SHOW_NO_RESULT";

    public static final String KEY_S_NO_RESULT_STRING = "KEY_S_NO_RESULT_STRING";

    public static final String KEY_I_NO_RESULT_IMG_ID = "KEY_I_NO_RESULT_IMG_ID";

    public static final String KEY_S_HINT = "KEY_S_HINT";

    private static final int REQUEST_CODE_SELECT_CITY = 10015;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getSearchHint() {
        try {
            // A missing or blank hint extra falls back to the default text.
            String searchHint = getIntent().getStringExtra(KEY_S_HINT);
            if (searchHint != null && searchHint.trim().length() > 0) {
                return  searchHint;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "输入地址";
    }

    @Override
    protected AutoCompleter<PlacemarkBean> generateAutoCompleter(ActionBarSearchView searchView, ListView resultsListView) {
        boolean hasNoResultTip = false;
        boolean showNoResult = getIntent().getBooleanExtra(KEY_B_SHOW_NO_RESULT, false);
        // The empty-state view is handed to the completer only when the caller asks for it;
        // otherwise the completer never shows or hides it.
        if (showNoResult) {
            hasNoResultTip = true;
            View noResultView = findViewById(R.id.no_result);
            if (noResultView != null) {
                TextView tv = (TextView) noResultView.findViewById(R.id.no_result_textview);
                if (tv != null) {
                    tv.setText(
                            getIntent().getStringExtra(KEY_S_NO_RESULT_STRING));
                    int drawableId = getIntent().getIntExtra(KEY_I_NO_RESULT_IMG_ID, 0);
                    // An image id of 0, the default, means no drawable is placed above the text.
                    if (drawableId != 0) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
                    }
                }
            }
        }
        return new AddressSearchAutoCompleter(this, searchView, resultsListView, hasNoResultTip ? findViewById(R.id.no_result) : null);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_search_address);
        ListView list = (ListView) findViewById(R.id.listview);
        searchView = new ActionBarSearchView(this,
                ActionBarSearchView.ActionBarSearchViewStyle.White);
        searchView.setHint(getSearchHint());
        getActionBar().setCustomView(searchView);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with the list as parent but not attached, then added as a footer so it follows
        // the results.
        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_pick_address, list, false);
        list.addFooterView(header);
        // The completer must exist before updateCurrentCity, whose runnable casts it and uses it.
        autoCompleter = generateAutoCompleter(searchView, list);

        // city
        ZoneBean zone = ContextManager.getInstance().getZone();
        // The city comes from the current zone, then the home zone, then the office zone; with
        // none of them the city is an empty string.
        if (zone == null) {
            zone = ContextManager.getInstance().getHomeZone();
        }
        if (zone == null) {
            zone = ContextManager.getInstance().getOfficeZone();
        }
        updateCurrentCity(zone == null ? "" : zone.getCity());
    }

    private void updateCurrentCity(final String city) {
        // Updates the label, the completer's city and the search together, so the shown city and
        // the results stay in step.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((TextView) findViewById(R.id.city)).setText(city);
                ((AddressSearchAutoCompleter) autoCompleter).setCity(city);
                ((AddressSearchAutoCompleter) autoCompleter).refresh();
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // City picker results are handled here and return before super; a blank or missing
            // city keeps the current one.
            case REQUEST_CODE_SELECT_CITY:
                if (resultCode == RESULT_OK) {
                    String city = data.getStringExtra("city");
                    if (city != null && city.trim().length() > 0) {
                        updateCurrentCity(city);
                    }
                }
                return;
        }
        if (resultCode == RESULT_OK) {
            // Only results for the request code the caller passed in, which onMapButtonClicked
            // also uses, are forwarded, and they close this screen.
            if (requestCode == getIntent().getExtras().getInt("requestCode")) {
                Intent intent = new Intent();
                intent.putExtra("placemark", data.getStringExtra("placemark"));
                setResult(RESULT_OK, intent);
                SelectedAddressActivity.this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    };

    public void onChangeCityButtonClicked(View view) {
        FlowUtil.startSelectCity(this, REQUEST_CODE_SELECT_CITY);
    }

    public void onMapButtonClicked(View view) {
        // The previously chosen address arrives as JSON in "KEY_O_ADDRESS" and seeds the map
        // picker.
        PlacemarkBean lastSelectedAdrs = JsonUtil.fromJsonString(
                getIntent().getStringExtra("KEY_O_ADDRESS"), PlacemarkBean.class);
        FlowUtil.startPickAddressFromMap(
                this,
                getIntent().getExtras().getInt("requestCode"),
                lastSelectedAdrs, getIntent().getStringExtra("KEY_S_TITLE"),
                getIntent().getStringExtra("KEY_S_RECOMMEND_TIP"));
    }

}
