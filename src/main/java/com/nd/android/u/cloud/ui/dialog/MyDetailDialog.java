/*
 * Edit dialog for one profile value. It shows the current text in a box, and on OK it checks the
 * text against the row id it was opened for, then sends the trimmed text to the caller's handler.
 * A mobile phone or email row must pass CommUtil's check, or a toast appears and the dialog stays
 * open. Any other id is accepted as typed. The five-argument constructor leaves the view id at 0,
 * so no check applies there.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.oap.sass.R;

import java.lang.reflect.Field;

public class MyDetailDialog extends MyDialog
{
	private static final String TAG = "MyDetailDialog";
	private  EditText	m_edit;
	private  Handler	m_handler;
	private int 		m_nViewId;
	private int 	    m_nMaxlen;
			 
	public MyDetailDialog(Context context, Handler handler, 
			String sTitle, String sValue, int nViewId, int maxlen)
	{
		super(context, sTitle, sValue);
		m_handler = handler;
		m_nViewId = nViewId;
		m_nMaxlen = maxlen;
		
		// The MyDialog constructor already ran getView() and setListener() before these fields
		// were set, with a zero length limit and no handler. Running them again rebuilds the view
		// with the limit and replaces both buttons.
		getView();
		setListener();
	}

	public MyDetailDialog(Context context, Handler handler,
			String sTitle, String sValue, int maxlen)
	{
		super(context, sTitle, sValue);
		m_handler = handler;
		m_nMaxlen = maxlen;

		getView();
		setListener();
	}
 

	@Override
	public void setListener()
	{
		//取消
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try {    
					// Sets the private showing flag back to true, so the dismiss below closes the
					// dialog even after a rejected OK left the flag false.
					Field field = dialog.getClass().getSuperclass().getDeclaredField(
							"mShowing" );
					field.setAccessible( true );
					// 将mShowing变量设为true，使对话框可以关闭
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});

		//修改
		setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try {					
					String sValue ="";
					if (m_edit.getText() != null)
					{
						sValue = m_edit.getText().toString().trim();
					}  
					
					Field field = dialog.getClass().getSuperclass().getDeclaredField(
							"mShowing" );
					field.setAccessible( true );
							
					boolean isRight = true;
					// 设置mShowing值，欺骗android系统
					switch (m_nViewId)
					{
					case R.id.my_contact_rl_mobilephone:
					{
						if (!CommUtil.isMobile(sValue))
						{
							ToastUtils.display(context, R.string.joinorg_err_phone);
							isRight = false;
							// While the flag is false, the dialog's dismissal is skipped, which
							// keeps the box open for the user to correct the number.
							field.set(dialog, false);
						}
						else
						{
							field.set(dialog, true);
						}
					}
					break;
					case R.id.my_contact_rl_email:
					{
						if (!CommUtil.isEmail(sValue))
						{
							ToastUtils.display(context, R.string.error_email_type);
							isRight = false;
							field.set(dialog, false);
						}
						else
						{
							field.set(dialog, true);
						}
					}
					break;
					default:
						field.set(dialog, true);
						break;
					}
					if(isRight){
						Message msg = new Message();
						// The handler gets what 1, with the trimmed text in obj and the row id in
						// arg1. It is only sent when the value passed its check.
						msg.what = 1;
						msg.obj = sValue;
						msg.arg1 = m_nViewId;
						m_handler.sendMessage(msg);
					}
					dialog.dismiss();
				} 
				
				catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void getView()
	{
		setTitle(title);

		View toView = LayoutInflater.from(context).inflate(R.layout.mydetail_modify, null);
		m_edit = (EditText)toView.findViewById(R.id.mydetail_modify_edit); 
		m_edit.setText(value);

		if (!TextHelper.isEmpty(value))
			m_edit.setSelection(value.length());
		
		if (m_nMaxlen > 0) {
			InputFilter[] fs = {new InputFilter.LengthFilter(m_nMaxlen)};
			m_edit.setFilters(fs);
		}

		setView(toView);
		
		PubFunction.showKeyboard(context, m_edit);
	}
}
