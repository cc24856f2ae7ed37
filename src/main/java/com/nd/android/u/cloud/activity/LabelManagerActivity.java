/*
 * Label management screen: a ViewFlow pager with a circle indicator shows labels through
 * LabelAdapter, and a GridView shows the same integer list as coloured cards through CardAdapter.
 * Both adapters read the shared list field; tapping a card removes that entry and refreshes both,
 * while any message sent to handler refreshes the grid. The grid height is recomputed from the
 * screen, header and title heights whenever window focus changes.
 */
package com.nd.android.u.cloud.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.adapter.LabelAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class LabelManagerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "LabelManagerActivity";
	protected GridView labelGridView;
	protected LabelAdapter mLabelAdapter;
	protected CardAdapter selectedAdapter;
	protected CircleFlowIndicator mCfi;
	protected ViewFlow mViewflow;
	protected RelativeLayout headerLayout;
	protected RelativeLayout bottomLayout;
	protected LinearLayout titleLayout;
	/**
	 * Shared backing list for both adapters; each change must be followed by notifyDataSetChanged
	 * on both.
	 */
	protected ArrayList<Integer> list = new ArrayList<Integer>();
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.label_manager);
		initComponent();
		initEvent();
		return super._onCreate(savedInstanceState);
	}

	//根据屏幕、标题栏高度设置标签列表高度
	protected void initHeight() {
		// Example: a 1280 px display with a 100 px header and an 80 px title gives a grid height
		// of 1280 - 100 - 80 - 350 = 750; height3 is only logged.
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		int height1 = headerLayout.getMeasuredHeight();
		int height2 = titleLayout.getMeasuredHeight();
		int height3 = mLabelAdapter.getHeight();
		ViewGroup.LayoutParams lp2 = labelGridView.getLayoutParams();
		if(lp2 != null) {
			lp2.height = height - height1 - height2 - 350;
			labelGridView.setLayoutParams(lp2);
			Log.i(TAG, String.format("height=%s,height1=%s,height2=%s,height3=%s", height, height1, height2, height3));
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By the time focus changes the views are laid out, so getMeasuredHeight returns real
		// sizes; this runs again on every focus change.
		initHeight();
	}

	
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mCfi = (CircleFlowIndicator) findViewById(R.id.label_manager_viewflowindic);
		mViewflow = (ViewFlow) findViewById(R.id.label_manager_viewflow);
		// handler is a field initialiser, so it already exists when passed here.
		mLabelAdapter = new LabelAdapter(this, list, handler);
		labelGridView = (GridView) findViewById(R.id.label_manager_layout_grid);
		mViewflow.setAdapter(mLabelAdapter);
		mCfi.setViewFlow(mViewflow);
		headerLayout = (RelativeLayout) findViewById(com.nd.android.u.chat.R.id.header_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.label_manager_layout_bottom);
		titleLayout = (LinearLayout) findViewById(R.id.label_manager_layout_title);
		mViewflow.setFlowIndicator(mCfi);
		selectedAdapter = new CardAdapter();
		labelGridView.setAdapter(selectedAdapter);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		labelGridView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (list != null) {
			// A position past the end of the list is ignored, but both adapters are still
			// refreshed.
			if (position < list.size()) {
				list.remove(position);
			}
		}
		selectedAdapter.notifyDataSetChanged();
		mLabelAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				// Each row is inflated once and then reused through the Holder stored in its tag.
				convertView = LayoutInflater.from(LabelManagerActivity.this).inflate(R.layout.label_card_item, null);
				holder = new Holder();
				holder.relativeLayout = (ViewGroup) convertView.findViewById(R.id.label_card_item_layout);
				holder.textView = (TextView) convertView.findViewById(R.id.label_card_item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Backgrounds cycle through three colours by position, e.g. position 4 gives 4 % 3 =
			// 1, the second colour.
			int i = position % 3;
			switch (i) {
			case 0:
				holder.relativeLayout.setBackgroundColor(Color.rgb(0, 17, 34));
				break;
			case 1:
				holder.relativeLayout.setBackgroundColor(Color.rgb(17, 34, 3));
				break;
			case 2:
				holder.relativeLayout.setBackgroundColor(Color.rgb(34, 51, 68));
				break;
			}
			holder.textView.setText("" + String.valueOf(list.get(position)));
			return convertView;
		}

		class Holder {
			ViewGroup relativeLayout;
			TextView textView;
		}
	}

	/**
	 * Every message refreshes the grid; its what and arg fields are ignored.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			selectedAdapter.notifyDataSetChanged();
		}
	};

}
