/*
 * Screen that lists the social networks a user can link. SNSShare.ShowSnsSet stores a pending
 * share (app id, app code, per-network params, text, bitmap and download link) in the public
 * static fields and then starts this screen. In link mode, tapping a row opens SNSAuthorized with
 * request code 1002, and the result makes the adapter reload. The toggle button switches between
 * link and unlink modes and passes the mode to the adapter. Back sends the stored share through
 * SNSShare.SendTextAndImage when the adapter reports a linked network and params were given, then
 * clears the statics.
 */
package com.nd.rj.common.microblogging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.rj.common.R;
import com.nd.rj.common.microblogging.help.HttpTool;

import java.util.HashMap;

public class SNSSet extends Activity {
	
	/**
	 * These statics are shared by the whole process, so only one pending share exists at a time.
	 * SNSShare.ShowSnsSet writes them, and initStaticData resets them at class load and on back.
	 */
	public static int APP_ID = -1;
	public static String APP_CODE = null;
	public static HashMap<Integer,String> PARAMS = null;
	public static String CONTENT = null;
	public static Bitmap BMP = null;
	public static String DOWNLOAD_URL = null;
	
	private static void initStaticData() {
		APP_ID = -1;
		APP_CODE = null;
		PARAMS = null;
		CONTENT = null;
		BMP = null;
		DOWNLOAD_URL = null;
	}
	
	private Button m_btnBack, m_cancel;
	private ListView m_listViwe;
	private SNSItemSetAdapter m_Adapter;
	private int m_nOperationType = 0;// 0关联项,1删除项
	private View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// PARAMS is null when the screen was opened only for binding, because
			// ShowBindingActivity and ShowEditBitmapBlog pass null. In that case nothing is sent,
			// even if a network is now linked.
			if (m_Adapter!=null && m_Adapter.hasAssociated() && PARAMS!=null) {
				SNSShare.getInstance().SendTextAndImage(SNSSet.this, PARAMS, APP_ID, APP_CODE, 
						CONTENT, BMP, DOWNLOAD_URL);
			}
			// Clearing runs whether or not a send happened. A later back press therefore finds
			// PARAMS null unless ShowSnsSet has stored new data.
			initStaticData();
			setResult(RESULT_OK, null);
			finish();
		}
	};

	private View.OnClickListener onCancel = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Only switching from mode 0 into unlink mode needs a network. Switching from mode 1
			// back to 0 is allowed offline.
			if (HttpTool.getActiveNetWorkName(SNSSet.this) == null&& m_nOperationType == 0) {
				Toast.makeText(SNSSet.this, R.string.sns_cannot_disassociate, Toast.LENGTH_LONG).show();
				return;
			}
			m_nOperationType = m_nOperationType == 0 ? 1 : 0;
			SetOperationType();
		}

	};
	private AdapterView.OnItemClickListener OnClickListItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (HttpTool.getActiveNetWorkName(SNSSet.this) == null) {
				Toast.makeText(SNSSet.this, "没有可用的网络，无法进行设置!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// In mode 1 this listener does nothing after the network check.
			if (m_nOperationType == 0) {
				Intent intent = new Intent(SNSSet.this, SNSAuthorized.class);
				Object obj = m_Adapter.getItem(position);
				// Adapter items come in two shapes. SNSItem carries a string resource id for its
				// name, and SNSType carries the name text itself. Both end up in the same two
				// extras.
				if (obj instanceof SNSItem) {
					SNSItem item = (SNSItem) obj;
					intent.putExtra("SNS_TYPE", item.Type);
					intent.putExtra("SNS_TYPE_NAME", getString(item.nameRes));
				} else {
					SNSType tp = (SNSType) obj;
					intent.putExtra("SNS_TYPE", tp.snstype);
					intent.putExtra("SNS_TYPE_NAME", tp.snsname);
				}

				// onActivityResult matches 1002 and reloads bind state whatever the result code
				// was.
				startActivityForResult(intent, 1002);
			}
		}
	};

	static{
		initStaticData();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nd_sns_set);

		// SetCtrl must run before InitData, because SetOperationType, called from InitData, writes
		// to m_cancel, which SetCtrl looks up.
		SetCtrl();

		InitData();
	}

	private void SetCtrl() {
		m_btnBack = (Button) this.findViewById(R.id.snsSetbackId);
		m_cancel = (Button) this.findViewById(R.id.cancelId);
		m_listViwe = (ListView) this.findViewById(R.id.setlistInfoId);

		m_btnBack.setOnClickListener(onBack);
		m_cancel.setOnClickListener(onCancel);
		m_listViwe.setOnItemClickListener(OnClickListItem);

		// 设置提示
		String strPrjName = getString(R.string.project_name);
		String strText = getString(R.string.sns_setTitleMsg);
		TextView titleTextView = (TextView) this
				.findViewById(R.id.autoCompleteTextView1);
		// The title format's placeholder is filled with the project name.
		titleTextView.setText(String.format(strText, strPrjName));
	}

	private void InitData() {
		m_Adapter = new SNSItemSetAdapter(this);
		m_listViwe.setAdapter(m_Adapter);
		SetOperationType();
	}

	private void SetOperationType() {
		if (m_nOperationType == 0) {
			m_cancel.setText("取消关联");
			m_cancel
					.setBackgroundResource(R.drawable.nd_sns_button_icontext_selector_b);
		} else {
			m_cancel.setText("完成");
			m_cancel
					.setBackgroundResource(R.drawable.nd_sns_button_delete_icontext_selector);
		}

		// The mode goes to the adapter and the list is redrawn so that its rows match the new
		// mode.
		m_Adapter.SetOpt(m_nOperationType);
		m_Adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1002:
			m_Adapter.ReshData();
			m_Adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
