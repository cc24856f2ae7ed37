/*
 * Popup anchored to a view that offers two tweet lists, mine and public, and highlights the active
 * one. onCreate inflates the two rows and registers this object as their click handler.
 * setCurrentType and taps update mCurrentType and move the highlight colour between the rows. Each
 * tap reports the resulting type to the registered listener and dismisses the popup.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.widget.BetterPopupWindow;

public class CycleSelectionView extends BetterPopupWindow implements View.OnClickListener {
	public static final int TWEET_LIST_TYPE_MINE = 0;
	public static final int TWEET_LIST_TYPE_PUBLIC = 1;
	
	private TextView mTxtMyTweetSelection;
	private TextView mTxtPublicTweetSelection;
	
	private OnCycleItemClickListener mOnCycleItemClickListener; 
	
	/**
	 * Holds TWEET_LIST_TYPE_MINE or TWEET_LIST_TYPE_PUBLIC, or any value given to setCurrentType;
	 * its default of 0 is the mine type.
	 */
	private int mCurrentType;
	
	public CycleSelectionView(View anchor) {
		super(anchor);
	}
    
    @Override
    protected void onCreate() {
        super.onCreate();

        LayoutInflater inflater =
                (LayoutInflater) anchor.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater
                .inflate(R.layout.cycle_selection_popup_view, null);

        mTxtMyTweetSelection = (TextView) root.findViewById(R.id.my_tweet_selection);
        mTxtPublicTweetSelection = (TextView) root.findViewById(R.id.public_tweet_selection);
        
        mTxtMyTweetSelection.setOnClickListener(this);
        mTxtPublicTweetSelection.setOnClickListener(this);

        setContentView(root);
    }
    
    public void setOnCycleItemClickListener(OnCycleItemClickListener onCycleItemClickListener) {
    	mOnCycleItemClickListener = onCycleItemClickListener;
    }
    
    public int getCurrentType() {
    	return mCurrentType;
    }
    
    /**
     * Uses the row views assigned in onCreate, so it must run after that. Any value other than
     * TWEET_LIST_TYPE_MINE highlights the public row, while mCurrentType keeps the value as given.
     */
    public void setCurrentType(int value) {
    	Context context = anchor.getContext();
    	
    	mCurrentType = value;
    	if (mCurrentType == TWEET_LIST_TYPE_MINE) {
    		mTxtMyTweetSelection.setBackgroundColor(context.getResources().getColor(R.color.weibo_type_selection_bg));
    		mTxtPublicTweetSelection.setBackgroundResource(R.drawable.cycle_selection_list_item_background);
    	} else {
    		mTxtMyTweetSelection.setBackgroundResource(R.drawable.cycle_selection_list_item_background);
    		mTxtPublicTweetSelection.setBackgroundColor(context.getResources().getColor(R.color.weibo_type_selection_bg));
    	}
    }

    public void onClick(View v) {
        Context context = anchor.getContext();
        
    	switch(v.getId()) {       	
        case R.id.my_tweet_selection:
        	// The highlight changes only when the tapped row differs from the current type.
        	if (mCurrentType != TWEET_LIST_TYPE_MINE) {
        		mCurrentType = TWEET_LIST_TYPE_MINE;    
        		mTxtPublicTweetSelection.setBackgroundResource(R.drawable.cycle_selection_list_item_background);
        		mTxtMyTweetSelection.setBackgroundColor(context.getResources().getColor(R.color.weibo_type_selection_bg));
        	}
        	break;
        case R.id.public_tweet_selection:
        	if (mCurrentType != TWEET_LIST_TYPE_PUBLIC) {
        		mCurrentType = TWEET_LIST_TYPE_PUBLIC;
        		mTxtMyTweetSelection.setBackgroundResource(R.drawable.cycle_selection_list_item_background);
        		mTxtPublicTweetSelection.setBackgroundColor(context.getResources().getColor(R.color.weibo_type_selection_bg));
        	}
        	break;
        }
    	
    	// The listener is called even when the tapped row was already selected, with the unchanged
    	// type, and the popup closes either way.
    	if (mOnCycleItemClickListener != null)
    		mOnCycleItemClickListener.onCycleItemClick(mCurrentType);
        dismiss();
    }
    
    /**
     * Receives the current type after a tap on either row.
     */
    public interface OnCycleItemClickListener {
    	public void onCycleItemClick(int type);
    }
}
