/*
 * Shows an application form with a fixed, read-only unit name and fields for name, phone, ID
 * number and specialty. It validates them and submits them through applyService in a background
 * task. mbIsSuccess records a successful submission. After that the same button returns to login,
 * and both that button and the Back key hand JoinOrgActivity.RESULT_MAIN back to the caller.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.widget.Item_Input;
import com.nd.rj.common.util.ProgressTask;

import java.util.regex.Pattern;

/**
 * 加入组织：申请组织
 */
public class JoinOrgActivity_aduit extends JoinOrgActivityBase {
    private Item_Input iiUnit, iiName, iiPhone, iiID, iiSpec;
    private Button btSubmit;
    private String mName, mPhone, mID;
    private TextView tvNote;

    /**
     * Set only in progressSubmit.doSuccess; it switches the button from submitting to returning to
     * login.
     */
    private boolean mbIsSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_org_audit);

        initComponent();
        initEvent();
    }

    protected void initComponent() {
        super.initComponent();
        llInput = (LinearLayout) findViewById(R.id.llInput);

        // The unit row gets no hint and no input background. It is filled from a string resource
        // and made non-editable, so the unit name is always the same.
        iiUnit = getItemInput(R.string.verify_unit, 0, llInput);
        iiUnit.setEtBackground(0);
        iiUnit.setValue(getUnitName());
        iiUnit.diableEditText();
        iiName = getItemInput(R.string.verify_name, R.string.joinorg_hint_name, llInput);
        iiPhone = getItemInput(R.string.verify_phone, R.string.joinorg_hint_phone, llInput);
        iiPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        iiID = getItemInput(R.string.verify_id, R.string.joinorg_hint_id, llInput);
        iiSpec = getItemInput(R.string.verify_spec, R.string.verify_hint_spec, llInput);

        btSubmit = (Button) findViewById(R.id.btNext);
        btSubmit.setOnClickListener(clickSubmit);

        tvNote = (TextView) findViewById(R.id.tvNote);

        setActivityTitle(R.string.verify_title);
    }

    private String getUnitName() {
        return getResources().getString(R.string.fz_soft_school);
    }

    /**
     * Unlike the version in JoinOrgActivity, each row also shows a label from nameId next to the
     * hint.
     */
    private Item_Input getItemInput(int nameId, int hintId, LinearLayout parent) {
        Item_Input ii = new Item_Input(this);
        ii.setHint(hintId);
        ii.setText(nameId);
        ii.setBackgrounds(0, com.nd.weibo.R.drawable.nd_frame_input);
        parent.addView(ii);
        return ii;
    }

    // 点击“提交申请/返回登录”
    private OnClickListener clickSubmit = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mbIsSuccess) {
                Intent intent = new Intent(JoinOrgActivity_aduit.this, LoginActivity.class);
                startActivity(intent);

                // Passes RESULT_MAIN, with the intent this screen was started with, back to the
                // caller before closing.
                setResult(JoinOrgActivity.RESULT_MAIN, getIntent());
                finish();
                return;
            }

            int result = checkInput();
            if (result == 0)
                new progressSubmit(JoinOrgActivity_aduit.this, R.string.verify_submitting).execute();
            else
                ToastUtils.display(JoinOrgActivity_aduit.this, result);
        }
    };

    // 验证输入
    private int checkInput() {
        int result;

        mName = iiName.getValue();
        if (TextUtils.isEmpty(mName)) {
            result = R.string.joinorg_err_name;
            return result;
        }

        mPhone = iiPhone.getValue();
        Pattern pattern = Pattern.compile("[0-9]{11}" );
        // No emptiness check is needed, because an empty value cannot match the 11-digit pattern
        // and gets the same error.
        if ( !pattern.matcher(mPhone).matches() ) {
            result = R.string.joinorg_err_phone;
            return result;
        }

        mID = iiID.getValue();
        // Exactly 18 characters, each a digit, x or X, in any position. For example,
        // 12345678901234567X passes, and so does one with x in the middle.
        Pattern patternID = Pattern.compile("[0-9xX]{18}" );
        if ( !patternID.matcher(mID).matches() ) {
            result = R.string.joinorg_err_id;
            return result;
        }
        return 0;
    }
    private class progressSubmit extends ProgressTask {
        public progressSubmit(Context context, int msgId) {
            super(context, msgId);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            OapAddOrgCom orgCom = new OapAddOrgCom();
            OapAddOrgParamsIn param = new OapAddOrgParamsIn();
            // The unit and specialty are read from their rows when the task runs; the specialty is
            // not validated and may be empty.
            param.setUnitName(iiUnit.getValue());
            param.setName(mName);
            param.setMobile(mPhone);
            param.setIdcard(mID);
            param.setSpecialty(iiSpec.getValue());

            try {
                if ( orgCom.applyService( param, mContext) ) {
                    return 0;
                }
            } catch (ComException e) {
                mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());
                return e.getCode();
            }
            // Returned when applyService reports false without throwing.
            return R.string.verify_err;
        }

        @Override
        protected void doSuccess() {
            mbIsSuccess = true;
            // Hides the form and shows the note instead. The left button is hidden too, so the
            // only way out is the relabelled button or the Back key.
            llInput.setVisibility(View.GONE);
            tvNote.setVisibility(View.VISIBLE);
            btSubmit.setText(R.string.verify_return);
            leftBtn.setVisibility(View.GONE);
        }
    }

    // 监听返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a successful submission, Back also sets RESULT_MAIN before the default handling
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mbIsSuccess) {
            setResult(JoinOrgActivity.RESULT_MAIN, getIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

}
