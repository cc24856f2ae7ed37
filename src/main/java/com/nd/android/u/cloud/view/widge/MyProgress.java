/*
 * Draws a text label centred over a ProgressBar. Each setProgress call sets the label to the
 * progress as a percentage of max. If setFlag(true) was called first, that one call shows mytext
 * (the pause string unless replaced) and clears the flag. onDraw measures the label with a black,
 * anti-aliased paint of size 20 and centres it in the view.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

public class MyProgress extends ProgressBar 
{
	private static final int TEXT_SIZE = 20;
	private String text;
	private Paint mPaint;
	private boolean flag;
	private String mytext;
	
	public MyProgress(Context context) 
	{
		super(context);
		// The pause text is read through the application context, not the context passed in.
		mytext=OapApplication.getContext().getResources().getString(R.string.pause);
		initText();
	}

	public MyProgress(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mytext=OapApplication.getContext().getResources().getString(R.string.pause);
		initText();
		
	}
	
	public MyProgress(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mytext=OapApplication.getContext().getResources().getString(R.string.pause);
		initText();
	}
	
	public void setFlag(boolean flag) 
	{
		this.flag = flag;
	}

	@Override 
	public synchronized void setProgress(int progress) 
	{
		
		// The flag lasts for one call; the next setProgress goes back to the percentage.
		if(flag)
		{
			setText(mytext);
			flag=false;
		}
		else
		setText(progress);
		// The label is updated before the superclass call, so a redraw it triggers already uses
		// the new text.
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int x;
		int y;
		
		Rect rect = new Rect();
		System.out.println("onDraw" + text);
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// The bounds are measured from the text origin on the baseline, so subtracting the centre
		// puts the text's middle at the view's middle. For a width of 200 and a bounds centre x of
		// 20, x is 80.
		x = (getWidth() / 2) - rect.centerX();
		y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}
	
	private void initText() 
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TEXT_SIZE);
	}
	
	private void setText() 
	{
		setText(this.getProgress());
	}
	
	private void setText(int progress) 
	{
		int i = 0;
		// With max 0 the label stays "0%". Progress 30 of max 120 gives 3000/120 = 25, shown as
		// "25%"; integer division truncates.
		if (this.getMax() != 0)
			i = (progress * 100) / this.getMax();
		text = String.valueOf(i) + "%";
	}

	/**
	 * Replaces the label only until the next setProgress call.
	 */
	public void setText(String str) 
	{
		text = str;
	}
	
	public void setMytext(String mytext)
	{
		this.mytext = mytext;
	}

}
