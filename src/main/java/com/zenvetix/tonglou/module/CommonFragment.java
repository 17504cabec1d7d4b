/*
 * Fragment base that passes titles, thread dispatch, loading indicators and finishing on to its
 * host activity, which the casts require to be a CommonActivity. Loading uses the fragment's own
 * view from getLoadingView when one is supplied, and otherwise the host's loading dialog. Most
 * wrappers check getActivity for null first, because a detached fragment has no host.
 */
package com.zenvetix.tonglou.module;

import android.app.Activity;
import android.app.Fragment;
import android.view.MenuItem;
import android.view.View;

public class CommonFragment extends Fragment{
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            ((CommonActivity)getActivity()).onBackClicked(item.getActionView());
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public void setTitle(int resID) {
        getActivity().setTitle(resID);
    }

    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    public void runOnUiThread(Runnable task) {
        Activity activity = getActivity();
        // When the fragment is detached, the task is dropped without running.
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    public void runOnAsyncThread(Runnable task) {
        Activity activity = getActivity();
        if (activity != null) {
            ((CommonActivity)activity).runOnAsyncThread(task);
        }
    }

    protected View getLoadingView() {
        return null; // subclasses may override to supply their own loading view.
    }

    public void showLoading() {
        showLoading(true /* is block ui */);
    }

    public void showLoading(final boolean isBlockUi) {
        try {
            final View loadingView = getLoadingView();

            // A fragment-supplied view takes priority; a null view falls back to the activity's
            // dialog.
            if (loadingView != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking: an empty click listener makes the view clickable, so it
                        // consumes taps meant for the views underneath. Non-blocking: an
                        // unclickable view lets touches fall through.
                        if (isBlockUi) {
                            loadingView.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                }
                                
                            });
                        } else {
                            loadingView.setClickable(false);
                        }
                        
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // If the host is missing, the exception is caught and printed rather than thrown.
                CommonActivity activity = ((CommonActivity) getActivity());
                activity.showLoading(isBlockUi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            final View loadingView = getLoadingView();

            if (loadingView != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE, not GONE, so the view keeps its layout space.
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                CommonActivity activity = ((CommonActivity) getActivity());
                activity.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showActionbarLoading() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                ((CommonActivity) activity).showActionbarLoading();
            }
        } catch (Exception e) {

        }
    }

    public void hideActionbarLoading() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                ((CommonActivity) activity).hideActionbarLoading();
            }
        } catch (Exception e) {

        }
    }
    public void finishCurrentActivity(){
        try {
            Activity activity = getActivity();
            // Skips finish when the activity is already finishing.
            if (activity !=null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {

        }
        
    }
}
