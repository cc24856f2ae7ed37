/*
 * Extends the base tweet-list adapter with one extra row at position 0 while unit notices are
 * present: a flipping panel of notice titles. getCount, getItem and getItemViewType shift
 * positions by one while the notice list is non-empty, and every other row is delegated to the
 * base class. Tapping a notice title opens a web page built from that notice's id and the current
 * user's session. setData, setUnitNotifyData and clearUnitNotifyData each recompute mNewsNotifyPos
 * from the notice and tweet counts.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.news.ScrollLayoutFlip;
import com.nd.android.u.cloud.news.UnitNotifyItem;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.type.TweetList;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Title:微博列表的界面管理
 * </pre>
 */
public class TweetListAdapter extends TweetListAdapterBase {
	/**
	 * View-type id of the header row; CONTENT_TYPE_COUNT has to stay larger than this and every
	 * type the base class returns.
	 */
	public static final int CONTENT_TYPE_UNITNEWS	= 9;
    public static final int CONTENT_TYPE_COUNT		= 10;
                    
    /**
     * Holds copies made in setUnitNotifyData; whether it is empty decides if the header row
     * exists.
     */
    private List<UnitNotifyItem> mUnitNotifyList;
    
    private int mNewsNotifyPos = 0;
    
    public TweetListAdapter(Context context, ImageFetcher avatarFetcher, ImageFetcher usrImageFetcher) {
        super(context, avatarFetcher, usrImageFetcher);
        mUnitNotifyList = new ArrayList<UnitNotifyItem>();
    }

    @Override
    public int getCount() {
        // Example: 5 tweets plus any notices gives 6 rows.
        int count = super.getCount();

        if (mUnitNotifyList.size() > 0) {
            ++count;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object rstObject = null;

        // With notices, position 0 is the header and returns null, and later positions shift down
        // by one, e.g. position 3 gives base item 2; out-of-range positions return null.
        if (position != 0 || mUnitNotifyList.size() <= 0) {
            if (mUnitNotifyList.size() > 0) {
                --position;
            }
            
            if (position < super.getCount()) {
                rstObject = super.getItem(position);
            }
        }

        return rstObject;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && mUnitNotifyList.size() > 0) ? CONTENT_TYPE_UNITNEWS : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return CONTENT_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        
        // The header has its own view type, so a recycled convertView here is always an
        // everyday_news layout whose tag is a CommomViewHolder.
        if (viewType == CONTENT_TYPE_UNITNEWS) {
            CommomViewHolder  holder;
            if (convertView == null) {
                holder = new CommomViewHolder();
                
                convertView = mInflater.inflate(R.layout.everyday_news, null);
                
                holder.tvNewTitle = (TextView)convertView.findViewById(R.id.tvNewTitle);
                holder.ivImg = (ImageView)convertView.findViewById(R.id.ivImg);
                holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
                holder.scroll = (ScrollLayoutFlip)convertView.findViewById(R.id.scroll);
                
                holder.ivImg.setBackgroundResource(R.drawable.xy_school);
                
                convertView.setTag(holder);
            } else {
                holder = (CommomViewHolder) convertView.getTag();
            }
            //设置数据
            if (holder.scroll != null) {
                // Pages are rebuilt on every bind: one rss_item per notice, each tagged with its
                // list index for the click listener, then the panel flips back to the first page.
                holder.scroll.removeAllViews();
                int cnt = mUnitNotifyList.size();
                
                for (int i = 0; i < cnt; i++) {
                    View oneView = mInflater.inflate(R.layout.rss_item, null);
                    
                    TextView tv2Title = (TextView)oneView.findViewById(R.id.tv2Title);
                    
                    UnitNotifyItem item = mUnitNotifyList.get(i);
                    
                    tv2Title.setText(item.title);
                    tv2Title.setOnClickListener(unitNotifyLlistener);
                    tv2Title.setTag(i);
                    oneView.setTag(i);
                        
                    holder.scroll.addView(oneView);
                }
                
                holder.scroll.setToScreen(0);
            }
            
            if (holder.tvNewTitle != null) {
                holder.tvNewTitle.setText(R.string.school_notice);
            }
        } else {
            convertView = super.getView(position, convertView, parent);
        }

        return convertView;
    }

	@Override
	public void setData(TweetList data) {
		super.setData(data);
		
		// mNewsNotifyPos becomes 1 when notices exist; then, if base data is set, 3 when there are
		// more than 2 tweets, otherwise the offset plus the tweet count. Example: notices with 2
		// tweets gives 3; no notices with 1 tweet gives 1.
		int pos = 0;
		
		if (mUnitNotifyList.size() > 0) {
            ++pos;
            mNewsNotifyPos = pos;
		}
		
        if (super.getData() != null) {
            int cnt = super.getCount();
            if (cnt > 2) {
                mNewsNotifyPos = 3;
            } else {
            	mNewsNotifyPos = pos + cnt;
            }
        }
	}

	public void setUnitNotifyData(List<UnitNotifyItem> itemlist) {
	    // Copies only notify_id, title and add_time into new objects, so later changes to the
	    // caller's list do not reach the adapter.
	    mUnitNotifyList.clear();
	    
	    for (UnitNotifyItem item : itemlist) {
	        UnitNotifyItem addItem = new UnitNotifyItem();
	        
	        addItem.notify_id	= item.notify_id;
	        addItem.title 		= item.title;
	        addItem.add_time 	= item.add_time;
	        
	        mUnitNotifyList.add(addItem);
	    }
	    
	    int pos = 0;
        
        if (mUnitNotifyList.size() > 0) {
            ++pos;
            mNewsNotifyPos = pos;
        }
        
        if (super.getData() != null) {
            int cnt = super.getCount();
            if (cnt > 2) {
                mNewsNotifyPos = 3;
            } else {
                mNewsNotifyPos = pos + cnt;
            }
        }
	}

	public void clearUnitNotifyData() {
	    if (mUnitNotifyList.size() > 0) {
	        // The decrement is overwritten below whenever base data is set.
	        --mNewsNotifyPos;
	    }
	    
	    mUnitNotifyList.clear();
	    
	    int pos = 0;
        if (super.getData() != null) {
            int cnt = super.getCount();
            if (cnt > 2) {
                mNewsNotifyPos = 3;
            } else {
                mNewsNotifyPos = pos + cnt;
            }
        }
	}
	
	private View.OnClickListener unitNotifyLlistener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The tag set in getView is the notice index; it is checked against the current list
            // size before use.
            int index = 0;
            if( arg0 != null) {
                index = (Integer)arg0.getTag();
            }
            if( index < mUnitNotifyList.size()) {
                UnitNotifyItem item = mUnitNotifyList.get(index);
                String URL = "http://desk.oa.example/m_notice/show/%d/?sid=%s&uid=%d&un_showbar=3";
                UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
                
                // Fills the notice id, session id and OAP user id into the page address template.
                String buss_url = String.format(URL, item.notify_id, user.getSessionId(), user.getOapUid());

                // Opens the notice page in WebViewActivity with the return and title flags both
                // off.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, buss_url);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
                mContext.startActivity(intent);
            }
        }
    };
}
