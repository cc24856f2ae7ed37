/*
 * Builds the profile header for the signed-in user. After the base creation succeeds it reads the
 * current user and adds a two-line signature view to the header layout. It then fills in the name,
 * signature and avatar, and makes an avatar click open the photo dialog inherited from
 * PhotographyActivity.
 */
package com.nd.android.u.cloud.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.view.widge.MyClipTextView;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

public class MyHeaderActivity extends PhotographyActivity {
	
	private static final String TAG = "MyHeaderActivity";
	
	protected LinearLayout namesignly;
	
	protected TextView nameText;
	protected MyClipTextView signHeadText;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The user is read only when base creation succeeds; on failure, false is passed up
		// unchanged.
		if(super._onCreate(savedInstanceState)){
			user = GlobalVariable.getInstance().getCurrentUser();
			return true;
		}
		return false;
	}
	
	
	@Override
	protected void initComponent() {
		super.initComponent();
		faceImg = (ImageView) this.findViewById(R.id.contact_header_img_face);
		nameText = (TextView) this.findViewById(R.id.contact_header_tx_nickname);
		namesignly=(LinearLayout)this.findViewById(R.id.header_txt_layout);
		
		// This view is created in code rather than from the layout. It fills the width, wraps its
		// height, and clips to two lines ending in "..." with no extra "more" marker.
		signHeadText = new MyClipTextView(this);
		signHeadText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)); 
		signHeadText.setEllipsis("...");
		signHeadText.setEllipsisMore("");
		signHeadText.setMaxLines(2);
		signHeadText.setPadding(0, 5, 10, 10);
		namesignly.addView(signHeadText);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The signature is re-read on every restart so the header shows the user's current value.
		// When TextHelper.isNull reports it empty, the text is cleared.
		if(user!=null){
			if(!TextHelper.isNull(user.getSignature()))
				signHeadText.setText(user.getSignature());
			else
				signHeadText.setText("");
		}
	}
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if(user!=null){
			nameText.setText(user.getUsername());
			nameText.setTextColor(Color.rgb(0, 0, 0));
			if(!TextHelper.isNull(user.getSignature()))
				signHeadText.setText(user.getSignature());
			else
				signHeadText.setText("");
			
			SimpleHeadImageLoader.display(faceImg, user.getUid());
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		faceImg.setOnClickListener(onfaceImgClickListener);
	}
	
	
	View.OnClickListener onfaceImgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createInsertPhotoDialog();
		}
	};
	
}
