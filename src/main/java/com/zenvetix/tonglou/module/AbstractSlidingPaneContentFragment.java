package com.zenvetix.tonglou.module;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.zenvetix.tonglou.R;

/**
 * Inherit this Fragment if your top activity provide SlidingPane(For navigation).
 * The pane is looked up by R.id.slide_pane in the hosting activity.
 */
public abstract class AbstractSlidingPaneContentFragment extends CommonPickPhotoFragment {
	/**
	 * Returning null makes CommonFragment's showLoading and hideLoading fall back to the host
	 * activity's loading dialog.
	 */
	@Override
	protected View getLoadingView() {
		return null;
	}

	/**
	 * Left empty so subclasses that never pick photos do not have to implement it.
	 */
	@Override
	protected void onPickPhotoFinish(int flag, int resultCode, String localImageName) {
	}
	
	protected void openSlidingPane() {
	    View v = getActivity().findViewById(R.id.slide_pane);
	    
	    // Does nothing when the view is missing or is not a SlidingPaneLayout.
	    if (v instanceof SlidingPaneLayout) {
	        ((SlidingPaneLayout)v).openPane();
	    }
	}
	
	protected DrawerLayout getSlidingPaneLayout() {
	    View v = getActivity().findViewById(R.id.slide_pane);
	    return v instanceof DrawerLayout ? (DrawerLayout) v : null;
	}

	public abstract String getTitle();
}
