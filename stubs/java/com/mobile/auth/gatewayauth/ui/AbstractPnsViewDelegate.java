package com.mobile.auth.gatewayauth.ui;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the phone-number auth SDK's delegate of a custom auth-page layout: it answers
 * from the view that the page inflated for it.
 */
public abstract class AbstractPnsViewDelegate {
    private View view;

    public abstract void onViewCreated(View view);

    public void setRootView(View view) {
        this.view = view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public Context getContext() {
        return view.getContext();
    }
}
