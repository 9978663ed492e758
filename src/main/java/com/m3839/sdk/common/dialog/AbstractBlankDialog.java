/*
 * Dialog fragment base whose whole content is one inflated layout. Subclasses supply the layout id
 * and may override three hooks that onCreateView calls in a fixed order: initView to look up
 * views, initUI to fill them, initAfterUI for anything after. onStart then stretches the window to
 * full width with the subclass's height and applies the background resource, or a transparent one
 * when it is 0. show(Activity) adds the fragment under its class-name tag and runs the transaction
 * at once.
 */
package com.m3839.sdk.common.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 以布局为内容的空白弹窗
 */
public abstract class AbstractBlankDialog extends DialogFragment {
    public final String TAG = getClass().getSimpleName();
    public View rootView;

    public abstract int getBlankLayoutId();

    public int getBackground() {
        return 0;
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initUI() {
    }

    public void initAfterUI() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title area, so the inflated layout fills the dialog.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before the hooks run, because findViewById below reads it.
        rootView = inflater.inflate(getBlankLayoutId(), container, false);
        initView(savedInstanceState);
        initUI();
        initAfterUI();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized here because onStart runs after the dialog has been created, so getDialog returns
        // it.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight());
        if (getBackground() != 0) {
            window.setBackgroundDrawableResource(getBackground());
        } else {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        getDialog().setCanceledOnTouchOutside(cancel);
    }

    public void show(Activity activity) {
        // An already added fragment is left alone, so repeated calls don't add a second copy.
        if (activity == null || isAdded()) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        show(manager, TAG);
        // Runs the add immediately, so isShowing and getDialog reflect the new dialog as soon as
        // show returns.
        manager.executePendingTransactions();
    }
}
