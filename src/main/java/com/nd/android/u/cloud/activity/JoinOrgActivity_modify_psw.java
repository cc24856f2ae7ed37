/*
 * Lets the user change their password. It builds a form with a read-only account row and rows for
 * the old, new and repeated password, checks the form when Next is pressed, and then calls
 * UapCom.changeUserPwd on a ProgressTask. The account and an optional preset old password arrive
 * as intent extras; when a preset is given it is prefilled, and the typed old password must equal
 * it. checkInput stores the three entries in fields that the background task reads, so validation
 * has to run before the task starts.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.com.UapCom;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.widget.Item_Input;
import com.nd.rj.common.util.ProgressTask;

/**
 * 修改密码
 */
public class JoinOrgActivity_modify_psw extends JoinOrgActivityBase
{
    /**
     * Result code that the verify screen passes to setResult after a successful check.
     */
    public static final int RESULT_LOGIN = 1000;
    
    private String mAccount = "";
    private String mOld;
    private String mNew;
    private String mRepeat;
    
    private Item_Input iiOld;
    private Item_Input iiNew;
    private Item_Input iiRepeat;
    
    /**
     * Old password from the "psw" extra. When it is null or empty there is no preset, and any
     * non-empty old password passes checkInput.
     */
    private String mPostPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org_modify);

        initComponent();
        initEvent();
        
    }
    @Override
    protected void initComponent()
    {
        super.initComponent();
        
        // Extras are read only when pBundle is null; otherwise mAccount keeps its empty default
        // and mPostPsw stays null.
        if (pBundle == null)
        {
            mPostPsw = getIntent().getStringExtra("psw");
            mAccount = getIntent().getStringExtra("account");
        }
        
        llInput = (LinearLayout) findViewById(R.id.llInput);
        
        // Rows are added to llInput in call order, so the screen shows account, old, new, repeat
        // from top to bottom; a hint of 0 leaves a row without a hint.
        Item_Input iiAccount = getItemInput(R.string.modify_91, 0, llInput);
        iiAccount.diableEditText();
        iiOld = getItemInput(R.string.modify_old, 0, llInput);
        iiOld.setPasswordType();
        iiNew = getItemInput(R.string.modify_new, R.string.modify_hint, llInput);
        iiNew.setPasswordType();
        iiRepeat = getItemInput(R.string.modify_repeat, 0, llInput);
        iiRepeat.setPasswordType();
        
        findViewById(R.id.btNext).setOnClickListener(clickNext);
        
        iiAccount.setBackgrounds(0, 0);
        iiAccount.setValue(mAccount);
        
        setActivityTitle(R.string.modify_title);
        
        if (!TextUtils.isEmpty(mPostPsw))
        {
            iiOld.setValue(mPostPsw);
        }
    }

    private View.OnClickListener clickNext = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int result = checkInput();
            if (result == 0)
            {
                new progressModify(JoinOrgActivity_modify_psw.this, R.string.joinorg_verifying).execute();
            }
            else
            {
                ToastUtils.display(JoinOrgActivity_modify_psw.this, result);
            }
        }
    };

    /**
     * 校验输入：旧密码、新密码长度(7~12位)及两次输入是否一致
     * @return 0 表示通过，否则为错误提示的字符串资源ID
     */
    private int checkInput()
    {
        // Checks stop at the first failure and return that message's resource ID. Fields are
        // assigned only as far as the checks get, so a failed call can leave mNew and mRepeat from
        // an earlier attempt.
        mOld = iiOld.getValue();
        if (TextUtils.isEmpty(mOld))
            return R.string.modify_err_old;
        if (!TextUtils.isEmpty(mPostPsw) && !mPostPsw.equals(mOld))
            return R.string.modify_err_old;
        
        mNew = iiNew.getValue();
        // The length bounds are inclusive and count chars: 7 or 12 characters pass, while 6 or 13
        // return modify_err_new.
        if (mNew.length() < 7 || mNew.length() > 12)
        {
            return R.string.modify_err_new;
        }

        mRepeat = iiRepeat.getValue();
        if (!mNew.equals(mRepeat))
            return R.string.modify_err_repeat;
        
        return 0;
    }

    private Item_Input getItemInput(int name, int hint, LinearLayout parent)
    {
        Item_Input ii = new Item_Input(this);
        if (hint != 0)
            ii.setHint(hint);
        ii.setText(name);
        parent.addView(ii);
        return ii;
    }
    
    private class progressModify extends ProgressTask
    {
        public progressModify(Context context, int resId)
        {
            super(context, resId);
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                UapCom uapCom = new UapCom();
                // A false return without an exception falls through to the generic modify_err
                // message. A ComException returns its own code instead, and mErrorMsg is cleared
                // first so only this error's text remains.
                if (uapCom.changeUserPwd(mOld, mNew, mRepeat))
                {
                    return 0;
                }

            }
            catch (ComException e)
            {
                mErrorMsg.delete(0, mErrorMsg.length());
                mErrorMsg.append(e.getErrorMsg());

                return e.getCode();
            }
            return R.string.modify_err;
        }

        @Override
        protected void doSuccess()
        {
            showToast(JoinOrgActivity_modify_psw.this, R.string.modify_success);
            finish();
        }
    }
}
