/*
 * Adapter that shows recommended apps as rows of icon, name and company, building each row in code
 * rather than from a layout. It registers itself with an NdSoftRecommendPro and asks that object
 * for each row's icon by URL, falling back to a bundled image whenever the call returns null.
 */
package com.nd.rj.common.recommend.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.recommend.NdSoftRecommendPro;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;

import java.util.ArrayList;

/**
 * 推荐软件列表：图标、名称和公司
 */
public class NdSoftListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<NdSoftInfoExt> mItems = new ArrayList<NdSoftInfoExt>();
	private NdSoftRecommendPro mPro;

	public NdSoftListAdapter(Context ctx, ListView listView)
	{
		mContext = ctx;
		mPro = new NdSoftRecommendPro(ctx);
		mPro.setAdapter(this);
	}

	public void setItems(ArrayList<NdSoftInfoExt> items)
	{
		// The list is replaced, not copied or merged; the caller must call notifyDataSetChanged
		// for the ListView to redraw.
		mItems = items;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is assumed to be a row built below: child 0 is the 72x72 ImageView, and
		// child 1 is a vertical layout holding the name and then the company TextView.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null)
		{
			row = new LinearLayout(mContext);
			row.setPadding(12, 12, 12, 12);
			row.addView(new ImageView(mContext), new LinearLayout.LayoutParams(72, 72));
			LinearLayout text = new LinearLayout(mContext);
			text.setOrientation(LinearLayout.VERTICAL);
			text.setPadding(12, 0, 0, 0);
			text.addView(new TextView(mContext));
			text.addView(new TextView(mContext));
			row.addView(text);
		}
		NdSoftInfoExt soft = mItems.get(position);
		Drawable icon = mPro.loadImageFromUrl(soft.getIcoPath(), soft);
		ImageView iv = (ImageView) row.getChildAt(0);
		if (icon == null)
			iv.setImageResource(R.drawable.nd_recommend_smile);
		else
			iv.setImageDrawable(icon);
		LinearLayout text = (LinearLayout) row.getChildAt(1);
		((TextView) text.getChildAt(0)).setText(soft.getSoftName());
		((TextView) text.getChildAt(1)).setText(soft.getScompany());
		return row;
	}
}
