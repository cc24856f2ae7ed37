/*
 * Lists organisational units by code and name. The search_org_list_item layout is inflated once
 * for each recycled view, and its views are kept in a Holder tag. Tapping the row or its add
 * button opens a UnitDetailOnClickListener built for that row's unit. refresh wraps
 * notifyDataSetChanged, and setList only swaps the list reference, so a refresh is needed after
 * setList.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.ui.event.UnitDetailOnClickListener;
import com.nd.android.u.oap.sass.R;

import java.util.List;
import java.util.Map;

public class SearchOrgAdapter extends BaseAdapter implements RefreshBaseAdapter {

	private Context context = null;
	
	private List<OapUnit> list = null;
	
	public SearchOrgAdapter(Context context, List<OapUnit> list) {
		this.context = context;
		this.list = list;
		
	}
	
	
	public SearchOrgAdapter(Context context, List<OapUnit> unitList, Map<String, String> imgUrlMap) {
		super();
		this.context = context;
		this.list = unitList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, which keeps getView from being called with the null that
		// getItem would return.
		return this.list==null?0:this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list == null ? null : this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OapUnit oapunit = (OapUnit)getItem(position);
		if(convertView == null){
			Holder holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_org_list_item, null);
			holder.unitid		= (TextView)convertView.findViewById(R.id.search_org_list_item_unitid);
			holder.unitname 	= (TextView)convertView.findViewById(R.id.search_org_list_item_unitname);
			holder.heardimg		= (ImageView)convertView.findViewById(R.id.search_org_list_item_img);
			holder.addbtn		= (ImageButton)convertView.findViewById(R.id.search_org_list_item_btn_add);
		 	convertView.setTag(holder);
		}
		
		 // The tag is always present, because every view this adapter creates gets a Holder at
		 // inflation.
		 Holder holder = (Holder)convertView.getTag();
		 holder.unitid.setText(oapunit.getUnitcode());
		 holder.unitname.setText(oapunit.getUnitname());
		 // New listeners are made on every bind, not at inflation, so a recycled row opens the
		 // unit now at its position. A listener set only once would keep pointing at the first
		 // unit that view showed.
		 holder.addbtn.setOnClickListener(new UnitDetailOnClickListener(context, oapunit));
		 convertView.setOnClickListener(new UnitDetailOnClickListener(context, oapunit));
		
		return convertView;
	}

	
	class Holder{
		ImageView heardimg;
		TextView unitname,unitid;
		ImageButton addbtn;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
	
	public List<OapUnit> getList() {
		return this.list;
	}

	public void setList(List<OapUnit> list) {
		this.list = list;
	}

}
