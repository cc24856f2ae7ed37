package com.nd.rj.common.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.util.EncryptTool;
import com.nd.rj.common.util.ProgressTask;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册通行证帐号；成功后把 USERNAME、PASSWORD 返回给登录界面
 */
public class NdCommonRegist extends Activity
{
	private static final String REGIST_URL = "http://account.example/uaplogin/register";
	private EditText etAccount;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.nd_regist);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		etAccount = new EditText(this);
		etAccount.setHint(R.string.nd_account_hint);
		etPassword = new EditText(this);
		etPassword.setHint(R.string.nd_password_hint);
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button btn = new Button(this);
		btn.setText(R.string.nd_regist);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doRegist();
			}
		});
		root.addView(etAccount);
		root.addView(etPassword);
		root.addView(btn);
		setContentView(root);
	}

	private void doRegist()
	{
		final String account = etAccount.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
		{
			NdLoginComFun.ShowToast(this, R.string.nd_empty_account);
			return;
		}
		new ProgressTask(this, R.string.nd_regist_registing)
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("username", account));
				form.add(new BasicNameValuePair("password", EncryptTool.getMD5str(password, "GB2312").toLowerCase()));
				StringBuilder receive = new StringBuilder();
				try
				{
					int code = HttpRequest.getInstance(NdCommonRegist.this).doPost(REGIST_URL,
							new UrlEncodedFormEntity(form, "UTF-8"), receive);
					if (code == 200)
						return 0;
					if (code == 409)
						return R.string.nd_already_registed;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return R.string.nd_network;
			}

			@Override
			protected void doSuccess()
			{
				Intent data = new Intent();
				data.putExtra("USERNAME", account);
				data.putExtra("PASSWORD", password);
				setResult(RESULT_OK, data);
				finish();
			}
		}.execute();
	}
}
