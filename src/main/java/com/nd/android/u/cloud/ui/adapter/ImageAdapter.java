/*
 * Grid adapter that shows a face image and a name for each user id in list, revealed in pages of
 * 40. Callers grow the visible count with addPage() and reset it with setList() or initValue().
 * getCount() caps that count at the list size. getView() binds the signed-in user from
 * GlobalVariable with the mask hidden, and any other id from UserCacheManager with the mask shown.
 * For other ids it loads the face image only while the scroll status set through
 * setScrollerStatus() is idle.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Zero-based count of pages already revealed; getCount() shows pageNo+1 pages.
	 */
	private int pageNo=0;
	private final int PAGESIZE=40;
	private Context mContext;
	ArrayList<Long> list;
	/**
	 * Width given by the caller; each face image is sized to a quarter of it minus 10. A value of
	 * 0 keeps the inflated layout size.
	 */
	private int mWidth;
	
	public ImageAdapter(Context ct, int width) {
		mContext=ct;
		mWidth=width;
	}
	
	public void setList(ArrayList<Long> list){
		this.list=list;
		pageNo=0;
	}
	
	public void initValue(){
		pageNo=0;
	}
	
	private int mScrollerStatus;
	/**
	 * Keeps the last scroll state so getView() can skip image loading while the grid moves. It is
	 * compared with OnScrollListener.SCROLL_STATE_IDLE.
	 */
	public void setScrollerStatus(int stattus){
		mScrollerStatus = stattus;
	}
	
	public void addPage(){
		pageNo++;
	}
	
	@Override
	public int getCount() {
		int msgcount=0;
		if(list!=null){
			// Takes the smaller of the revealed slots and the list size. With 100 ids, pageNo 0
			// gives 40, pageNo 1 gives 80 and pageNo 2 gives 100 rather than 120.
			msgcount=(pageNo+1)*PAGESIZE<=list.size() ? (pageNo+1)*PAGESIZE : list.size();
		}
		return msgcount;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(list!=null && position < list.size()) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;  
        //如果缓存convertView为空，则需要创建View  
        if(convertView!=null){  
            holder=(Holder)convertView.getTag();  
        }else{  
            convertView=LayoutInflater.from(mContext).inflate(R.layout.image_grid_item,null);  
            holder=new Holder();
            
            holder.mFaceImageView = (ImageView)convertView.findViewById(R.id.image_grid_item_img_face);
            holder.nameText=(TextView)convertView.findViewById(R.id.image_grid_item_text_name);
            holder.mMaskImageView = (ImageView)convertView.findViewById(R.id.image_grid_item_img_mask);
            
            // The face size is set once per newly inflated row; with mWidth 720 each side becomes
            // 720/4 - 10 = 170.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mFaceImageView.getLayoutParams();
            if(lp != null && mWidth != 0) {
            	lp.width = mWidth/4 - 10;
            	lp.height = mWidth/4 - 10;
            	holder.mFaceImageView.setLayoutParams(lp);
            } else if (mWidth != 0) {
            	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mWidth/4 - 10, mWidth/4 - 10);
            	holder.mFaceImageView.setLayoutParams(lp2);
            }
            convertView.setTag(holder);  
        }
        
        // Positions outside the list leave the recycled row as it was.
        if(list!=null && position < list.size()) {
        	long uid = list.get(position);
        	// The signed-in user's own id is drawn from the current user record, keyed by
        	// getUid(), and is the only case that hides the mask.
        	if(uid == GlobalVariable.getInstance().getUid()) {
        		if(GlobalVariable.getInstance().getCurrentUser() != null) {
        			BindUser user = GlobalVariable.getInstance().getCurrentUser();
        			SimpleHeadImageLoader.display(holder.mFaceImageView, user.getUid());
		            holder.nameText.setText(TextHelper.getFliteStr(user.getUsername()));
		            holder.mMaskImageView.setVisibility(View.GONE);	
        		}
        	} else {
        		holder.mMaskImageView.setVisibility(View.VISIBLE);
        		OapUser user = UserCacheManager.getInstance().getUser(uid);
        		if(user != null) {
        			holder.nameText.setText(TextHelper.getFliteStr(user.getUserName()));
	        		// While scrolling, the default bitmap stands in and the image tag is cleared.
	        		// The image is displayed by fid on a later bind, once the grid is idle.
	        		if (mScrollerStatus == OnScrollListener.SCROLL_STATE_IDLE) 
	        		{
	    				SimpleHeadImageLoader.display(holder.mFaceImageView, user.getFid());
	    			}
	    			else 
	    			{
	    				holder.mFaceImageView.setTag(null);
	    				holder.mFaceImageView.setImageBitmap(HeadImageCache.mDefaultBitmap);	    				
	    			}
        		} else {
        			holder.nameText.setText("");
        			holder.mFaceImageView.setTag(null);
        			holder.mFaceImageView.setImageBitmap(HeadImageCache.mDefaultBitmap);
        		}
        	}
        } 
		return convertView;
	}
	
	class Holder{
		ImageView mFaceImageView;
		TextView nameText;
		ImageView mMaskImageView;
	}
}
