/*
 * Final screen after registration. It records in the "cfg" preferences that an organisation has
 * been joined. It reads name, password, account, unit list and first-login marker from the
 * starting intent. It shows the unit, a welcome line and the account, and the password too when
 * the showpsw flag is set. A note opens the password-change screen, and the button enters the main
 * screen.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.JoinOrgActivityBase;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.widget.Item_Input;

import java.util.ArrayList;

/**
 * 加入组织：完成，显示账号和密码
 */
public class JoinOrgActivity_finish extends JoinOrgActivityBase {
    private String mUnitName = "", mPsw, mAccount;
    private String msFirstLogin;//第一次登录标示
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org_finish);
        // commit writes the flag synchronously before the views are built.
        SharedPreferences.Editor sp = getSharedPreferences("cfg", MODE_PRIVATE).edit();
        sp.putBoolean("hasJoinOrg", true).commit();
        initComponent();
    }

    protected void initComponent() {
        super.initComponent();
        String name = "";

        // 初始化数据
        if (pBundle == null) {
            // Extras are read only when the base class's pBundle is null; otherwise mUnitName
            // stays "" and the other values stay null.
            Intent intent = getIntent();
            name = intent.getStringExtra("name");
            mPsw = intent.getStringExtra("psw");
            mAccount = intent.getStringExtra("account");
            ArrayList<OapUnit> list = (ArrayList<OapUnit>) intent.getSerializableExtra("unit");
            // Only the first unit's name is shown; an empty list leaves the org line blank.
            if (list.size() > 0) {
                mUnitName = list.get(0).getUnitname();
            }
			msFirstLogin = intent.getStringExtra( "msFirstLogin" );
        }
        // "showpsw" is the key JoinOrgActivity sets to true when it starts this screen.
        showFlag = getShowFlag("showpsw");

        // 加入组织显示
        TextView tvOrg = (TextView) findViewById(R.id.tvOrg);
        tvOrg.setText(mUnitName);

        // 欢迎消息定制
        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(getString(R.string.joinorg_welcome, name));

        // 显示账户和密码
        llInput = (LinearLayout) findViewById(R.id.llInput);
        getItemInput(R.string.joinorg_account, mAccount, llInput);

        if (showFlag) {
            // The password row shows the password followed by the phone_num_last_6num text. The
            // note, which opens the change-password screen, appears only together with this row.
            getItemInput(R.string.joinorg_psw, mPsw + getResources().getString( R.string.phone_num_last_6num ), llInput);

            View tvNote = findViewById(R.id.tvNote);
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setOnClickListener(clickNote);
        }

        // 进入主页按钮
        findViewById(R.id.btNext).setOnClickListener(clickNext);

        // 设置标题
        setActivityTitle(R.string.joinorg_title);
        leftBtn.setVisibility(View.GONE);
    }

    // 点击“进入主页”
    private OnClickListener clickNext = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doNext();
        }
    };

    private void doNext() {
        // Clears the reconnect-block flag on GlobalVariable before the main screen starts.
        GlobalVariable.getInstance().setBlockNetAvailreconnetFlag( false);
    	Intent intent = new Intent();
    	intent.setClass(this, MainFrameActivty.class);
		intent.putExtra("id", 0);
		startActivity(intent);
        finish();
    }

    // 修改默认密码
    private OnClickListener clickNote = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current password and account on; this screen stays open under the
            // change-password screen.
            Intent intent = new Intent(JoinOrgActivity_finish.this, JoinOrgActivity_modify_psw.class);
            Bundle bdl = new Bundle();
            bdl.putString("psw", mPsw);
            bdl.putString("account", mAccount);
            intent.putExtras(bdl);
            startActivity(intent);
        }
    };

    // 获取输入项
    private void getItemInput(int hintId, String value, LinearLayout parent) {
        // Builds a read-only row with a label and a value, with no backgrounds, and adds it to
        // parent.
        Item_Input ii = new Item_Input(this);
        ii.setText(hintId);
        ii.setValue(value);
        ii.setBackgrounds(0, 0);
        ii.diableEditText();
        parent.addView(ii);
    }
}
