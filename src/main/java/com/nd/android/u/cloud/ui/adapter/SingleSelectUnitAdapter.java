/*
 * Shows tree nodes as indented checkbox rows for picking one unit or department, then closes the
 * screen with the choice. The selected unit and dept ids, set by the caller, decide which row is
 * drawn checked; when neither is set, the row for the current user's unit is checked. Tapping a
 * row's checkbox stores the node's unit, dept and name in the shared PhotoScreenCondition and
 * finishes the hosting activity, so the adapter must be built with an Activity context.
 * setNodeList copies nodes into the internal list that getView reads.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectUnitAdapter extends BaseAdapter implements BaseRefreshAdapter
{
    private static final String TAG = "SingleSelectUnitAdapter";
    private List<TreeNode> nodeList;
    private TreeNode selectTreeNode;

    private Context mContext;
    /**
     * 0 for both ids means nothing is selected; these are also the field defaults.
     */
    private int selectedUnitid;
    private int selectedDeptid;
    private ProfileImageCacheCallback callback = new ProfileImageCacheCallback()
    {

        @Override
        public void refresh(String url, Bitmap bitmap)
        {
            SingleSelectUnitAdapter.this.refresh();
        }

    };

    public SingleSelectUnitAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * The ids are read each time a row is bound, so set them before the list draws, or call
     * refresh afterwards.
     */
    public void setSelectedUnitid(int unitid){
    	selectedUnitid = unitid;
    }
    public void setSelectedDeptid(int deptid){
    	selectedDeptid = deptid;
    }
    
    public List<TreeNode> getNodeList()
    {
        return nodeList;
    }

    public void setNodeList(List<TreeNode> nodeList)
    {
        // The argument must be a list other than getNodeList(). clear runs before addAll, so
        // passing the adapter's own list leaves it empty.
        if (this.nodeList == null)
        {
            this.nodeList = new ArrayList<TreeNode>();
        }
        else
        {
            this.nodeList.clear();
        }

        if (nodeList != null)
        {
            this.nodeList.addAll(nodeList);
        }
    }

    public int getCount()
    {
        return nodeList == null ? 0 : nodeList.size();
    }

    public Object getItem(int position)
    {
        return nodeList == null || nodeList.size() == 0 ? null : nodeList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The holder is built once for each inflated row and stored as the tag, so recycled
            // rows skip findViewById.
            Holder holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.singleselect_unit_item, null);
            holder.unitNameText = (TextView) convertView
                    .findViewById(R.id.singleselect_unit_item_name);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.singleselect_unit_item_checkbox);
            holder.clickListener = new MyOnClickListener();
            holder.checkbox.setOnClickListener(holder.clickListener);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        // setNodeList must have been called first, because nodeList is read here without a null
        // check.
        TreeNode treenode = nodeList.get(position);

        holder.unitNameText.setText(treenode.getNodeName() + "[" + treenode.getCount() + "]");

        // 根据 level 给 item 设置 leftPadding
        holder.paddintleft = 20 * treenode.getLevel();
        // Indentation is 20 pixels per level; a level-1 node gets 20 on the left.
        convertView.setPadding(holder.paddintleft, 10, 0, 10);
        
        // A row is checked when its unit and dept equal the selected pair. If nothing is selected
        // (0/0), the unit row whose unit equals the current user's unit is checked instead. For
        // example, with user unit 15, the unit row with unit 15 is checked.
        if ((treenode.getUnitid() == selectedUnitid && treenode.getDeptid() == selectedDeptid)
        		|| (selectedUnitid == 0 && selectedDeptid == 0 && treenode.getType() == TreeNode.OAPUNITNODETYPE 
        		&& GlobalVariable.getInstance().getCurrentUser() != null
        		&& treenode.getUnitid() == GlobalVariable.getInstance().getCurrentUser().getUnitid()))
        {
            // Both branches set the checkbox, so a recycled row never keeps the previous row's
            // state.
            holder.checkbox.setChecked(true);
        }
        else
        {
            holder.checkbox.setChecked(false);
        }

        // Points the listener at the node shown now, so a tap picks the node on screen.
        holder.clickListener.setTreeNode(treenode);

        return convertView;
    }

    class Holder
    {
        TextView unitNameText;
        CheckBox checkbox;
        int paddintleft = 0;
        MyOnClickListener clickListener;
    }

    class MyOnClickListener implements View.OnClickListener
    {

        TreeNode treeNode;

        public void setTreeNode(TreeNode treeNode)
        {
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v)
        {
            // There is no redraw here, because the activity is about to finish.
            treeNode.toggleSingleChecked();
            // The chosen unit id, dept id and name are stored in the shared PhotoScreenCondition
            // instance before the activity closes.
            PhotoScreenCondition.getInstance().setUnitParam(treeNode.getUnitid(), treeNode.getDeptid(), treeNode.getNodeName());
            ((Activity)mContext).finish();
        }
    }

    public TreeNode getSelectTreeNode()
    {
        return selectTreeNode;
    }

    public void setSelectTreeNode(TreeNode selectTreeNode)
    {
        this.selectTreeNode = selectTreeNode;
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

}
