/*
 * Shows one user card: an image, name, signature and department for the uid held in its FlowTag.
 * setFlowTag first decides, from the profile user-show cache, whether the card shows a user-show
 * picture or a head image, then sizes the image and fills the text. loadImage, reLoadImage and
 * recycle bind and release the bitmap, with isRecyle recording whether an image is currently
 * bound. refresh receives bitmaps that arrive later from the user-show cache and drops them once
 * the card is recycled. A click on the image opens the user's profile, and a long click opens a
 * conversation with that user.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileUserShowImageCacheCallback;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

public class FlowView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, ProfileUserShowImageCacheCallback
{
    private static final String TAG = "FlowView";

    private Context mContext;

    private ImageView mImageView;
    
    private ImageView mMaskImageView;

    private TextView mUserNameText;

    private TextView mSignText;

    private TextView mDepartNameText;

    /**
     * Only stored and read through its accessors here; nothing in this class acts on it.
     */
    private boolean addParentView = false;

    private FlowTag flowTag;

    private int columnIndex;

    private int rowIndex;

    private Handler viewHandler;

    /**
     * True while no image is bound. It starts true, so refresh ignores bitmaps until loadImage or
     * reLoadImage runs, and recycle does nothing until then.
     */
    private boolean isRecyle = true;
    
    /**
     * Chooses the image source and shape: the user-show cache with a tall image when true, or the
     * head image loader with a square image when false.
     */
    private boolean isUserShow = false;

    public FlowView(Context context, int width)
    {
        super(context);
        this.mContext = context;
        init(width);
    }

    public boolean isAddParentView()
    {
        return addParentView;
    }

    public void setAddParentView(boolean addParentView)
    {
        this.addParentView = addParentView;
    }
    
    /**
     * Recomputed from the cache manager on each setFlowTag, before the image is sized, so a reused
     * card picks up the right mode for its new uid.
     */
    public void initDisplayUserShow()
    {
        if(flowTag != null)
        {
            isUserShow = OapApplication.getmProfileUserShowImageCacheManager().hasShowUpdateTime(flowTag.getUid());
        }
    }
    
    public boolean isUserShow()
    {
        return isUserShow;
    }
    
    public void setUserShow(boolean isUserShow)
    {
        this.isUserShow = isUserShow;
    }

    private void init(int width)
    {
        LayoutInflater.from(mContext).inflate(R.layout.flowview_item, this, true);
        mUserNameText = (TextView)findViewById(R.id.flowview_item_text_name);
        mSignText = (TextView)findViewById(R.id.flowview_item_text_sign);
        mImageView = (ImageView)findViewById(R.id.flowview_item_image);
        mDepartNameText = (TextView)findViewById(R.id.flowview_item_text_departname);
        mMaskImageView = (ImageView)findViewById(R.id.flowview_item_iamge_mask);
        // The signature text is 10 pixels narrower than the card; for example, width 200 gives
        // 190.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((width - 10), LinearLayout.LayoutParams.WRAP_CONTENT);
        mSignText.setLayoutParams(lp);

        // Only the image is wired for clicks, so taps elsewhere on the card do not open the
        // profile.
        mImageView.setOnClickListener(this);
        setFocusable(false);
        mImageView.setFocusable(false);
    }

    /**
     * Fills the name, signature and department text. For the logged-in user it first uses the
     * current user's name and signature and hides the mask. It then overwrites both fields with
     * the cached user's comment and signature whenever that user is cached, so cached data wins.
     */
    public void initValue()
    {
        if (flowTag != null)
        {
            if (flowTag.getUid() == GlobalVariable.getInstance().getUid() && GlobalVariable.getInstance().getCurrentUser() != null)
            {
                String name = GlobalVariable.getInstance().getCurrentUser().getUsername();
                if (name != null && !"".equals(name))
                {
                    mUserNameText.setVisibility(View.VISIBLE);
                    mUserNameText.setText(TextHelper.getFliteStr(name));
                }
                else
                {
                    mUserNameText.setVisibility(View.GONE);
                }
                String sign = GlobalVariable.getInstance().getCurrentUser().getSignature();
                // A signature that is empty or is the literal text "null" counts as absent and
                // hides the field.
                if (sign != null && !"".equals(sign) && !"null".equals(sign.trim()))
                {
                    mSignText.setVisibility(View.VISIBLE);
                    mSignText.setText(TextHelper.getFliteStr(sign));
                }
                else
                {
                    mSignText.setVisibility(View.GONE);
                }
                mMaskImageView.setVisibility(View.GONE);
            }
            // This lookup runs for every uid, including the logged-in user.
            OapUser user = UserCacheManager.getInstance().getUser(flowTag.getUid());
            if (user != null)
            {
                // The name line shows the cached user's comment field and is hidden when that
                // field is empty.
                if (user.getComment() != null && !"".equals(user.getComment()))
                {
                    mUserNameText.setVisibility(View.VISIBLE);
                    mUserNameText.setText(TextHelper.getFliteStr(user.getComment()));
                }
                else
                {
                    mUserNameText.setVisibility(View.GONE);
                }

                String sign = user.getSignature();
                // Unlike the current-user branch, this branch trims first, so an all-blank
                // signature also hides the field.
                if (sign != null && !"".equals(sign.trim()) && !"null".equals(sign.trim()))
                {
                    mSignText.setVisibility(View.VISIBLE);
                    mSignText.setText(TextHelper.getFliteStr(user.getSignature()));
                }
                else
                {
                    mSignText.setVisibility(View.GONE);
                }
            }

            if (flowTag != null)
            {
                // The department name is resolved and cached by FlowTag on first use.
                mDepartNameText.setText(TextHelper.getFliteStr(flowTag.getDepartName()));
            }
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (flowTag != null)
        {
            // Returning true consumes the long press, so no click follows it.
            NdChatCommplatform.openConversationByUser(flowTag.getUid(), mContext);
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        PubFunction.toTweetProfileActivity(mContext, flowTag.getUid());
    }

    /**
     * Binds the image unconditionally and marks the card as bound. In user-show mode the cache may
     * return a placeholder at once and deliver the real bitmap later through refresh, because this
     * card is passed as the callback.
     */
    public void loadImage()
    {
        if (flowTag != null)
        {
            if (isUserShow)
            {
                mImageView.setImageBitmap(OapApplication.getmProfileUserShowImageCacheManager().get(flowTag.getUid(), this));
            }
            else
            {
                SimpleHeadImageLoader.display(mImageView, flowTag.getUid());
                // The head-image path also refreshes the text fields; the user-show path does not.
                initValue();
            }
            isRecyle = false;
        }
    }

    /**
     * Does the same work as loadImage, but only when the card is recycled, so repeated calls do
     * not reload an image that is already bound.
     */
    public void reLoadImage()
    {
        if (flowTag != null && isRecyle)
        {
            if (isUserShow)
            {
                mImageView.setImageBitmap(OapApplication.getmProfileUserShowImageCacheManager().get(flowTag.getUid(), this));
            }
            else
            {
                SimpleHeadImageLoader.display(mImageView, flowTag.getUid());
                initValue();
            }
            isRecyle = false;
        }
    }
    
    /**
     * Puts back the default bitmap for the current mode, clears the image tag, and tells the
     * matching cache manager to clear this uid. Setting isRecyle first makes any late refresh
     * callback a no-op.
     */
    public void recycle()
    {
        if (!isRecyle)
        {
            isRecyle = true;
            if (isUserShow)
            {
                mImageView.setImageBitmap(HeadImageCache.mDefaultUserShowBitmap);
                mImageView.setTag(null);
                OapApplication.getmProfileUserShowImageCacheManager().clear(flowTag.getUid());
            }
            else
            {
                mImageView.setImageBitmap(HeadImageCache.mDefaultBitmap);
                mImageView.setTag(null);
                OapApplication.getmProfileHeadImageCacheManager().clear(flowTag.getUid());
            }
        }
    }

    public FlowTag getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(FlowTag flowTag)
    {
        this.flowTag = flowTag;
        if (flowTag != null)
        {
            // Must run before the sizing below, which branches on isUserShow.
            initDisplayUserShow();
            // The cast assumes the image sits in a RelativeLayout inside flowview_item.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            if (lp != null)
            {
                if (isUserShow)
                {
                    // user show images are 3:2 portrait
                    mImageView.getLayoutParams().width = flowTag.getItemWidth() - 10;
                    // Integer math: an item width of 210 gives a width of 200 and a height of 200
                    // * 15 / 10 = 300.
                    mImageView.getLayoutParams().height = mImageView.getLayoutParams().width * 15 / 10;
                    lp.topMargin = 5;
                }
                else
                {
                    mImageView.getLayoutParams().width = flowTag.getItemWidth() - 10;
                    // Head images are square: an item width of 210 gives 200 by 200.
                    mImageView.getLayoutParams().height = mImageView.getLayoutParams().width;
                    lp.topMargin = 5;
                }
                mImageView.setLayoutParams(lp);
            }
            initValue();
        }
    }

    public int getColumnIndex()
    {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex)
    {
        this.columnIndex = columnIndex;
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }

    public Handler getViewHandler()
    {
        return viewHandler;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public FlowView setViewHandler(Handler viewHandler)
    {
        this.viewHandler = viewHandler;
        return this;
    }

    /**
     * Ignores null bitmaps and any bitmap that arrives after recycle, so a reused or released card
     * is not overwritten.
     */
    @Override
    public void refresh(String url, Bitmap bitmap)
    {
        if(bitmap != null && !isRecyle)
        {
            mImageView.setImageBitmap(bitmap);
        }
    }
    
    /**
     * The switch has no effect. The method always returns false, so this view never consumes
     * touches and they go back to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            break;
        }
        return false;
    }

    /**
     * Returns an empty string when there is no tag or the user is not cached. Otherwise it returns
     * column and row, a label from resources, the user name, then the uid. For example, column 1,
     * row 3 and uid 42 give "1,3" + label + name + ",42".
     */
    public String getUserName()
    {
        if (flowTag == null)
        {
            return "";
        }
        StringBuffer strBuf = new StringBuffer();
        OapUser user = UserCacheManager.getInstance().getUser(flowTag.getUid());
        if (user != null)
        {
            strBuf.append(columnIndex + "," + rowIndex + getResources().getString(R.string.user_name) + user.getUserName() + "," + flowTag.getUid());
        }
        return strBuf.toString();
    }
}
