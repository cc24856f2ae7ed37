/*
 * Keeps the values of the Item_Input rows inside llInput across activity recreation.
 * onSaveInstanceState stores each row's value under its child index ("0", "1", …) and showFlag
 * under "flag". onCreate marks a restore when a saved bundle exists, and onResume writes the
 * values back once. A child result of RESULT_FINISH closes this screen as well.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.nd.android.u.weibo.widget.Item_Input;

public class JoinOrgActivityBase extends HeaderActivity {
	protected boolean bIsRestore = false;
	protected LinearLayout llInput;
	protected Bundle pBundle;
	protected boolean showFlag = false;
	public static final int RESULT_FINISH = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			bIsRestore = true;
			pBundle = savedInstanceState;
		}
	}
	/**
	 * On a fresh start this reads the intent extra named by key. After recreation it reads the
	 * saved "flag" entry and ignores key.
	 */
	protected boolean getShowFlag(String key)
	{
		return pBundle == null ? this.getIntent().getBooleanExtra(key,false):pBundle.getBoolean("flag");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// llInput must be set by the subclass, and every child must be an Item_Input, or the cast
		// throws.
		int iCount = llInput.getChildCount();
		Item_Input ii = null;
		for(int i = 0;i<iCount;i++)
		{
			ii = (Item_Input)llInput.getChildAt(i);
			outState.putString(i + "",ii.getValue());
		}
		outState.putBoolean("flag", showFlag);
	}
	@Override
	public void onResume() {
		// Values go back before super.onResume, and the flag is cleared so later resumes keep the
		// user's edits. Keys follow position, so rows must be rebuilt in the same order.
		if(this.bIsRestore)
		{
			int iCount = llInput.getChildCount();
			Item_Input ii = null;
			for(int i = 0; i < iCount;i++)
			{
				
				ii = (Item_Input)llInput.getChildAt(i);
				ii.setValue(this.pBundle.getString(i + ""));
			}
			this.bIsRestore = false;
		}
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_FINISH)
		{
			Log.d("debug",this.toString() + " finished,rsultCode=" + resultCode);
			// Passing RESULT_FINISH up with this screen's intent lets a chain of these screens
			// close one after another.
			this.setResult(resultCode,this.getIntent());
			this.finish();
		}
	}
}
