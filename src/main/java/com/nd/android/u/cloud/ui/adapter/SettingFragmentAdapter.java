/*
 * Supplies the settings pages of a ViewPager: a settings fragment at position 0 and an app
 * fragment at position 1. It forwards the host's lifecycle calls, activity results and commands to
 * whichever of these fragments exist. The page count and titles come from the given title array
 * or, if there is none, from the setting_group string array. getItem keeps the newest fragment of
 * each kind in a field, so the forwarding methods can reach it; before a page is created, those
 * calls do nothing. setContext must run before getItem, since each new fragment is built with
 * mContext.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.sliding.fragment.SettingFragment_App;
import com.nd.android.u.cloud.activity.sliding.fragment.SettingFragment_Setting;
import com.nd.android.u.oap.sass.R;
import com.viewpagerindicator.TitleProvider;

public class SettingFragmentAdapter extends FragmentStatePagerAdapter implements TitleProvider
{
    /**
     * This is read from the application resources when the fields are initialised, before either
     * constructor body runs.
     */
    protected String[] defaulttitles = OapApplication.getContext().getResources().getStringArray(R.array.setting_group);
    protected String[] mTitles = null;
    
    private Context mContext;
    private SettingFragment_Setting mSettingFragment;
    private SettingFragment_App mAppFragment;
    private static final String TAG = "SettingFragmentAdapter";
    private Handler parentHandler;
 
    public SettingFragmentAdapter(FragmentManager fm)
    {
        super(fm);
        mTitles = defaulttitles;
    }
    
    public SettingFragmentAdapter(FragmentManager fm, boolean issuita, Handler handler, String[] titles) {
        super(fm);
        this.parentHandler = handler;
        mTitles = titles;
        // A null title array falls back to the defaults, so getCount then equals the number of
        // default titles.
        if(mTitles == null)
        	mTitles = defaulttitles;
    }
    
    public void setContext(Context context){
    	mContext = context;
    }
    
    @Override
    public Fragment getItem(int position)
    {
    	Fragment fragment = null;
        Bundle args = new Bundle();
        // Only positions 0 and 1 build a fragment; every other position returns null.
        switch (position)
        {
            case 0:
            	// The field is replaced each time the pager creates this page again, so forwarded
            	// calls go to the newest instance.
            	mSettingFragment = new SettingFragment_Setting(mContext);
            	fragment = mSettingFragment;
                // The "fragment" argument holds the page number counted from 1: 1 for settings, 2
                // for apps.
                args.putInt("fragment", position+1);
                fragment.setArguments(args);
                break;
            case 1:
                mAppFragment = new SettingFragment_App(mContext);
                fragment= mAppFragment;
                args.putInt("fragment", position+1);
                fragment.setArguments(args);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return mTitles.length;
    }

    @Override
    public String getTitle(int position)
    {
        // A position past the titles gets a made-up title, for example "title3".
        return position < mTitles.length ? mTitles[position] : "title" + position;
    }

    public void handler_CMD_Suggest()
    {
        if(mSettingFragment != null)
            mSettingFragment.handler_CMD_Suggest();
    }

    public void onActivityStart()
    {
        if(mSettingFragment != null)
        {
            mSettingFragment.onActivityStart();
        }
        if(mAppFragment != null)
            mAppFragment.onActivityStart();
    }

    /**
     * Only the app fragment is told about destruction.
     */
    public void onActivityDestory()
    {
        if(mAppFragment != null)
            mAppFragment.onActivityDestroy();
    }

    /**
     * Only the settings fragment is told about resume.
     */
    public void onActivityResume()
    {
        if(mSettingFragment != null)
            mSettingFragment.onActivityResume();        
    }

   
    /**
     * activity回调函数
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Results go only to the settings fragment, through its own myOnActivityResult.
    	if(mSettingFragment != null)
            mSettingFragment.myOnActivityResult(requestCode, resultCode, data);
    }

    public void handler_CMD_GETAPPINFO()
    {
        if(mAppFragment != null)
            mAppFragment.handler_CMD_GETAPPINFO();        
    }

    public void onRefresh()
    {
        if(mAppFragment != null)
            mAppFragment.onRefresh();
    }

}
