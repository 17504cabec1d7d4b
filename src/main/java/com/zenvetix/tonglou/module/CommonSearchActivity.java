package com.zenvetix.tonglou.module;

import android.os.Bundle;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.AutoCompleter;

/**
 * Search screen: a search box in the action bar and a result list below it, driven by the
 * subclass's completer.
 */
public abstract class CommonSearchActivity extends CommonActivity {

    protected ActionBarSearchView searchView;

    protected AutoCompleter<?> autoCompleter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Subclasses with their own layout override this; it must set searchView and autoCompleter.
     */
    protected void init() {
        setContentView(R.layout.activity_common_listview);
        searchView = new ActionBarSearchView(this, ActionBarSearchView.ActionBarSearchViewStyle.White);
        searchView.setHint(getSearchHint());
        getActionBar().setCustomView(searchView);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        autoCompleter = generateAutoCompleter(searchView, (ListView) findViewById(R.id.listview));
    }

    protected abstract String getSearchHint();

    protected abstract AutoCompleter<?> generateAutoCompleter(ActionBarSearchView searchView, ListView resultsListView);
}
