/*
 * Binds the autocompleter to an ActionBarSearchView, typing into its edit text and using its
 * progress bar as the loading indicator.
 */
package com.zenvetix.tonglou.ui;

import android.app.Activity;
import android.widget.ListView;

public abstract class ActionBarSearchAutoCompleter<T> extends
		AutoCompleter<T> {

	protected ActionBarSearchView searchView;

	public ActionBarSearchAutoCompleter(Activity activity,
			ActionBarSearchView searchView, ListView resultsListView) {
		super(activity, searchView.getEditText(),
				resultsListView);
		this.searchView = searchView;
	}

	/**
	 * Posted to the view's message queue so the change runs on the UI thread, whichever thread
	 * calls this.
	 */
	@Override
	protected void showLoading() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				searchView.showLoading();
			}
		};
		searchView.post(run);
	}

	@Override
	protected void hideLoading() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				searchView.hideLoading();
			}
		};
		searchView.post(run);
	}

}
