/*
 * Shows a flat list of tree nodes as TreeNodeView rows and turns row checkbox clicks into
 * selection changes. setNodeList copies the given nodes into an owned list, and getView resolves
 * each Node through the TreeNodeCacheManager singleton before binding. The adapter registers
 * itself as each row's checkbox listener; onClick updates the shared SelectedMemberQueue and posts
 * message 50 for checked or 51 for unchecked, with the uid, to the parent handler. The head image
 * callback just redraws the list when an image arrives.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.ui.event.CheckBoxOnClickListener;
import com.nd.android.u.cloud.view.widge.TreeNodeView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter extends BaseAdapter implements CheckBoxOnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "BaseTreeAdapter";
    private List<Node> nodeList;
    private Context mContext;

    private boolean checkboxModule = false;
    /**
     * Passed to each row on bind to switch head images on or off.
     */
    private boolean display = true;

    private int selectModule;
    private Handler parentHandler;
    
    /**
     * Handed out through getCallback; redrawing the whole list lets rows pick up newly cached head
     * images.
     */
    private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		
		@Override
		public void refresh(String url, boolean isToGray, Bitmap oBitmap) {
			notifyDataSetChanged();
			
		}
	};

    public TreeAdapter(Context context) {
        this.mContext = context;
    }
    
    public TreeAdapter(Context context, int selectModule, Handler parentHandler){
    	this.mContext = context;
    	this.selectModule = selectModule;
    	this.parentHandler = parentHandler;
    }
    
    public boolean isDisplay() {
        return display;
    }

    public void setDisplayHeaderImageEnable(boolean display) {
        this.display = display;
    }
    
    public ProfileHeadImageCacheCallback getCallback(){
    	return callback;
    }

    public List<Node> getNodeList() {
        return nodeList;
    }

    /**
     * Copies into its own list so later changes to the caller's list do not alter the rows until
     * the next call; null leaves it empty.
     */
    public void setNodeList(List<Node> nodeList) {
        if (this.nodeList == null) {
            this.nodeList = new ArrayList<Node>();
        }
        this.nodeList.clear();
        if (nodeList != null) {
            this.nodeList.addAll(nodeList);
        }
    }

    @Override
    public int getCount() {
        if (nodeList == null) {
            return 0;
        }
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        if (nodeList != null && nodeList.size() != 0) {
            return nodeList.get(position);
        } else {
            return null;
        }
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeView leafView = null;
        if (convertView == null) {
            // The select mode is fixed for a row when it is created.
            convertView = new TreeNodeView(mContext, selectModule);
            leafView = (TreeNodeView) convertView;
            // The adapter becomes the listener only on new rows; recycled rows already have it.
            leafView.setCheckOnClickListener(this);
        } 
        if (leafView == null) {
            leafView = (TreeNodeView) convertView;
        }
        // Positions beyond the current list leave the view bound to whatever it showed before.
        if(position < nodeList.size()) {
            Node node = nodeList.get(position);
            // Each Node is mapped to its cached TreeNode, which the row renders with or without a
            // head image.
            TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
            leafView.setNode(treeNode, display);
        }
        return convertView;
    }

    public boolean isCheckboxModule() {
        return checkboxModule;
    }

    public void setCheckboxModule(boolean checkboxModule) {
        this.checkboxModule = checkboxModule;
    }
    
    public void refresh(List<Node> nodeList) {
        setNodeList(nodeList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick( long fid,  CheckBox checkBox) {
        // A click on the current user's own uid does nothing: no queue change and no message.
        if (fid != GlobalVariable.getInstance().getUid()) {
        	// Without a parent handler the queue is not touched either, so selection only changes
        	// when someone is told.
        	if (parentHandler !=null) {
        		Message message;
        		
        		if(checkBox.isChecked()) {
        			//checkBox选中时
        			message = parentHandler.obtainMessage(50);
        			
        			// If the queue refuses the uid, the box is unchecked again and no message is
        			// sent.
        			if(!SelectedMemberQueue.getInstance().addUid(fid)) {
        				//加入队列失败时取消选中
        				checkBox.setChecked(false);
        				return;
        			}
        		}else{
        			//checkBox未选中
        			message = parentHandler.obtainMessage(51);
        			// The uid is removed before message 51 goes out, so the parent sees the queue
        			// already updated.
        			SelectedMemberQueue.getInstance().removeUid(fid);
        		}
    			
				// The uid travels boxed as a Long in the message object.
				message.obj = fid;
    			parentHandler.sendMessage(message);
			}
        }
    }
    

}
