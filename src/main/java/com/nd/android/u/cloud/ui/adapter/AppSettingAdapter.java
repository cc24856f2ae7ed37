/*
 * Feeds a settings list of OapApp entries, binding each row's name, icon, grouped background and
 * install indicator. The list is handed in with setAppList, and the owner calls refresh so the
 * view redraws; getCount and getItem treat a null list as empty. getView picks the background and
 * icon from the row's position and the list size, and entries whose appid is -1 get a fixed icon
 * with no indicator.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class AppSettingAdapter  extends BaseAdapter {
	private static final String TAG = "AppSettingAdapter";
	private Activity context = null;
	private ArrayList<OapApp> appList = null;
	
	public ArrayList<OapApp> getList(){
		return appList;
	}
	
	public AppSettingAdapter(Activity context) {
		this.context = context;		
	}
	
	@Override
	public int getCount() {	
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList == null ? null : appList.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OapApp oapapp = (OapApp) getItem(position);

		
		// Views are inflated once and their looked-up children cached in a Holder tag, so recycled
		// rows skip findViewById.
		if (null == convertView) 
		{
			               
			Holder holder = new Holder();	
				
            convertView = LayoutInflater.from(context).inflate(R.layout.appsetting_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.appplug_app_txt);	
            holder.unann=(TextView) convertView.findViewById(R.id.appplug_app_unann);
            holder.logo = (ImageView) convertView.findViewById(R.id.appplug_img_logo);
            holder.nextto = (ImageView) convertView.findViewById(R.id.appplug_app_ann);
            holder.apply=(RelativeLayout) convertView.findViewById(R.id.appplug_layout);
        
            convertView.setTag(holder);
        }
        
		Holder holder = (Holder) convertView.getTag();
		
		holder.name.setText(oapapp.getName());
        

		// A lone item gets the one-item background and the fixed icon with both indicators hidden,
		// whatever its appid.
		if(getCount()==1)
		{
			holder.logo.setImageResource(R.drawable.clear_msg);
			holder.apply.setBackgroundResource(R.drawable.preference_one_item);
			 holder.nextto.setVisibility(View.GONE);
			 holder.unann.setVisibility(View.GONE);
		}
		else
		{
			// With several items the background marks position: for example, three items with the
			// last at appid -1 give first, middle and last-item backgrounds, and the last row gets
			// the fixed icon.
			if(position==0)
			{
				holder.apply.setBackgroundResource(R.drawable.preference_first_item);
				SimpleHeadImageLoader.display(holder.logo, GlobalVariable.getInstance().getUid(), oapapp.getAppid(), oapapp.getCode(),SynOapApp.getMenuIconUrl(oapapp.getAppid(), oapapp.getCode(), AppAdapter.F64));
			}
			else
			{
				if(oapapp.getAppid()==-1)
				{
					holder.logo.setImageResource(R.drawable.clear_msg);
					holder.apply.setBackgroundResource(R.drawable.preference_last_item);
				}
				else
				{
					holder.apply.setBackgroundResource(R.drawable.preference_item);
					SimpleHeadImageLoader.display(holder.logo, GlobalVariable.getInstance().getUid(), oapapp.getAppid(), oapapp.getCode(),SynOapApp.getMenuIconUrl(oapapp.getAppid(), oapapp.getCode(), AppAdapter.F64));
				}
			}
			// Indicator choice: appid -1 hides both; otherwise nextto shows for installed apps and
			// unann for the rest.
			if(oapapp.getAppid()==-1) 
			{
				holder.nextto.setVisibility(View.GONE);
				holder.unann.setVisibility(View.GONE);
			}
			else
			{
				if(SynOapApp.isInstallApp(oapapp)) {
					holder.nextto.setVisibility(View.VISIBLE);
					holder.unann.setVisibility(View.GONE);
				}
				else
				{
					holder.nextto.setVisibility(View.GONE);
					holder.unann.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		
		return convertView;
	}
	
	
	/**
	 * Replacing the list does not notify the view; call refresh afterwards.
	 */
	public void setAppList(ArrayList<OapApp> appList){
        this.appList = appList;
    }
	
	public void refresh(){
		notifyDataSetChanged();
	}

	/**
	 * Child views of one row, kept as the row's tag.
	 */
	private class Holder {
        TextView name;
        TextView unann;
		ImageView logo;
		ImageView nextto;
		RelativeLayout apply;
	}

}
