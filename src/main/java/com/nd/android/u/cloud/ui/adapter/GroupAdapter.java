/*
 * Feeds an expandable list whose section rows are OapGroups and whose child rows are the OapGroup
 * entries inside each section. setOapGroups copies the given sections into the adapter's own list.
 * The getters return null, zero or a default when that list is absent or a section position is
 * past its end. Child rows are GroupView widgets filled by initComponentValue, while section rows
 * show the section name and its child count in brackets. refresh limits notifyDataSetChanged to
 * about one call per 500 ms by posting a delayed message to a handler.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.view.widge.GroupView;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG="GroupAdapter";
	private Context mContext;
	private List<OapGroups> oapGroups;
	
	private boolean selectedModule;
	private Handler parentHandler=null;
	
	public GroupAdapter(Context context){
		this.mContext = context;	
	}
	
	public GroupAdapter(Context context, boolean selectedModule, Handler parentHandler) {
		super();
		this.mContext = context;
		this.selectedModule = selectedModule;
		this.parentHandler = parentHandler;
	}



	/**
	 * Reuses one list and replaces its contents, so a reference taken from getOapGroups reflects
	 * later calls. No change is notified here.
	 */
	public void setOapGroups(List<OapGroups> groups) {
		if (this.oapGroups == null) {
			this.oapGroups = new ArrayList<OapGroups>();
		} else {
			this.oapGroups.clear();
		}
		this.oapGroups.addAll(groups);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return oapGroups == null || oapGroups.size() <= groupPosition || oapGroups.get(groupPosition) == null ? null : oapGroups.get(groupPosition).getGroup(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the group's gid, which hasStableIds promises stay tied to the same item; a
		// null child or an out-of-range section gives 0.
		return oapGroups == null || oapGroups.size() <= groupPosition || oapGroups.get(groupPosition).getGroup(childPosition) == null ? 0 : oapGroups.get(groupPosition).getGroup(childPosition).getGid();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView=new GroupView(mContext);
		}
		// Tags on the row record its kind (0 here, -1 on section rows) and its section and child
		// positions, so code holding only the view can find the item.
		convertView.setTag(R.id.grouplist_list_group,0);		
		convertView.setTag(R.id.grouplist_groups_item_count,groupPosition);
		convertView.setTag(R.id.grouplist_groups_item_name,childPosition);
		OapGroup oapGroup=oapGroups.get(groupPosition).getGroup(childPosition);
		if (convertView instanceof GroupView) {
			GroupView groupView=(GroupView)convertView;
			groupView.initComponentValue(oapGroup);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return oapGroups == null || oapGroups.size() <= groupPosition ? 0 : oapGroups.get(groupPosition).getGroupListSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return oapGroups == null || oapGroups.size() <= groupPosition ? null : oapGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return oapGroups != null ? oapGroups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		View view=convertView;
		// An out-of-range section position skips binding and returns convertView unchanged.
		if(groupPosition < oapGroups.size()){
			OapGroups oapGroup=oapGroups.get(groupPosition);
			if (convertView==null) {
				LayoutInflater layoutInflater= LayoutInflater.from(mContext);
				view=layoutInflater.inflate(R.layout.grouplist_groups_item,null);
				Holder holder=new Holder();
				holder.groupNameTextView=(TextView)view.findViewById(R.id.grouplist_groups_item_name);
				holder.groupCountTextView=(TextView)view.findViewById(R.id.grouplist_groups_item_count);
				view.setTag(holder);
			}else{
				view=convertView;
			}
			view.setTag(R.id.grouplist_list_group,-1);
			Holder holder=(Holder)view.getTag();
			if(oapGroup!=null){
				holder.groupNameTextView.setText(oapGroup.getGroupsName());
				holder.groupCountTextView.setText("["+oapGroup.getGroupListSize()+"]");
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	protected long preRefreshTime = 0;
	protected int count = 0;
	/**
	 * Notifies at once when more than 500 ms have passed since the last notify. Otherwise the
	 * first deferred call posts one message 500 ms later, and further calls only raise count.
	 * Example: a notify at t=0 followed by calls at t=200 and t=300 posts one message; at t=700
	 * the handler's refresh passes the check and notifies once for both calls.
	 */
	public void refresh(){
		if(System.currentTimeMillis() - preRefreshTime > 500){
			this.notifyDataSetChanged();
			count = 0;
			preRefreshTime = System.currentTimeMillis();
		} else {
			if(count == 0)
				handler.sendEmptyMessageDelayed(0, 500);
			count ++;
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Bound to the thread that builds the adapter, so the deferred refresh runs on that thread's
	 * looper.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refresh();
		}
	};
	
	class Holder {
		TextView groupNameTextView;
		TextView groupCountTextView;
	}

	public List<OapGroups> getOapGroups() {
		return oapGroups;
	}
	
}
