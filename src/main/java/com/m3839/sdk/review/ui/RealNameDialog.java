/*
 * Dialog that collects a real name and an ID-card number and sends them to the server's realName
 * request, together with the user name already stored in it. The reply goes to the callback held
 * in the dialog. The dialog never assigns userName or callback itself, so whoever opens it must
 * set both before the submit button is pressed.
 */
package com.m3839.sdk.review.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.m3839.sdk.common.dialog.AbstractBlankDialog;
import com.m3839.sdk.common.net.ServerClient;
import com.m3839.sdk.common.util.ConditionUtils;
import com.m3839.sdk.review.R;
import com.m3839.sdk.review.RealNameCallback;

/**
 * 实名认证弹窗：姓名与 18 位身份证号
 */
public class RealNameDialog extends AbstractBlankDialog {
    public String userName;
    public RealNameCallback callback;
    public EditText nameInput;
    public EditText idCardInput;

    @Override
    public int getBlankLayoutId() {
        return R.layout.review_real_name;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        nameInput = (EditText) findViewById(R.id.et_real_name);
        idCardInput = (EditText) findViewById(R.id.et_id_card);
        findViewById(R.id.btn_real_name_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press that follows the previous one too soon is dropped, so a quick second tap
                // cannot send the same verification twice.
                if (ConditionUtils.isFastDoubleClick()) {
                    return;
                }
                // Arguments after the callback are name and value pairs. Both inputs are trimmed,
                // and nothing is checked here: a bad name or ID is refused only by the server's
                // reply.
                ServerClient.post("realName", callback, "userName", userName,
                        "name", nameInput.getText().toString().trim(),
                        "idCard", idCardInput.getText().toString().trim());
            }
        });
    }
}
