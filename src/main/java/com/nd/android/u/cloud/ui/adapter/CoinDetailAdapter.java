/*
 * Shows a coin history list, one row per entry with date, action and amount. Entry type 0 is shown
 * as a recharge and any other type as a flower purchase, each with its own amount colour.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.CoinDetailInfo;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class CoinDetailAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<CoinDetailInfo> mlist;
	 
	public CoinDetailAdapter(Context context , ArrayList<CoinDetailInfo> list) {
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist != null?mlist.size():0;
	}

	/**
	 * Returns no item and id 0 for every row, so positions cannot be mapped back through getItem
	 * or getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	class Holder{
		public TextView tvDate;
		public TextView tvAction;
		public TextView tvMoney;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;
		if (convertView == null) {
			hold = new Holder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coin_detail_item, null);
			
			hold.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			hold.tvAction = (TextView)convertView.findViewById(R.id.tvAction);
			hold.tvMoney = (TextView)convertView.findViewById(R.id.tvMoney);
			convertView.setTag(hold);
		} else {
			hold = (Holder)convertView.getTag();
		}
		// Reads the list directly; a null list gives count 0, so no row is bound.
		CoinDetailInfo info = mlist.get(position);
		
		hold.tvDate.setText(info.date);
		
		// Recharges get a plus sign, so money 50 shows "+50"; purchases print the stored value
		// unchanged.
		if(info.type == 0 ){
			hold.tvAction.setText(mContext.getString(R.string.recharge_money));
			hold.tvMoney.setText("+"+String.valueOf(info.money));
			hold.tvMoney.setTextColor(Color.rgb(103 , 179, 126));
		}else {
			hold.tvAction.setText(mContext.getString(R.string.purchase_flower));
			hold.tvMoney.setText(String.valueOf(info.money));
			hold.tvMoney.setTextColor(Color.rgb(226, 112, 78));
		}
		
		
		
		return convertView;
	}

}
