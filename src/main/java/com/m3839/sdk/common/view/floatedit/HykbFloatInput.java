/*
 * Single-line EditText in a focusable popup that mirrors its text into a target EditText on every
 * change. show copies the target's filters, input type and text, puts the cursor at the end, and
 * drops the popup below the anchor with the soft keyboard requested visible.
 */
package com.m3839.sdk.common.view.floatedit;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.m3839.sdk.common.view.SimpleTextWatcher;

/**
 * 横屏时代替全屏输入界面的浮动输入框，输入内容写回目标输入框
 */
public class HykbFloatInput {
    public final EditText input;
    public final PopupWindow popupWindow;
    public EditText target;

    public HykbFloatInput(Activity activity) {
        input = new EditText(activity);
        input.setSingleLine();
        input.setBackgroundColor(Color.WHITE);
        input.setTextColor(Color.BLACK);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (target != null) {
                    // Replaces the target's whole text on each change, so edits flow one way, from
                    // popup to target.
                    target.setText(s);
                }
            }
        });
        popupWindow = new PopupWindow(input, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void show(Activity activity, View anchor, EditText target) {
        // target is cleared while the text is copied in, so the setText below doesn't echo back
        // into the old or the new target.
        this.target = null;
        input.setFilters(target.getFilters());
        input.setInputType(target.getInputType());
        input.setText(target.getText());
        input.setSelection(input.length());
        this.target = target;
        // A second show while open only retargets the popup already on screen.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
        input.requestFocus();
    }
}
