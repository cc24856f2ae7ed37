/*
 * Shows the "about software" screen. It sets the header title, hides the header's right button and
 * shows the installed version name. It offers a feedback link and a button that opens the
 * configured website in a browser. `onCreate` sets the layout and then runs `initComponent`,
 * `initComponentValue` and `initEvent` in that order, so the views exist before they are filled in
 * and given listeners.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

public class HelpUpdateActivity extends HeaderActivity {

	private TextView feedback;
	private TextView officialwebsite;
	/**
	 * Holds the version code as text at index 0 and the version name at index 1, or is null when
	 * the package lookup fails.
	 */
	private String[] versionValue;
	private TextView versionnum_value;
	protected static final String TAG = "HelpUpdateActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpupdate);
		
		initComponent();
		initComponentValue();
		initEvent();
	}
	
    @Override
    protected void initComponent() 
    {
    	super.initComponent();
    	versionnum_value=(TextView)findViewById(R.id.versionnum_value);
    	feedback=(TextView)findViewById(R.id.feedback);
    	officialwebsite=(TextView)findViewById(R.id.officialwebsite);
    }
	@Override
	protected void initComponentValue() 
	{
		super.initComponentValue();
		// `titleText` and `rightBtn` are inherited header views, so `super.initComponent` must
		// already have run.
		titleText.setText(getString(R.string.about_software));
		rightBtn.setVisibility(View.GONE);
		versionValue = getVersionCode();//获取版本信息 
		// If the lookup failed, the version label keeps its layout text.
		if(versionValue != null)
		{
			versionnum_value.setText(versionValue[1]);
		}		
		((TextView)findViewById(R.id.helpupdate_explain1)).setText(getString(R.string.explain_cloud));
	}
	
    @Override
    public void initEvent() 
    {
    	super.initEvent();
    	feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goTo(SuggestSubitopinionActivity.class);
			}
		});
    	officialwebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// `ACTION_VIEW` on the URL lets the system pick an app, usually a browser, to open
				// the website.
				Uri uri=Uri.parse(Configuration.OFFICIALWEBSITE_URL);
				Intent it=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});
    	
    }
    
	/**
	 * Looks up the package named by `GlobalVariable` rather than the caller's own package. It
	 * returns a new two-element array, or null if the package manager does not know that name.
	 */
	private String[] getVersionCode() 
	{
		String[] version = new String[2];
	        try {
	        PackageInfo pinfo =getPackageManager().getPackageInfo(GlobalVariable.getInstance().getPackagename(),PackageManager.GET_CONFIGURATIONS);
	            // The integer code is turned into a string by concatenating it with an empty
	            // string, so both entries are strings.
	            version[0] = pinfo.versionCode+"";
	            version[1] = pinfo.versionName;
	            } 
	        catch (PackageManager.NameNotFoundException e) 
	        {
		      Log.v(TAG, "versionCode no fond");
		      version=null;
		    }
		return version;
	}

}
