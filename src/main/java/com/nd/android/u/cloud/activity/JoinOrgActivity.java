/*
 * Collects a name and an 11-digit mobile number, asks the server for an SMS verification code, and
 * then verifies that code and registers and joins the organisation in one background task.
 * checkInput fills mName, mPhone and mCode, which both tasks and their callbacks read, so it must
 * succeed before either task starts. After a full success the user goes to the finish screen with
 * an account and password taken from the phone number. On exception paths the collected values are
 * passed on to the verify or account-setup screens. The title bar's right button goes to login
 * instead.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.widget.Item_Input;
import com.nd.rj.common.util.ProgressTask;

import java.util.regex.Pattern;

/**
 * 加入组织：填写基本信息
 */
public class JoinOrgActivity extends JoinOrgActivityBase {
    /**
     * Returned as the result code by JoinOrgActivity_aduit once its application has been
     * submitted.
     */
    public static final int RESULT_MAIN = 1000;
    public static final int RESULT_LOGIN = 1001;

    private Item_Input iiName, iiPhone, iiCode;
    /**
     * Only mCode has an initial value; mName and mPhone stay null until checkInput has read them.
     */
    private String mName, mPhone, mCode = "";
    private Button btGetCode;
    private TextView tvAgreement;
    private CheckBox cbAccept;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_org);

        initComponent();
        initEvent();
    }

    protected void initComponent() {
        super.initComponent();

        // 输入项
        llInput = (LinearLayout) findViewById(R.id.llInput);

        iiName = getItemInput(R.string.joinorg_hint_name, llInput);
        iiName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        iiPhone = getItemInput(R.string.joinorg_hint_phone, llInput);
        iiCode = getItemInput(R.string.joinorg_hint_code, llInput);
        // showButton places the get-code button inside the phone row; the reference is kept so the
        // code task's doSuccess can disable it and later restore it.
        btGetCode = iiPhone.showButton(R.string.joinorg_get_code, clickGetCode);
        iiPhone.setInputType(InputType.TYPE_CLASS_NUMBER);

        // 下一步按钮
        findViewById(R.id.btNext).setOnClickListener(clickNext);

        // 用户协议
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvAgreement.setOnClickListener(clickAgreement);
        // Underlines the agreement text so it reads as a link to the agreement page.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cbAccept = (CheckBox) findViewById(R.id.cbAccept);

        // 设置标题
        setActivityTitle(R.string.joinorg_title);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.joinorg_has);
        // Lets the right button grow to fit its label instead of keeping the layout's fixed width.
        rightBtn.getLayoutParams().width = LayoutParams.WRAP_CONTENT;//宽度调整
        leftBtn.setVisibility(View.GONE);
    }

    // 右键点击动作（已有账号，转登录页面）
    protected void rightBtnHandle() {
        // Finishes this screen so Back from the login page does not return to the half-filled
        // form.
        Intent intent = new Intent(JoinOrgActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    // 点击“获取验证码”
    private OnClickListener clickGetCode = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // false skips the code field, since no code has been requested yet; only name and
            // phone are checked.
            int result = checkInput(false);
            if (result == 0)
                new progressGetCode(JoinOrgActivity.this, R.string.joinorg_sending_code).execute();
            else
                ToastUtils.display(JoinOrgActivity.this, result);
        }
    };
    private class progressGetCode extends ProgressTask {
        public progressGetCode(Context context, int msgId) {
            super(context, msgId);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns 0 when the server accepts the request. On ComException it returns the
            // exception's code and appends its message to mErrorMsg. Otherwise it returns
            // joinorg_err_get_code, the value doFail uses to tell a plain refusal from an
            // exception.
            OapAddOrgCom orgCom = new OapAddOrgCom();
            try {
                OapAddOrgParamsIn param = new OapAddOrgParamsIn();
                param.setMobile(mPhone);
                param.setName(mName);

                if (orgCom.getVerificationCode(param))
                    return 0;
            } catch (ComException e) {
                mErrorMsg.append(e.getErrorMsg());
                return e.getCode();
            }
            return R.string.joinorg_err_get_code;
        }

        @Override
        protected void doSuccess() {
            showToast(JoinOrgActivity.this, R.string.joinorg_get_success);
            btGetCode.setEnabled(false);
            btGetCode.setText(R.string.please_wait);
            // Disables the button for 60 * 1000 = 60000 ms (one minute) so the code cannot be
            // requested again straight away. The Runnable then restores the button's state and
            // label on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            btGetCode.setEnabled(true);
                            btGetCode.setText(R.string.joinorg_get_code);
                        }
                    });
                }
            }, 60 * 1000);

        }

        @Override
        protected void doFail(int result) {
            super.doFail(result);
            // Any result other than the plain-refusal id comes from a ComException code. In that
            // case the user is sent to the verify screen with name and phone, using request code
            // 1010.
            if (result != R.string.joinorg_err_get_code) {
                //直接跳转到验证页面
                Bundle bundle = new Bundle();
                bundle.putString("name", mName);
                bundle.putString("phone", mPhone);

                Intent intent = new Intent(JoinOrgActivity.this, JoinOrgActivity_verify.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1010);
            }
        }
    }

    // 点击“下一步”
    private OnClickListener clickNext = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Accepting the agreement is checked before any field, so an unticked box wins over
            // input errors.
            if (!cbAccept.isChecked()) {
                ToastUtils.display(JoinOrgActivity.this, R.string.joinorg_err_accept);
                return;
            }
            // true also requires the verification code field to be non-empty.
            int result = checkInput(true);
            if (result == 0)
                new progressVerify(JoinOrgActivity.this, R.string.joinorg_verifying).execute();
            else
                ToastUtils.display(JoinOrgActivity.this, result);
        }
    };
    private class progressVerify extends ProgressTask {
        /**
         * Stays true until verifyCheck returns 0, so doFail can tell whether the verification step
         * or the registration step failed.
         */
        boolean isVerifyCheck = true;
        OapAddOrgCom orgCom = new OapAddOrgCom();
        /**
         * Filled by verifyCheck; its unit list is then read by regAddJoin, doSuccess and doFail.
         */
        OapAddOrgParamsOut paramsOut = new OapAddOrgParamsOut();

        public progressVerify(Context context, int msgId) {
            super(context, msgId);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Registration runs only after the code has been verified; a failed check returns its
            // error without calling regAddJoin.
            int result = verifyCheck();
            if (result == 0) {
                isVerifyCheck = false;
                result = regAddJoin();
            }
            return result;
        }

        // 验证验证码
        private int verifyCheck() {
            int result = 0;
            try {
                OapAddOrgParamsIn params = new OapAddOrgParamsIn();
                params.setMobile(mPhone);
                params.setName(mName);
                params.setVerifyCode(mCode);
                params.setFlag(1);

                if ( !orgCom.verifyCheck(params, paramsOut) ) {
                    result = R.string.joinorg_err_verify;
                }
            } catch (ComException e) {
                // Clears earlier text so mErrorMsg holds only this exception's message.
                mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());
                result = e.getCode();
            }
            return result;
        }

        // 注册并加入组织
        private int regAddJoin() {
            int result = 0;
            // checkInput guarantees exactly 11 digits, so substring(5) cannot throw and always
            // yields the last six digits. For example, 12345678901 gives 678901.
            String password = mPhone.substring(5);
            try {
                OapAddOrgParamsIn params = new OapAddOrgParamsIn();
                params.setAccount(mPhone);
                params.setMobile(mPhone);
                params.setName(mName);
                params.setVerifyCode(mCode);
                params.setPassword(password);
                // Passes on the units returned by the verification step.
                params.unitlist = paramsOut.getUnitlist();
                if ( !orgCom.regAndJoin(JoinOrgActivity.this, params) ) {
                    result = R.string.joinorg_err_regist;
                }
            } catch (ComException e) {
                mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());
                result = e.getCode();
            }
            return result;
        }

        @Override
        protected void doSuccess() {
            Intent intent = new Intent(JoinOrgActivity.this, JoinOrgActivity_finish.class);
            intent.putExtra("account", mPhone);
            // Uses the same derivation as regAddJoin so the password shown matches the one
            // registered.
            String psw = mPhone.substring(5);
            intent.putExtra("psw", psw);
            intent.putExtra("name", mName);
            intent.putExtra("unit", paramsOut.getUnitlist());
            intent.putExtra("showpsw", true);
			// Read by the finish screen into its first-login marker.
			intent.putExtra( "msFirstLogin", "1" );
            startActivity(intent);
            finish();
        }

        @Override
        protected void doFail(int result) {
            // A failed verification, or regAndJoin returning false, is reported through the base
            // doFail. The remaining case is an exception thrown by regAndJoin. Then name, phone,
            // code and units go to JoinOrgSetAccount, and this screen closes.
            if (isVerifyCheck || result == R.string.joinorg_err_regist) {
                super.doFail(result);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("name", mName);
                bundle.putString("phone", mPhone);
                bundle.putString("code", mCode);
                bundle.putSerializable("unit", paramsOut.getUnitlist());
                
                Intent intent = new Intent(JoinOrgActivity.this, JoinOrgSetAccount.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }

    // 获取输入项
    private Item_Input getItemInput(int hintId, LinearLayout parent) {
        // Rows are appended to parent in call order, so the screen shows name, phone and then
        // code.
        Item_Input ii = new Item_Input(this);
        ii.setHint(hintId);
        ii.hideName();
        ii.setBackgrounds(0, com.nd.weibo.R.drawable.nd_frame_input);
        parent.addView(ii);
        return ii;
    }

    // 验证输入
    private int checkInput(boolean bGetPsw) {
        // Returns 0, or the string resource id for the first field that fails. As it goes, it
        // stores each value it reads into mName, mPhone and, when bGetPsw is true, mCode.
        int result;

        mName = iiName.getValue();
        if (TextUtils.isEmpty(mName)) {
            result = R.string.joinorg_err_name;
            return result;
        }

        mPhone = iiPhone.getValue();
        // matches() needs the whole value to be exactly 11 digits: 1234567890 (10 digits) or
        // +8612345678901 both give joinorg_err_phone.
        Pattern pattern = Pattern.compile("[0-9]{11}" );
        if (TextUtils.isEmpty(mPhone) || !pattern.matcher(mPhone).matches()) {
            result = R.string.joinorg_err_phone;
            return result;
        }

        if (bGetPsw) {  //已获取验证码
            mCode = iiCode.getValue();
            if (TextUtils.isEmpty(mCode)) {
                result = R.string.joinorg_err_code;
                return result;
            }
        }

        return 0;
    }

    // 点击“阅读用户协议”
    private OnClickListener clickAgreement = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Opens the agreement in WebViewActivity, reusing this screen's title string as the
            // page title.
            Bundle bdl = new Bundle();
            Intent intent = new Intent(JoinOrgActivity.this, WebViewActivity.class);
            bdl.putString(WebViewActivity.EXTARS_WEBVIEW_URL, "http://portal.example/feedback/protocol");
            bdl.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE,getString(R.string.joinorg_title));
            intent.putExtras(bdl);
            startActivity(intent);
        }
    };

}
