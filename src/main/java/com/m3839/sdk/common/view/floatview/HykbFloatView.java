/*
 * Overlay added straight onto the activity's decor view, placed by gravity and a top margin, with
 * an optional auto-hide. setView must come before setText, setOnClickListener or show, since they
 * all use the inflated view. show and cancel both clear any pending hide, so calling show again
 * restarts the timer instead of hiding early.
 */
package com.m3839.sdk.common.view.floatview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 浮在页面内容之上的飘窗，显示 duration 毫秒后自动隐藏
 */
public class HykbFloatView {
    public final Activity activity;
    /**
     * Bound to the main looper, so the timed hide touches the view on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View view;
    public int duration;
    public int gravity = Gravity.TOP;
    public int yOffset;

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public HykbFloatView(Activity activity) {
        this.activity = activity;
    }

    public HykbFloatView setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public HykbFloatView setView(int layoutId) {
        // Inflated without a parent, so the layout's root layout parameters are not applied; show
        // supplies its own.
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        return this;
    }

    public HykbFloatView setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public HykbFloatView setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }

    public HykbFloatView setText(int id, CharSequence text) {
        ((TextView) view.findViewById(id)).setText(text);
        return this;
    }

    public HykbFloatView setOnClickListener(int id, final OnClickListener listener) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(HykbFloatView.this, v);
            }
        });
        return this;
    }

    public void show() {
        handler.removeCallbacks(hideRunnable);
        // Added only when not already attached, since adding a view that has a parent throws.
        if (view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            // yOffset goes to the top margin only.
            params.topMargin = yOffset;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        }
        // A duration of zero or less keeps the view up until cancel is called.
        if (duration > 0) {
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void cancel() {
        handler.removeCallbacks(hideRunnable);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
