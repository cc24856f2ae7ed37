/*
 * Shows tree nodes as inflated rows, each with a name and count, indentation by level, and a
 * checkbox for choosing several nodes. setNodeList copies nodes into an internal list that getView
 * reads. Each row view has a Holder whose click listener is pointed at the row's current node
 * every time the row is bound. Clicking a checkbox toggles that node and redraws the whole list,
 * so each checkbox is set again from getNodeStatus.
 */
package com.nd.android.u.cloud.ui.adapter;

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
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitAdapter extends BaseAdapter implements BaseRefreshAdapter
{
    private static final String TAG = "SelectUnitAdapter";
    private List<TreeNode> nodeList;
    private TreeNode selectTreeNode;

    private Context mContext;
    private ProfileImageCacheCallback callback = new ProfileImageCacheCallback()
    {

        @Override
        public void refresh(String url, Bitmap bitmap)
        {
            SelectUnitAdapter.this.refresh();
        }

    };

    public SelectUnitAdapter(Context context)
    {
        mContext = context;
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
            Holder holder = new Holder();
            // The holder is built once for each inflated row and stored as the view's tag, so
            // recycled views skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_unit_item, null);
            holder.unitNameText = (TextView) convertView
                    .findViewById(R.id.select_unit_item_name);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.select_unit_item_checkbox);
            // One listener is created for each row view and reused across binds.
            holder.clickListener = new MyOnClickListener();
            holder.checkbox.setOnClickListener(holder.clickListener);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        // setNodeList must have been called before rows are drawn, because nodeList is read here
        // without a null check.
        TreeNode treenode = nodeList.get(position);

        // The label is the name followed by the count in brackets, for example "name[12]".
        holder.unitNameText.setText(treenode.getNodeName() + "[" + treenode.getCount() + "]");

        // 根据 level 给 item 设置 leftPadding
        holder.paddintleft = 20 * treenode.getLevel();
        // Indentation is 20 pixels per level, so a level-2 node gets 40 on the left and 10 at the
        // top and bottom.
        convertView.setPadding(holder.paddintleft, 10, 0, 10);

        // Status 1 means checked; any other value means unchecked. Both branches are needed so a
        // recycled row does not keep the old row's state.
        if (treenode.getNodeStatus() == 1)
        {
            holder.checkbox.setChecked(true);
        }
        else
        {
            holder.checkbox.setChecked(false);
        }

        // Points the listener at the node shown now, so a click on a recycled row toggles the
        // right node.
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
            // The node changes first; the redraw then shows the new state on every row.
            treeNode.toggleChecked();
            notifyDataSetChanged();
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
