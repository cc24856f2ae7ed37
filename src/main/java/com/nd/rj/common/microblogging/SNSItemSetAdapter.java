package com.nd.rj.common.microblogging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.microblogging.help.ConfigSet;

import java.util.ArrayList;

/**
 * SNS关联列表：opt 0 显示关联状态，opt 1 可取消已关联的SNS
 */
public class SNSItemSetAdapter extends BaseAdapter {
	private Context mContext;
	private ConfigSet mSet;
	private ArrayList<Object> mItems;
	private int mOpt = 0;

	public SNSItemSetAdapter(Context ctx) {
		mContext = ctx;
		mSet = new ConfigSet(ctx);
		ReshData();
	}

	public void ReshData() {
		mItems = ConfigFile.getInstance(mContext).GetSNSSupport();
	}

	public void SetOpt(int opt) {
		mOpt = opt;
	}

	public boolean hasAssociated() {
		for (Object obj : mItems) {
			if (mSet.getBindState(typeOf(obj), false)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(mContext);
		row.setPadding(16, 16, 16, 16);
		Object obj = mItems.get(position);
		final int type = typeOf(obj);
		TextView name = new TextView(mContext);
		name.setText(obj instanceof SNSItem ? mContext.getString(((SNSItem) obj).nameRes) : ((SNSType) obj).snsname);
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		boolean bind = mSet.getBindState(type, false);
		if (mOpt == 1 && bind) {
			Button del = new Button(mContext);
			del.setText(R.string.sns_unbind);
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unbind(type);
				}
			});
			row.addView(del);
		} else {
			TextView state = new TextView(mContext);
			state.setText(bind ? R.string.sns_bound : R.string.sns_not_bound);
			row.addView(state);
		}
		return row;
	}

	private void unbind(final int type) {
		new Thread() {
			@Override
			public void run() {
				if (SNSModleMgr.GetInstance(mContext).login() == 0
						&& ServerInterface.GetInstance(mContext).unbind(type) == 0) {
					mSet.setBindState(type, false);
					((android.app.Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	private static int typeOf(Object obj) {
		return obj instanceof SNSItem ? ((SNSItem) obj).Type : Integer.parseInt(((SNSType) obj).snstype);
	}
}
