/*
 * Row view for one application message. It shows the message text with smiley markup, the time
 * formatted from a seconds timestamp, and the app's logo loaded for the current uid. For the app
 * id Configuration.SECRETLOVEAPPID, any text from "@picture" onward is dropped and an image marker
 * is shown instead. The appid and code fields choose the logo and that special case, so rows need
 * the three-argument constructor to set them.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.Calendar;

public class AppMessageView extends LinearLayout{

	private Context mContext;
	private int appid;
	private String code;
	private TextView contentText;
	private ImageView logoImg;
	private ImageView msgimg;
	private TextView timeText;
	
	 /**
	  * The XML constructor leaves appid at 0 and code null, so only the default layout and
	  * behaviour apply.
	  */
	 public AppMessageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			getView();
	 }
	
	public AppMessageView(Context context,int appid,String code) {
		super(context);
		this.appid = appid;
		this.code = code;
		this.mContext = context;
		getView();
	}
	
	 private void getView() {
		 LayoutInflater.from(mContext).inflate(R.layout.todo_message_item,this,true);
		 contentText = (TextView) findViewById(R.id.todo_message_item_content);
		 logoImg = (ImageView)findViewById(R.id.todo_message_item_face);
		 msgimg = (ImageView) findViewById(R.id.todo_message_item_img);
		 timeText = (TextView) findViewById(R.id.todo_message_item_tv);
	 }
	 
	 public void initMessageDetail(ImsMessage message) {
		 	String msgtxt = message.getText();
	 		// Example: "hi@picture..." is shown as "hi" with the image marker visible. Text
	 		// without the marker, or messages from other apps, hide the marker.
	 		if (appid == Configuration.SECRETLOVEAPPID && msgtxt != null) {
	 			int pos_pic = msgtxt.indexOf("@picture");
	 			if (pos_pic != -1) {
	 				msgimg.setVisibility(View.VISIBLE);
	 				msgtxt = msgtxt.substring(0, pos_pic);
	 			}else
	 				msgimg.setVisibility(View.GONE);
	 		}else
	 			msgimg.setVisibility(View.GONE);
	 		
			contentText.setText(Smileyhelper.getInstance().getHtml(msgtxt));
			timeText.setVisibility(View.VISIBLE);
			Calendar c = Calendar.getInstance();
			// The message time is in seconds; 1000L makes the product a long, so large values do
			// not overflow int.
			c.setTimeInMillis(1000L * message.getTime());
			timeText.setText( TimeUtils.parseDate(c.getTime(),1));
			
			// The icon URL is built for this appid and code at size AppAdapter.F64.
			SimpleHeadImageLoader.display(logoImg, GlobalVariable.getInstance().getUid(),appid, code, SynOapApp.getMenuIconUrl(appid, code, AppAdapter.F64));	
	 }
}
