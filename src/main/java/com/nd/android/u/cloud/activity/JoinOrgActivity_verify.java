/*
 * Collects an ID card number for a person whose name and phone arrive as intent extras, checks its
 * format, and sends all three values to OapAddOrgCom.verifyIDCard on a ProgressTask. Name and
 * phone are shown read-only, and only the ID row is editable. When verification passes, the name,
 * phone, ID and the unit list returned in paramsOut are forwarded to JoinOrgSetAccount, and this
 * screen sets RESULT_LOGIN and closes. A plain false result takes the base failure handling, while
 * any other failure code opens a dialog offering JoinOrgActivity_aduit.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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
 * 新实名制验证身份信息.
 * 
 */
public class JoinOrgActivity_verify extends JoinOrgActivityBase
{

    /**
     * The only editable row; checkInput copies its value into mID.
     */
    private Item_Input iiID;

    private String mName;
    private String mPhone;
    private String mID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org_verify);

        initComponent();
        initEvent();
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();

        llInput = (LinearLayout) findViewById(R.id.llInput);

        // Extras are read only when pBundle is null; otherwise mName and mPhone stay null for both
        // the rows and the request.
        if (pBundle == null)
        {
            mName = getIntent().getStringExtra("name");
            mPhone = getIntent().getStringExtra("phone");
        }

        // A hint of 0 makes these rows display-only in getItemInput.
        getItemInput(R.string.joinorg_name, 0, mName, llInput);
        getItemInput(R.string.joinorg_phone, 0, mPhone, llInput);
        iiID = getItemInput(R.string.joinorg_id, R.string.joinorg_hint_id, "", llInput);
        iiID.setEtBackground(com.nd.weibo.R.drawable.nd_frame_input);

        findViewById(R.id.btNext).setOnClickListener(clickNext);

        setActivityTitle(R.string.joinorg_title);
    }

    /**
     * The empty body replaces the inherited rightBtnHandle behaviour on this screen.
     */
    @Override
    protected void rightBtnHandle()
    {
    }

    private View.OnClickListener clickNext = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int result = checkInput();
            if (result == 0)
            {
                new progressVerify(JoinOrgActivity_verify.this, R.string.joinorg_verifying).execute();
            }
            else
            {
                ToastUtils.display(JoinOrgActivity_verify.this, result);
            }
        }
    };

    private int checkInput()
    {
        mID = iiID.getValue();

        // 身份证号：18位数字或 x/X
        Pattern pattern = Pattern.compile("[0-9xX]{18}");
        // matches() needs the whole value to fit the pattern: 17 digits followed by X pass, while
        // 17 digits alone, 19 characters or any space fail.
        if (!pattern.matcher(mID).matches())
        {
            return R.string.joinorg_err_id;
        }

        return 0;
    }

    /**
     * A hint of 0 marks a display-only row, so its edit text is disabled instead of given a hint.
     * Every row gets setBackgrounds(0, 0), which is why the ID row's input frame is set afterwards
     * in initComponent.
     */
    private Item_Input getItemInput(int name, int hint, String txt, LinearLayout parent)
    {
        Item_Input ii = new Item_Input(this);
        ii.setText(name);
        ii.setValue(txt);
        if (hint == 0)
            ii.diableEditText();
        else
            ii.setHint(hint);
        ii.setBackgrounds(0, 0);
        parent.addView(ii);
        return ii;
    }

    private class progressVerify extends ProgressTask
    {
        /**
         * verifyIDCard fills this during doInBackground, and doSuccess later reads its unit list,
         * so it is kept on the task rather than as a local.
         */
        OapAddOrgParamsOut paramsOut = new OapAddOrgParamsOut();

        public progressVerify(Context context, int resId)
        {
            super(context, resId);
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            OapAddOrgCom com = new OapAddOrgCom();
            try
            {
                OapAddOrgParamsIn param = new OapAddOrgParamsIn();
                param.setMobile(mPhone);
                param.setName(mName);
                param.setIdcard(mID);
                param.setFlag(1);

                // A false return without an exception gives joinorg_err_verify_id. A ComException
                // gives its own code after mErrorMsg's text is replaced.
                if (com.verifyIDCard(param, paramsOut))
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

            return R.string.joinorg_err_verify_id;
        }

        @Override
        protected void doSuccess()
        {
            Bundle bundle = new Bundle();
            bundle.putString("name", mName);
            bundle.putString("phone", mPhone);
            bundle.putString("idcard", mID);
            bundle.putSerializable("unit", paramsOut.getUnitlist());
            Intent i = new Intent(JoinOrgActivity_verify.this, JoinOrgSetAccount.class);
            i.putExtras(bundle);
            startActivity(i);
            // The result is set on this screen's launching intent before finish, so the caller
            // receives RESULT_LOGIN while JoinOrgSetAccount opens on top.
            setResult(JoinOrgActivity_modify_psw.RESULT_LOGIN, getIntent());
            finish();
        }

        @Override
        protected void doFail(int result)
        {
            // Only the plain false result from doInBackground uses the base failure handling. Any
            // other code, such as one taken from a ComException, shows the dialog instead.
            if (result == R.string.joinorg_err_verify_id)
            {
                super.doFail(result);
            }
            else
            {
                showAuditDialog();
            }
        }
    }

    private void showAuditDialog()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.joinorg_dismatch)
            .setPositiveButton(getString(R.string.verify_title), onYes)
            .setNegativeButton(getString(R.string.cancel), onCancel)
            .create();
        alertDialog.show();
    }

    DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent(JoinOrgActivity_verify.this, JoinOrgActivity_aduit.class);
            startActivityForResult(intent, 1010);
        }
    };

    DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    };
}
