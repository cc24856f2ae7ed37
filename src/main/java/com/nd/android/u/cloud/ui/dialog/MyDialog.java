/*
 * Base builder for dialogs that edit one text value. The title-and-value constructor calls the
 * getView() and setListener() hooks itself, before any subclass constructor body has set its
 * fields.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.content.Context;

abstract public class MyDialog extends android.app.AlertDialog.Builder
{
	protected String title;
	protected String value;
	protected Context context;

	public MyDialog(Context context)
	{
		super(context);
		this.context = context;
	}	
	
	public MyDialog(Context context, String sTitle, String sValue)
	{
		this(context);
		title = sTitle;
		value = sValue;
		
		setTitle(title);
		getView();
		setListener();
	}
	
	/**
	 * 设置界面的监听
	 */
	abstract  public void setListener();
	
	/**
	 * 设置对话框的界面
	 */
	abstract  public void getView();

}
