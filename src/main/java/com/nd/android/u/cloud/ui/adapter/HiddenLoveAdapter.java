/*
 * Lists hidden-love entries, each with a head image, a nickname and a cancel button. Taps on the
 * button or on the head image are forwarded to DelHiddenLoveCallBack with that row's entry. Each
 * row stores its HiddenLoveInfo as the tag of both views, and the two shared listeners read the
 * tag back, so one listener instance serves every row.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.HiddenLoveInfo;

import java.util.ArrayList;

public class HiddenLoveAdapter extends BaseAdapter{

	private Context mContext = null;
	private ArrayList<HiddenLoveInfo> mInfos = null;
	private DelHiddenLoveCallBack mCallBack = null;
	/**
	 * The callback is called with no null check, so one must be given before any row can be
	 * tapped.
	 */
	private View.OnClickListener remove = new View.OnClickListener() {
		
		public void onClick(View v) {
			mCallBack.delHiddenLove((HiddenLoveInfo)v.getTag());
		}
	};
	
	private View.OnClickListener toProfile = new View.OnClickListener() {
		
		public void onClick(View v) {
			mCallBack.toProfile((HiddenLoveInfo)v.getTag());
		}
	};

	public HiddenLoveAdapter(Context ctx,ArrayList<HiddenLoveInfo> infos, DelHiddenLoveCallBack callBack){
		mContext =ctx;
		mInfos =infos;
		mCallBack =callBack;
	}
	
	/**
	 * Func: 设置数据
	 * @param infos
	 */
	public void setData(ArrayList<HiddenLoveInfo> infos){
		mInfos =infos;
	}
	
	public interface DelHiddenLoveCallBack{
		void toProfile(HiddenLoveInfo hiddenLoveInfo);
		void delHiddenLove(HiddenLoveInfo info);
	}
	
	public int getCount() {
		return mInfos ==null?0:mInfos.size();
	}

	public HiddenLoveInfo getItem(int position) {
		return mInfos ==null?null:mInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder =new Holder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.hidden_love_item, null);
			holder.heardimg =(ImageView) convertView.findViewById(R.id.visitor_item_img_face);
			holder.usernametxt =(TextView) convertView.findViewById(R.id.visitor_item_tx_name);
			holder.removeimg =(Button)convertView.findViewById(R.id.visitor_item_img_remove);
			// The label is the same on every row, so it is set only when the view is inflated.
			holder.removeimg.setText(R.string.cancel_hidden_love);
			convertView.setTag(holder);
		}else{
			holder =(Holder)convertView.getTag();
		}

		HiddenLoveInfo info = getItem(position);
		SimpleHeadImageLoader.display(holder.heardimg, info.uid);
		holder.usernametxt.setText(info.nickname);
		
		// Tags are rewritten on every bind, so a recycled row reports its current entry, not the
		// one it showed before.
		holder.removeimg.setTag(info);
		holder.heardimg.setTag(info);
		holder.removeimg.setOnClickListener(remove);
		holder.heardimg.setOnClickListener(toProfile);

		return convertView;
	}
	
	private static class Holder{
		ImageView heardimg;
		TextView usernametxt;
		Button removeimg;
	}
}
