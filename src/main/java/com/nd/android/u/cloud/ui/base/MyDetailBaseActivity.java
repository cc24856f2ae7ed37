/*
 * Shows the signed-in user's own profile details and lets the user edit some of them.
 * initComponent binds the views and reads the current user from GlobalVariable, initComponentValue
 * fills the birthday, age, email, phone, gender and department chain, and initEvent attaches the
 * click listeners, so the base class must call them in that order. Phone and email edits come back
 * through the shared handler, which writes the new text into the matching view. Birthday edits go
 * through a date picker and setBirthdayText, and a picked birthday that differs from the stored
 * one is kept in birtydayStr.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.BlackListActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.event.MyDetailOnClickListener;
import com.nd.android.u.oap.sass.R;

import java.util.Calendar;

public class MyDetailBaseActivity extends Activity{
	
	protected static final String TAG = "MyDetailBaseActivity";
	
	protected LinearLayout op_sex;
	protected ImageView sex;
	protected TextView sexText;
	protected TextView ageText;
	private TextView departText1;
	private TextView departText2;
	private TextView departText3;
	protected TextView birtydayText;

	private RelativeLayout birtydayLayout;
	/**
	 * Null means there is no pending change. setBirthdayText sets it to the picked date only when
	 * that date differs from the user's stored birthday.
	 */
	protected String birtydayStr = null;

	protected TextView emailText;
	private RelativeLayout emailLayout;
	protected String emailStr = null;

	protected TextView mobilephoneText;
	private RelativeLayout mobilephoneLayout;
	protected String mobilephoneStr = null;
	
	
	private RelativeLayout blacklist;
	
	protected BindUser user;
	
	/**
	 * These give the picker's start date when no usable birthday exists. The month is zero-based
	 * as DatePickerDialog expects, so these values open the picker on June 16, 1990.
	 */
	private static final int defaultYear = 1990;
	private static final int defaultMonth = 5;
	private static final int defaultDay = 16;


	private Context context = this;
	/**
	 * This calendar is captured once, when the activity is constructed. The picker's "not in the
	 * future" check therefore compares against that moment, not against the time of the click.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The current user can be cleared while this screen is stopped, so the screen closes
		// rather than keep working without a user.
		if (GlobalVariable.getInstance().getCurrentUser() == null) {
			finish();
		}
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		departText1 = (TextView) this.findViewById(R.id.userinfo_ext_text_depart1);
		departText2 = (TextView) this.findViewById(R.id.userinfo_ext_text_depart2);
		departText3 = (TextView) this.findViewById(R.id.userinfo_ext_text_depart3);
		
		birtydayText = (TextView) this.findViewById(R.id.my_contact_tx_birtyday);
		birtydayLayout = (RelativeLayout) this.findViewById(R.id.my_contact_rl_birtyday);
		
		mobilephoneText = (TextView) this.findViewById(R.id.my_contact_tx_mobilephone);
		mobilephoneLayout = (RelativeLayout) this.findViewById(R.id.my_contact_rl_mobilephone);
		
		emailText = (TextView) this.findViewById(R.id.my_contact_tx_email);
		emailLayout = (RelativeLayout) this.findViewById(R.id.my_contact_rl_email);
		//黑名单
		blacklist = (RelativeLayout) this.findViewById(R.id.my_contact_rl_blacklist);
		
		sexText = (TextView) this.findViewById(R.id.my_contact_tx_sex);

		// The user is read once here and every later method works on this reference.
		// initComponentValue and initEvent both check it for null.
		user = GlobalVariable.getInstance().getCurrentUser();
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if(user == null){
			finish();
		}else{
			// A zero date or an empty value is set to null on the user object. setAge then hides
			// the age, and setBirthdayText later treats any picked date as a change.
			if("0000-00-00".equals(user.getBirthday())||TextHelper.isEmpty(user.getBirthday())){
				user.setBirthday(null);
			}else{
				birtydayText.setText(TextHelper.getFliteStr(user.getBirthday()));
			}
			setAge(user.getBirthday());
			emailText.setText(TextHelper.getFliteStr(user.getEmail()));
			mobilephoneText.setText(TextHelper.getFliteStr(user.getMobilephone()));
			

			// Only gender 1 is shown as male; every other parsed value falls to the female branch.
			if (CommUtil.parseInt(user.getGender()) == 1) {
				sexText.setText(getString(R.string.male));
				sex.setImageResource(R.drawable.bt_sex_male_small_normal);
				op_sex.setBackgroundResource(R.drawable.male_head_bg);
			}
			else {
				sexText.setText(getString(R.string.female));
				sex.setImageResource(R.drawable.bt_sex_famale_small_normal);
				op_sex.setBackgroundResource(R.drawable.female_head_bg);
			}
			
			
			//*************设置部门信息*************//
			int deptid = OapDepartManager.getInstance().getDeptid(GlobalVariable.getInstance().getUid());
			
			
			departText3.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getDepartNameByDeptId(deptid)));
			departText2.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getParentDepartNameByDeptid(deptid)));
			departText1.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getSuperiorDepartNameByDeptid(deptid)));
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// Listeners are attached only when a user was found, because initComponentValue has
		// already called finish otherwise.
		if(user!=null){
			birtydayLayout.setOnClickListener(detailOnClick);
			blacklist.setOnClickListener(detailOnClick);
			mobilephoneLayout.setOnClickListener(new MyDetailOnClickListener(context, handler, context.getResources().getString(R.string.commonly_phone), 
					mobilephoneText, R.id.my_contact_rl_mobilephone, 11));
			emailLayout.setOnClickListener(new MyDetailOnClickListener(context, handler, context.getResources().getString(R.string.commonly_email), 
					emailText, R.id.my_contact_rl_email, 32));
		}
		
	}
	
	/**
	 * Message code 1 expects obj to be the new String and arg1 the layout id of the edited row,
	 * which setViewById maps to its text view. Codes 2 to 8 go to the empty hooks below, and
	 * unknown codes are ignored.
	 */
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String value = (String) msg.obj;
				int viewId = msg.arg1;
				setViewById(value, viewId);
				break;
			
			case 2:
				getVisitorFail();
				break;
			case 3:
				getVisitorSuccess();
				break;
			case 4:
				getUserInfoExtSuccess();
				break;
			case 5:
				getTagSuccess();
				break;
			case 6:
				getTagFail();
				break;
			case 7:
				getAlbumSuccess();
				break;
			case 8:
				getAlbumFail();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * These are no-op hooks for handler codes 2 to 8; subclasses override the ones they need.
	 */
	protected void getVisitorSuccess(){
		
	}
	protected void getVisitorFail(){
		
	}
	protected void getUserInfoExtSuccess(){
		
	}
	protected void getTagSuccess(){
		
	}
	protected void getTagFail(){
		
	}
	protected void getAlbumSuccess(){
		
	}
	protected void getAlbumFail(){
		
	}
	
	
	protected View.OnClickListener detailOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.my_contact_rl_birtyday:
				// The dialog opens only when the check returns null or a string longer than 8
				// characters; otherwise the click does nothing.
				String birthday = CommUtil.checkValidDate(birtydayText.getText().toString(),"yyyy-mm-dd");
				if(birthday == null || birthday.length() > 8){
					int currentYear = calendar.get(Calendar.YEAR);
					int currentMonth = calendar.get(Calendar.MONTH);
					int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
					// With a non-null result the picker starts on the parsed date, with the month
					// shifted down by one for the picker's zero-based months. With null it starts
					// on the default date.
					int initYear = birthday != null&&user!=null?CommUtil.getYear(birthday):defaultYear;
					int initMonth = birthday != null&&user!=null?CommUtil.getMonth(birthday)-1:defaultMonth;
					int initDay = birthday != null&&user!=null?CommUtil.getDay(birthday):defaultDay;
					try {
						new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// A picked date later than the captured calendar date is rejected
								// with a toast. The check compares the year first, then the month
								// within the same year, then the day within the same month.
								if(year > calendar.get(Calendar.YEAR))
									ToastUtils.display(MyDetailBaseActivity.this, R.string.bir_bigger_now);
								else if (year == currentYear
										&& monthOfYear > currentMonth)
									ToastUtils.display(MyDetailBaseActivity.this, R.string.bir_bigger_now);
								else if (year == currentYear
										&& monthOfYear == currentMonth
										&& dayOfMonth > currentDay)
									ToastUtils.display(MyDetailBaseActivity.this, R.string.bir_bigger_now);
								else {
									// monthOfYear is zero-based, so values below 9 give a
									// one-digit month that gets a leading zero. For example, year
									// 1990, monthOfYear 0 and day 5 become "1990-01-05", and
									// monthOfYear 10 with day 12 becomes "1990-11-12".
									if(monthOfYear < 9){
										if(dayOfMonth < 10)
											setBirthdayText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
										else
											setBirthdayText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
									}else{
										if(dayOfMonth < 10)
											setBirthdayText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
										else
											setBirthdayText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
									}
								}
							}
						}, initYear, initMonth, initDay).show();
					} catch (Exception e) {
						// If building or showing the first dialog throws, a second dialog opens on
						// the default date. Its listener formats the date the same way but has no
						// future-date check.
						e.printStackTrace();
						
						new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								if(monthOfYear < 9){
									if(dayOfMonth < 10)
										setBirthdayText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
									else
										setBirthdayText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
								}else{
									if(dayOfMonth < 10)
										setBirthdayText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
									else
										setBirthdayText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
								}
							}
						}, defaultYear, defaultMonth, defaultDay).show();
					}
					
				}
				break;
			case R.id.my_contact_rl_blacklist:
				goTo(BlackListActivity.class);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * The edited row's layout id picks the text view to update; ids other than the phone and email
	 * rows are ignored.
	 */
	private void setViewById(String value, int viewId) {
		switch (viewId) {
		case R.id.my_contact_rl_mobilephone: 
			mobilephoneText.setText(value);
			break;
		case R.id.my_contact_rl_email: 
			emailText.setText(value);
			break;
		default:
		}

	}

	/**
	 * The picked date is shown, compared with the stored birthday to set or clear birtydayStr, and
	 * then used to refresh the age.
	 */
	private void setBirthdayText(String  value){
		birtydayText.setText(value);
		if(!value.equals(user.getBirthday()))
			birtydayStr = value;
		else
			birtydayStr = null;
		setAge(value);
	}
	
	
	/**
	 * A null date hides the age view; otherwise the age text comes from CommUtil.getAge applied to
	 * the date string.
	 */
	protected void setAge(String value){
		if(value == null){
			ageText.setVisibility(View.GONE);
		}else{
			ageText.setVisibility(View.VISIBLE);
			ageText.setText(TextHelper.getFliteStr(CommUtil.getAge(value)));
		}
	}
}
