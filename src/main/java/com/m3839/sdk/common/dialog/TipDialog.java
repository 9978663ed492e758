/*
 * Single-button notice dialog built on the blank dialog base. Callers chain the setters before
 * show, because initUI copies title, content and button text into the views only once, when the
 * view is created. The dialog is made non-cancelable, so back press and outside taps don't close
 * it and the confirm button is the way out. Without a listener the button simply dismisses it.
 */
package com.m3839.sdk.common.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.m3839.sdk.common.R;

/**
 * 提示弹窗：标题、内容与一个确定按钮
 */
public class TipDialog extends AbstractBlankDialog {
    public String title;
    public String content;
    public String confirm;
    public View.OnClickListener confirmClickListener;

    public TextView titleText;
    public TextView contentText;
    public TextView confirmButton;

    public TipDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public TipDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public TipDialog setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmClickListener = listener;
        return this;
    }

    @Override
    public int getBlankLayoutId() {
        return R.layout.hykb_dialog_tip;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.title_txt);
        contentText = (TextView) findViewById(R.id.content_txt);
        confirmButton = (TextView) findViewById(R.id.confirm_txt);
        setCancelable(false);
    }

    @Override
    public void initUI() {
        titleText.setText(title);
        contentText.setText(content);
        confirmButton.setText(confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplied listener takes over completely: this branch does not dismiss, so the
                // listener must call dismiss itself if the dialog should close.
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
