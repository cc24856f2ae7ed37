/*
 * Abstract base for editing a group-related text value. It supplies the input view and keeps the
 * ids and list position for subclasses, while the buttons are left to setListener().
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.oap.sass.R;

/**
 * @Description 修改讨论组相关信息弹出框 
*/

public abstract class MyGroupDialog extends MyDialog
{
	protected EditText edit;
	protected int gid;
	protected long uid;
	protected ProgressDialog m_dialog;
	protected int 	 position;
	public MyGroupDialog(Context context)
	{
		super(context);
	}
	
	public MyGroupDialog(Context context,  int position, int gid, String title, String value)
	{
		super(context, title, value);
		this.gid = gid;
		this.position = position;
	}
	
	/**
	 * Chosen over the int overload only for a long argument. Each constructor sets only one of uid
	 * and gid.
	 */
	public MyGroupDialog(Context context,  int position, long uid, String title, String value)
	{
		super(context, title, value);
		this.uid = uid;
		this.position = position;
	}

	@Override
	public void getView()
	{
		View toView = LayoutInflater.from(context).inflate(R.layout.mydetail_modify, null);
		edit = (EditText)toView.findViewById(R.id.mydetail_modify_edit); 

		edit.setText(value);
		
		// Puts the cursor after the existing text, and is skipped for null or empty values.
		if(value != null && !value.equals("")){
			edit.setSelection(value.length());
		}
		setView(toView);	
		
		PubFunction.showKeyboard(context, edit);
	}

}
