/*
 * Drives a search-as-you-type list: each text change stores the keyword and time, refreshes the
 * UI, and starts a background thread if none runs. That thread keeps posting refreshes to the UI
 * thread until 600 ms pass without a change, then asks the subclass to search the latest keyword.
 * Subclasses supply the adapter, search, updateUi, item selection and loading display. Scrolling
 * the list hides the soft keyboard once, until the edit box is touched again.
 */
package com.zenvetix.tonglou.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.tonglou.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

/**
 * prediction list view in text edit box
 * 
 * @param <T>
 */
public abstract class AutoCompleter<T> {

	protected Activity activity;

	protected EditText editText;

	private ListView resultsListView;

	/**
	 * Keyword to results; read here only to decide whether to refresh while the user deletes.
	 */
	protected HashMap<String, List<T>> resultCache;

	/**
	 * Cleared after hiding the keyboard so further scroll state changes do not hide it again; a
	 * touch on the edit box sets it back.
	 */
	boolean isKeyboardShown = true;

	Runnable updateUiRunnable;

	public abstract ListAdapter getAdapter();

	public AutoCompleter(Activity activity, EditText searchBox,
			ListView resultsListView) {
		this.activity = activity;
		this.editText = searchBox;
		this.resultsListView = resultsListView;
		// getAdapter runs inside this constructor, before a subclass's own constructor body, so it
		// must not rely on fields set there.
		this.resultsListView.setAdapter(getAdapter());
		resultCache = new HashMap<String, List<T>>();
		isKeyboardShown = true;
		this.resultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isKeyboardShown) {
					isKeyboardShown = false;
					ViewUtil.hideSoftKeyboard(AutoCompleter.this.activity);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		this.resultsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onItemSelect(position);
					}
				});
		this.editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isKeyboardShown = true;
				return false;
			}
		});
		this.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				handleKeywordChange(s == null ? "" : s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		updateUiRunnable = new Runnable() {
			@Override
			public void run() {
				// Text is treated as deleted when the previous keyword starts with the current
				// one, e.g. "abc" then "ab"; then the UI refreshes only if the cache has "ab". An
				// empty keyword always refreshes.
				boolean isDelete = false;
				if (lastShowKeyword == null) {
					isDelete = false;
				} else {
					if (lastShowKeyword.startsWith(keyword)) {
						// user is deleting
						isDelete = true;
					}
				}
				// 内容减短，等缓存中有数据
				if (isDelete && keyword.length() > 0) {
					if (resultCache.containsKey(keyword)) {
						updateUi();
					}
				} else {
					updateUi();
				}
			}
		};
		// First refresh after construction, when keyword is still null, so updateUi must accept
		// that.
		editText.post(updateUiRunnable);
	}

	private long lastKeywordChangeTime;

	private String lastSearchKeyword;

	private String lastShowKeyword;

	private String keyword;

	private boolean isKeywordCheckThreadRunning;

	/**
	 * Runs on the UI thread from the text watcher; also moves the old keyword into lastShowKeyword
	 * for the deletion check.
	 */
	private void handleKeywordChange(String s) {
		lastKeywordChangeTime = System.currentTimeMillis();
		lastShowKeyword = keyword;
		keyword = s;
		// Only one checker thread at a time; further changes extend its wait by renewing
		// lastKeywordChangeTime.
		if (!isKeywordCheckThreadRunning) {
			isKeywordCheckThreadRunning = true;
			KeywordCheckThread keywordCheckThread = new KeywordCheckThread();
			keywordCheckThread.start();
		}
		updateUiRunnable.run();
	}

	private class KeywordCheckThread extends Thread {
		@Override
		public void run() {
			// Polls every 200 ms; if typing stops at time t, the loop ends between t+600 and t+800
			// ms.
			while (System.currentTimeMillis() - lastKeywordChangeTime < 600) {
				updateUiCheck();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isKeywordCheckThreadRunning = false;
			updateUiCheck();
			// Skips the search when the keyword matches lastSearchKeyword ignoring case; otherwise
			// search runs on this background thread, not the UI thread.
			if (lastSearchKeyword != null
					&& lastSearchKeyword.equalsIgnoreCase(keyword)) {
			} else {
				search(keyword);
			}
		}

		/**
		 * Posted so updateUi always runs on the UI thread.
		 */
		private void updateUiCheck() {
			editText.post(updateUiRunnable);
		}
	}

	public abstract void onItemSelect(int position);

	public abstract void search(String keyword);

	public abstract void updateUi();

	protected abstract void showLoading();

	protected abstract void hideLoading();
}
