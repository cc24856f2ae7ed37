/*
 * Shows a two-row list in a dialog and lets the user pick one row, drawing the picked row black
 * and the other gray. onCreate builds the row texts, attaches MyAdapter and wires both buttons; a
 * row click stores its position in m_iPermission and redraws the list. The set button passes 1
 * minus that position to the registered listener and then closes the dialog, while cancel only
 * closes it.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * des:选择权限对话框
 *
 */
public class DlgPermissionSet extends Dialog
{
    private Button m_btnCancel;
    private Button m_btnSet;
	private ListView m_lvPermission;
	private MyAdapter m_Adapter;
	ArrayList<HashMap<String, Object>> m_listItem;
	/**
	 * Position of the highlighted row: the constructor value is used unchanged as a row position
	 * for the first drawing, and each row click overwrites it with the clicked position, 0 or 1.
	 */
	private int m_iPermission;
	private Context m_context;
	
	private OnDlgPmsDismissListener mDismissListener;
    public interface OnDlgPmsDismissListener
    {// 对话框消失前触发
    	void getPermission(int iPermission);
    }
	
    /**
     * Only one listener is kept; a later call replaces the earlier one, and with null the set
     * button just dismisses.
     */
    public void setOnAfterDismissListener(OnDlgPmsDismissListener dismissListener)
    {
        mDismissListener = dismissListener;
    }
    
    public DlgPermissionSet(Context context, int iPermission, int Resid)
    {
        super(context, Resid);
        m_iPermission = iPermission;
        m_context	  = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_set);  
        
        m_btnCancel 	= (Button)findViewById(R.id.button_cancel);
        m_btnSet 		= (Button)findViewById(R.id.button_set);
        m_lvPermission	= (ListView)findViewById(R.id.list_view_permission);
        
        // Must run before the adapter is attached, because MyAdapter.getCount reads m_listItem.
        initListItems();
        
        m_Adapter = new MyAdapter(m_context);
        m_lvPermission.setAdapter(m_Adapter);
        m_lvPermission.setOnItemClickListener(itemClickListener);
        
        m_btnCancel.setOnClickListener(clickListener);
        m_btnSet.setOnClickListener(clickListener);
    }
    
    private void initListItems()
    {
    	// Each row is a map whose "ItemTitle" entry holds the text getView shows; row 0 is the
    	// permission_to_friends string, row 1 the permission_hide string.
    	m_listItem = new ArrayList<HashMap<String, Object>>();//存放文字
        HashMap<String, Object> map;
        
        map = new HashMap<String, Object>();
        map.put("ItemTitle", m_context.getResources().getString(R.string.permission_to_friends));//文字
        m_listItem.add(map);
        
        map = new HashMap<String, Object>();
        map.put("ItemTitle", m_context.getResources().getString(R.string.permission_hide));//文字
        m_listItem.add(map);
    }
    
    private OnItemClickListener itemClickListener = new OnItemClickListener()
    {
		@Override
		public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id)
		{
			m_iPermission = position;
			// Redraws all rows so getView recolors each one against the new m_iPermission.
			m_Adapter.notifyDataSetChanged();
		}
    };
    
    
    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {// 按钮的处理事件
            switch (v.getId())
            {
                case R.id.button_cancel:
                    DlgPermissionSet.this.dismiss();
                    break;
                case R.id.button_set:
                {
                	if (mDismissListener != null)
                	{// 触发传递参数的事件
                		// Turns the row position into the reported value: row 0 gives 1, row 1
                		// gives 0.
                		mDismissListener.getPermission(1 - m_iPermission);//第一项为“仅好友可见”，其值为1
                	}
                	DlgPermissionSet.this.dismiss();
                	break;
                }
                default:
                	break;
            }
        }
    };

	/**
	 * Draws each row from m_listItem and colors it by comparing its position with the outer
	 * m_iPermission, so it only works after initListItems has run.
	 */
	public class MyAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;

        public MyAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }
 
        public int getCount()
        {
            return m_listItem.size();
        }
 
        public Object getItem(int arg0)
        {
            return null;
        }
 
        public long getItemId(int arg0)
        {
            return 0;
        }
 
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {//如果重用视图为空,则重新说获取视图
                convertView = this.mInflater.inflate(R.layout.permission_list_item, null);
            }
            TextView tvPermission = (TextView)convertView.findViewById(R.id.permission_list_item);
            // Both text and color are set on every call, since a recycled view still carries the
            // previous row's text and color.
            tvPermission.setText(m_listItem.get(position).get("ItemTitle").toString());
            if (position == m_iPermission)
            {//设置颜色
            	tvPermission.setTextColor(Color.BLACK);
            }
            else
            {
            	tvPermission.setTextColor(Color.GRAY);
            }
            return convertView;
        }
        
	} //end class MyAdapter

}
