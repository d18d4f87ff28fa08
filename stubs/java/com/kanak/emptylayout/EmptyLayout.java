// Stand-in for the EmptyLayout library (not served by any registry): shows loading, empty and error states in the place of a list or grid while its adapter is empty.
package com.kanak.emptylayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmptyLayout {
    private static final int LOADING = 0;
    private static final int EMPTY = 1;
    private static final int ERROR = 2;

    private final ProgressBar mProgress;
    private final TextView mMessage;
    private int mState;
    private String mLoadingMessage = "Loading...";
    private String mEmptyMessage = "No items";
    private String mErrorMessage = "Could not load, please try again later";

    /**
     * Adds the state view beside the list, in the same place, and makes it the list's empty view,
     * so the list shows it whenever its adapter is missing or empty.
     */
    public EmptyLayout(Context context, AbsListView list) {
        LinearLayout stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        stateView.addView(mProgress);
        stateView.addView(mMessage);

        ViewGroup parent = (ViewGroup) list.getParent();
        parent.addView(stateView, parent.indexOfChild(list) + 1, list.getLayoutParams());
        list.setEmptyView(stateView);
        show(LOADING);
    }

    private void show(int state) {
        mState = state;
        mProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
        mMessage.setText(state == LOADING ? mLoadingMessage : state == EMPTY ? mEmptyMessage : mErrorMessage);
    }

    public void showLoading() {
        show(LOADING);
    }

    public void showEmpty() {
        show(EMPTY);
    }

    public void showError() {
        show(ERROR);
    }

    public void setLoadingMessage(String message) {
        mLoadingMessage = message;
        show(mState);
    }

    public void setEmptyMessage(String message) {
        mEmptyMessage = message;
        show(mState);
    }
}
