/*
 * Generic two-button prompt: the constructor stores title, message and button texts, onCreate puts
 * them on the views, and a button press reports a code to the listener and closes the dialog.
 * Cancel reports -1 and OK reports 0, each before dismiss is called.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

/**
 * 提示框
 *
 */
public class DlgTip extends Dialog
{
    private Button   m_btnCancel;
    private Button   m_btnOK;
    private TextView m_tvTitle;
    private TextView m_tvTextTip;

    private String m_strDlgTitle;
    private String m_strTip;
    private String m_strOK;
    private String m_strCancel;

    /**
     * One listener at most; without it both buttons only close the dialog.
     */
    private OnDlgTipDismissListener m_DismissListener;

    public void setOnAfterDismissListener(OnDlgTipDismissListener dismissListener)
    {
        this.m_DismissListener = dismissListener;
    }

    /**
     * Texts are only stored here and applied in onCreate once the layout exists; note the cancel
     * text comes before the OK text in the argument order.
     */
    public DlgTip(Context context, String strDlgTitle, String strTip, String strCancel, String strOK, int Resid)
    {
        super(context, Resid);
        this.m_strDlgTitle = strDlgTitle;
        this.m_strTip      = strTip;
        this.m_strOK       = strOK;
        this.m_strCancel   = strCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_tip);

        this.m_btnCancel = (Button)findViewById(R.id.button_cancel);
        this.m_btnOK     = (Button)findViewById(R.id.button_ok);

        this.m_btnCancel.setOnClickListener(clickListener);
        this.m_btnOK.setOnClickListener(clickListener);

        this.m_tvTitle = (TextView)findViewById(R.id.dlg_title);
        this.m_tvTitle.setText(m_strDlgTitle);
        this.m_btnOK.setText(m_strOK);
        this.m_btnCancel.setText(m_strCancel);

        this.m_tvTextTip = (TextView)findViewById(R.id.dlg_tv_tip);
        this.m_tvTextTip.setText(m_strTip);
    }

    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {// 按钮的处理事件
            switch (v.getId())
            {
                case R.id.button_cancel:// 如果是取消
                {
                	if (m_DismissListener != null)
                	{
                		// The listener runs before dismiss, while the dialog is still showing; -1
                		// marks cancel.
                		m_DismissListener.getTipResult(-1);
                	}
                    DlgTip.this.dismiss();
                    break;
                }
                case R.id.button_ok:
                {
                	if (m_DismissListener != null)
                	{
                		// 0 marks confirmation.
                		m_DismissListener.getTipResult(0);
                	}
                	DlgTip.this.dismiss();
                	break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 接听结果接口
     *
     */
    public interface OnDlgTipDismissListener
    {
    	/**
    	 * Receives -1 for cancel and 0 for OK; this dialog sends no other value.
    	 */
    	void getTipResult(int result);
    }
}
