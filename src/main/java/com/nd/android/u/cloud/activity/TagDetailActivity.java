/*
 * Shows a user's tags as a grid in three alternating colours; tapping a tag opens its detail
 * screen. Only for the logged-in user, the header button also opens TagManagerActivity to edit the
 * tags. The id comes from the OAP_ID extra, or from saved state together with the list; otherwise
 * the list is loaded from the tag DAO. tagList is shared by the adapter, the click handlers and
 * the saved state, and every change to it is followed by refTagAdapter, which switches between the
 * grid and the no-data text. Leaving through the header button or the back key returns the current
 * list to the caller.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class TagDetailActivity extends Activity implements View.OnClickListener {

	protected TextView numberText;

	// 在headerView中初始化的View
	private ImageView leftBtn, header_layout_right;

	private View content;
	protected TextView tvNodata;

	// 自定义标签列表
	protected GridView labelGridView;

	/** 标签列表 */
	protected ArrayList<TagInfo> tagList;
	// 定义的Adapter
	protected CardAdapter selectedAdapter;

	/**
	 * Request code for TagManagerActivity; onActivityResult only accepts results that carry it.
	 */
	private int Activity_Edit = 4098;
	private Long uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		initData(savedInstanceState);
		initComponent();
		initEvent();
	}

	/**
	 * 初始化数据 包括从上一个页面跳转传过来的数据
	 */
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// Defaults to 0 when the extra is missing; the database is read only on a fresh start,
			// while after recreation the saved copy of the list is used.
			uid = getIntent().getLongExtra("OAP_ID", 0l);
			getTagListByDB();
		} else {
			uid = savedInstanceState.getLong("OAP_ID");
			tagList = (ArrayList<TagInfo>) savedInstanceState.getSerializable("list");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("OAP_ID", uid);
		outState.putSerializable("list", tagList);
	}

	@Override
	protected void initComponent() {
		labelGridView = (GridView) findViewById(R.id.tag_manager_layout_grid);

		tvNodata = (TextView) findViewById(R.id.tvNodata);
		content = findViewById(R.id.content);
		leftBtn = (ImageView) findViewById(R.id.header_btn_left);
		numberText = (TextView) findViewById(R.id.tag_text_number);
		header_layout_right = (ImageView) findViewById(R.id.header_layout_right);
		// initData must run first, since uid is read here; the comparison is by value, and for any
		// other user the edit button is hidden and the empty text says there are no tags.
		if (!uid.equals(GlobalVariable.getInstance().getUid())) {
			header_layout_right.setVisibility(View.INVISIBLE);
			tvNodata.setText(R.string.got_no_tag);
		} else {
			tvNodata.setText(R.string.select_tags_to_make_friends);
		}
		// Runs last because it needs content and tvNodata, which are looked up above.
		refTagAdapter();
	}

	@Override
	protected void initEvent() {
		header_layout_right.setOnClickListener(this);
		
		leftBtn.setOnClickListener(this);
		
		labelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tagList directly, matching the adapter's getCount.
                TagInfo t = tagList.get(position);
                Intent i = new Intent();
                i.putExtra("tag", t);
                i.setClass(TagDetailActivity.this, TagWaterFallActivity.class);
                startActivity(i);
            }
        });
	}

	/**
	 * 更新标签数量
	 */
	protected void updateTagSize() {
		if (tagList != null) {
			numberText.setText(String.format(getResources().getString(R.string.selected_num_tag), tagList.size()));
		} else {
			numberText.setText(String.format(getResources().getString(R.string.selected_num_tag), 0));
		}
	}

	public void refTagAdapter() {

		// An empty or null list hides the grid and leaves both the adapter and the count text as
		// they were.
		if (tagList == null || tagList.size() == 0) {
			content.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);

			// The adapter reads tagList on every call, so after tagList is replaced only a notify
			// is needed.
			if (selectedAdapter == null) {
				selectedAdapter = new CardAdapter();
				labelGridView.setAdapter(selectedAdapter);
			} else {
				selectedAdapter.notifyDataSetChanged();
			}
			updateTagSize();

		}
	}

	public class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tagList == null ? 0 : tagList.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position or a null list gives null instead of throwing.
			return tagList != null && tagList.size() > position ? tagList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the click handler goes by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TagDetailActivity.this).inflate(R.layout.tag_card_item, null);
				holder = new Holder();
				holder.relativeLayout = (ViewGroup) convertView.findViewById(R.id.tag_card_item_layout);
				holder.textView = (TextView) convertView.findViewById(R.id.tag_card_item_name);
				holder.closeImg = (ImageView) convertView.findViewById(R.id.tag_card_item_img);
				// The delete icon from the shared item layout stays hidden, since this grid offers
				// no removal.
				holder.closeImg.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Backgrounds cycle by position: 0, 3, 6 use the first style, 1, 4, 7 the second, 2,
			// 5, 8 the third; they are set on every bind because views are recycled.
			int mod = position % 3;
			switch (mod) {
			case 0:
				holder.relativeLayout.setBackgroundResource(R.drawable.tag_item1_bg_selector);
				break;
			case 1:
				holder.relativeLayout.setBackgroundResource(R.drawable.tag_item2_bg_selector);
				break;
			case 2:
				holder.relativeLayout.setBackgroundResource(R.drawable.tag_item3_bg_selector);
				break;
			}
			
			// The label is whatever TagInfo's toString returns.
			holder.textView.setText("" + String.valueOf(tagList.get(position)));
			return convertView;
		}

		class Holder {
			ViewGroup relativeLayout;
			TextView textView;
			ImageView closeImg;
		}

	}

	/**
	 * 从数据库获取用户所有的标签数据
	 */
	public void getTagListByDB() {
		// Without a system configuration the list stays null, which refTagAdapter shows as no
		// data.
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			tagList = (ArrayList<TagInfo>) DaoFactory.getInstance().getTagDao().findTag(uid);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			doBack();
			break;
		case R.id.header_layout_right:
			Intent intent = new Intent(this, TagManagerActivity.class);
			// Hands the current list to the editor; it may be null if nothing was loaded.
			intent.putExtra("tag_list", tagList);
			startActivityForResult(intent, Activity_Edit);
			break;
		}
	}

	/**
	 * 按返回键结束当前界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal;

		// Only the first back-key event is handled here; repeats from holding the key go to the
		// default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			doBack();
			returnVal = true;
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}

		return returnVal;
	}

	private void doBack() {
		Intent data = new Intent();
		data.putExtra("taglist", tagList);
		// The list is returned under "taglist", while TagManagerActivity receives it as "tag_list"
		// and answers with "TAG_LIST".
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == Activity_Edit) {
			// The edited list replaces tagList wholesale, then the grid and count are refreshed.
			tagList = (ArrayList<TagInfo>) data.getSerializableExtra("TAG_LIST");
			refTagAdapter();
		}
	}
}
