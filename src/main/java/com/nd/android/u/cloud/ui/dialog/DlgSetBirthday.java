/*
 * Dialog for picking a year, month and day on three number wheels, optionally preset from a date
 * string. The constructor parses the string into m_dateBirth; onCreate finds the views and calls
 * initData, which fills m_curDateInfo, copies it into m_iYear, m_iMonth and m_iDay through
 * setDate, then builds and positions the wheels. Finished scrolls write wheel positions back into
 * m_curDateInfo and rebuild the day wheel when year or month change. Set copies m_curDateInfo into
 * the m_i fields and hands them to the listener.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.wheel.DateInfo;
import com.nd.android.u.wheel.NumericWheelAdapter;
import com.nd.android.u.wheel.OnWheelScrollListener;
import com.nd.android.u.wheel.WheelView;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * 设置生日对话框
 * 1,wheelYear
 * 2,wheelMonth
 * 3,wheelDay
 *
 *
 */
public class DlgSetBirthday extends Dialog implements OnWheelScrollListener
{
	/**
	 * 默认年份
	 */
    private final static int m_ciDefaultYear  = 1990;
    /**
     * 默认月份
     */
    private final static int m_ciDefaultMonth = 1;
    /**
     * 默认日份
     */
    private final static int m_ciDefaultDay   = 1;
    /**
     * 当前年
     */
    private int m_iYear  = m_ciDefaultYear;
    /**
     * 当前月
     */
    private int m_iMonth = m_ciDefaultMonth;
    /**
     * 当前日
     */
    private int m_iDay   = m_ciDefaultDay;
    /**
     * 当前的日期
     */
    private DateInfo m_curDateInfo;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 取消按钮
     */
    private Button   m_btnCancel;
    /**
     * 重置按钮
     */
    private Button   m_btnReset;
    /**
     * 设置按钮
     */
    private Button   m_btnSet;
    /**
     * 年
     */
    private WheelView wheelYear;
    /**
     * 月
     */
    private WheelView wheelMonth;
    /**
     * 日
     */
    private WheelView wheelDay;
    /**
     * 出生日期
     */
    private Date m_dateBirth;
    
    /**
     * Receives the chosen date when set is pressed; if it is null the set button just closes the
     * dialog.
     */
    private OnDlgBirthDismissListener m_DismissListener;
    
    /**
     * 设置事件监听
     * @param dismissListener
     */
    public void setOnAfterDismissListener(OnDlgBirthDismissListener dismissListener)
    {
        m_DismissListener = dismissListener;
    }
    
    public DlgSetBirthday(Context context, String strDate, int Resid)
    {
        super(context, Resid);
        mContext = context;
        // Runs before onCreate, so m_dateBirth is ready when initData reads it.
        getDateByString(strDate);
    }
    
    /**
     * 从字符串中获得时间
     * @param strDate
     */
    private void getDateByString(String strDate)
    {
    	// A null or empty string leaves m_dateBirth null, which makes initData fall back to new
    	// DateInfo(true).
    	if (strDate == null
    		|| strDate.length() == 0)
    	{// 参数无效
    		return;
    	}
    	Pattern pattern = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
    	if (pattern.matcher(strDate).matches())
    	{

    	}
    	else
    	{
    		try
    		{
    			// Dashes become slashes before the string reaches the Date(String) constructor, so
    			// 1990-5-3 is passed as 1990/5/3; any exception leaves m_dateBirth null.
    			m_dateBirth = new Date(strDate.replace("-", "/"));
    		} 
    		catch (Exception e)
    		{
    			m_dateBirth = null;
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 点击事件
     */
    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.button_cancel:
                {
                    DlgSetBirthday.this.dismiss();
                    break;
                }
                case R.id.button_set:
                {
                	// Copies the scrolled values from m_curDateInfo into the m_i fields before the
                	// listener reads them.
                	setDate();
                	if (m_DismissListener != null)
                	{// 触发传递参数的事件
                		m_DismissListener.GetDate(m_iYear, m_iMonth, m_iDay);
                	}
                	DlgSetBirthday.this.dismiss();
                	break;
                }
                case R.id.button_reset:
                {
                	// Moves the wheels and the tracked date back to m_iYear/m_iMonth/m_iDay, the values
                	// last copied by setDate. The day is put back after initDefault, whose day clamp
                	// reports the clamped day.
                	m_curDateInfo.year  = m_iYear;
                	m_curDateInfo.month = m_iMonth;
                	DlgSetBirthday.this.initDefault();
                	m_curDateInfo.day   = m_iDay;
                	break;
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.birthday_set);
        
        m_btnCancel  = (Button)findViewById(R.id.button_cancel);
        m_btnReset   = (Button)findViewById(R.id.button_reset);
        m_btnSet     = (Button)findViewById(R.id.button_set);
        wheelYear    = (WheelView)findViewById(R.id.wheel_year);
        wheelMonth   = (WheelView)findViewById(R.id.wheel_month);
        wheelDay     = (WheelView)findViewById(R.id.wheel_day);
        
        m_btnCancel.setOnClickListener(clickListener);
        m_btnReset.setOnClickListener(clickListener);
        m_btnSet.setOnClickListener(clickListener);
        
        // Called last because initData positions the wheels found above.
        initData();
    }
    
    /**
     * 初始数据
     */
    private void initData()
    {
    	if (m_dateBirth != null)
    	{
    		m_curDateInfo = new DateInfo(false);

    		// Date.getYear counts from 1900 and getMonth from 0, so both are shifted: a year value
    		// of 90 gives 1990 and month 4 gives 5.
    		m_curDateInfo.year = m_dateBirth.getYear() + 1900;
    		m_curDateInfo.month = m_dateBirth.getMonth() + 1;
    		m_curDateInfo.day = m_dateBirth.getDate();
    	}
    	else
    	{
    		m_curDateInfo = new DateInfo(true);
    	}
    	// Must precede initDefault, which positions the wheels from m_iYear, m_iMonth and m_iDay
    	// rather than from m_curDateInfo.
    	setDate();
    	initYear();
    	initMonth();
    	initDay();
    	initDefault();
    }
    
    /**
     * 初始化默认时间
     */
    private void initDefault()
    {
        if (wheelYear != null)
        {
            // Wheel index is the value minus the wheel's first value: year 1990 is item 90, month
            // 5 is item 4, day 3 is item 2.
            wheelYear.setCurrentItem(m_iYear - 1900, false);
        }
        if (wheelMonth != null)
        {
            wheelMonth.setCurrentItem(m_iMonth - 1, false);
        }
        if (wheelDay != null)
        {
            // Rebuilds the day wheel first so its range fits the tracked year and month before the
            // day is selected.
            initDay();
            wheelDay.setCurrentItem(m_iDay - 1, false);
        }
    }
    /**
     * 初始化月
     */
    private void initMonth()
    {
        initWheel(wheelMonth, 1, 12, true);
    }
    /**
     * 初始化年
     */
    private void initYear()
    {
        // Year wheel spans 1900 to 2049 and does not wrap; the month and day wheels wrap.
        initWheel(wheelYear, 1900, 2049, false);
    }
    /**
     * 初始化天
     */
    private void initDay()
    {
        // Day count follows m_curDateInfo, not the m_i fields; a selection past the new last day
        // is moved onto it, so item 30 (day 31) becomes item 29 after switching to a 30-day month.
        int nCount = getMonthData(m_curDateInfo.year, m_curDateInfo.month);
        initWheel(wheelDay, 1, nCount, true);
        if (wheelDay.getCurrentItem() > nCount - 1)
        {
        	wheelDay.setCurrentItem(nCount - 1, true);
        }
    }
    
    /**
     * 获得当前月的天数
     * @param year
     * @param month
     * @return
     */
    private int getMonthData(int year, int month) 
    {  
    	// Months not listed, which within 1 to 12 is only February, fall through to the leap-year
    	// test: 2000 and 2004 give 29, 1900 and 2001 give 28.
    	switch (month)  
    	{   
    	case 1:  
    	case 3:  
    	case 5:  
    	case 7:  
    	case 8:  
    	case 10:   
    	case 12:return 31;   
    	case 4:  
    	case 6:  
    	case 9:   
    	case 11:return 30; 
    	}  
    	if((year%4==0 && year%100 != 0) || (year%400==0))   
    	{  
    		return 29;   
    	}  
    	else   
    	{  
    		return 28;   
    	}   
    }
    /**
     * 初始化选项条
     * @param wheelView
     * @param iStart
     * @param iEnd
     * @param bCyclic
     * @return
     */
    private NumericWheelAdapter initWheel(WheelView wheelView, int iStart, int iEnd, boolean bCyclic)
    {
    	// Values are drawn with two digits, so 5 shows as 05.
    	NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(mContext, iStart, iEnd, "%02d");
        wheelAdapter.setTextColor(Color.BLACK);
        wheelView.setViewAdapter(wheelAdapter);
        wheelView.setCyclic(bCyclic);
        wheelView.setVisibleItems(3);
        // Removing before adding keeps the dialog registered once, since initDay rebuilds the day
        // wheel on every year or month scroll.
        wheelView.removeScrollingListener(this);
        wheelView.addScrollingListener(this);
        
        return wheelAdapter;
    }
    /**
     * 设置当前日期
     */
    public void setDate()
    {
    	m_iYear  = m_curDateInfo.year;
    	m_iMonth = m_curDateInfo.month;
    	m_iDay   = m_curDateInfo.day;
    }
    
    //接口实现-----------------------------------------------------------------------------------------
    /**
     * 滚动开始
     */
    @Override
    public void onScrollingStarted(WheelView wheel)
    {
    }
    /**
     * 滚动结束
     */
    @Override
    public void onScrollingFinished(WheelView wheel)
    {
    	// Wheels are told apart by view id; a year or month change rebuilds the day wheel because
    	// the number of days may differ.
    	switch (wheel.getId())
    	{
    	case R.id.wheel_year:
    		m_curDateInfo.year = wheel.getCurrentItem() + 1900;
    		initDay();
    		break;
    	case R.id.wheel_month:
    		m_curDateInfo.month = wheel.getCurrentItem() + 1;
    		initDay();
    		break;
    	case R.id.wheel_day:
    		m_curDateInfo.day = wheel.getCurrentItem() + 1;
    		break;
    	default:
    		break;
    	}
    }
    
    public interface OnDlgBirthDismissListener
    {// 对话框消失前触发
    	void GetDate(int iYear, int iMonth, int iDay);
    }
}
