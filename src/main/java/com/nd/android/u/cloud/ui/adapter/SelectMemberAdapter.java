/*
 * Shows tree nodes as TreeNodeView rows in department-checkbox mode, backed by a list the adapter
 * owns. setNodeList copies the given nodes into that list, and getCount, getItem and getView read
 * from it. The image-cache callback and refresh both call notifyDataSetChanged, so every row
 * redraws. The inner click listener toggles a node's check state and then redraws the list.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.view.widge.TreeNodeView;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberAdapter extends BaseAdapter implements BaseRefreshAdapter
{
    private static final String TAG = "SelectUnitAdapter";
    private List<TreeNode> nodeList;
    private TreeNode selectTreeNode;
    private RadioGroup radioGroup;
    private Context mContext;
    /**
     * Image-cache hook: each image that finishes loading redraws the whole list through refresh.
     */
    private ProfileImageCacheCallback callback = new ProfileImageCacheCallback()
    {

        @Override
        public void refresh(String url, Bitmap bitmap)
        {
            SelectMemberAdapter.this.refresh();
        }

    };

    public SelectMemberAdapter(Context context)
    {
        mContext = context;
        radioGroup = new RadioGroup(context);
    }

    public List<TreeNode> getNodeList()
    {
        return nodeList;
    }

    public void setNodeList(List<TreeNode> nodeList)
    {
        // Passing the adapter's own list back returns early. Clearing it first would also empty
        // the source, and addAll would then copy nothing.
        if (nodeList != null && nodeList == this.nodeList)
        {
            return;
        }
        // The internal list is created on the first call and reused after that. A null argument
        // leaves it empty rather than null, so getCount then returns 0.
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
        // An empty list returns null instead of throwing. A non-empty list still throws for a
        // position outside its range.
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
            // Every new row view is given this adapter, so the row can reach it.
            convertView = new TreeNodeView(mContext, TreeNodeView.CHECKBOXMODULE_DEPART, this);
        }
        TreeNodeView leafView = (TreeNodeView) convertView;
        if (position < nodeList.size())
        {
            TreeNode treeNode = nodeList.get(position);
            leafView.setNode(treeNode);
        }
        return convertView;
    }

    public TreeNode getSelectTreeNode()
    {
        return selectTreeNode;
    }

    public void setSelectTreeNode(TreeNode selectTreeNode)
    {
        this.selectTreeNode = selectTreeNode;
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
            // The node's state changes first, so the redraw that follows shows the new check
            // state.
            treeNode.toggleChecked();
            notifyDataSetChanged();
        }
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

}
