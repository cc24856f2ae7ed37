/*
 * Dialog for picking a province and a city on two linked wheels and reporting the pair as strings.
 * The constructor loads the province names and one city array per province; onCreate shows both
 * wheels on DEFAULT_INDEX and makes each province change refill the city wheel through
 * updateCities. Confirm reads both wheel positions, blanks the city or the province for some named
 * entries and passes the result to the listener before closing; cancel only closes.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.wheel.ArrayWheelAdapter;
import com.nd.android.u.wheel.OnWheelChangedListener;
import com.nd.android.u.wheel.WheelView;

/**
 * 设置籍贯对话框
 */
public class DlgSetNativePlace extends Dialog
{
	/**
	 * 按钮
	 */
    private Button      m_btnCancel;
    private Button      m_btnConfirm;
    private WheelView   m_wvProvince;
    private WheelView   m_wvCity;
    /**
     * 字符数组
     */
    private String[]	m_allProvinces;		//所有省
    /**
     * Row i holds the cities of province i: the province wheel index is used directly as the row
     * index, so this order has to match the province string array entry for entry.
     */
    private String[][]	m_allCities;		//所有市及地区

    /**
     * Starting index for the province wheel and for choosing the first city list.
     */
    private final static int DEFAULT_INDEX	 = 4;
    private final static int CUR_COLOR		 = 0xFF111111;
    private final static int TEXT_SIZE_BIG	 = 24;
    Context m_contex;
    
    private OnDlgNativePlaceDismissListener m_DismissListener;
    
    /**
     * 获得籍贯位置
     */
    public interface OnDlgNativePlaceDismissListener	
    {// 对话框消失前触发
    	void GetNativePlace(String strProv, String strCity);
    }
    
    /**
     * 设置籍贯对话框事件监听器
     * @param dismissListener
     */
    public void setOnAfterDismissListener(OnDlgNativePlaceDismissListener dismissListener)
    {
        this.m_DismissListener = dismissListener;
    }
    
    public DlgSetNativePlace(Context context, int Resid)
    {
        super(context, Resid);
        m_contex = context;
        
        // Loaded through the application context in the constructor, so the arrays exist before
        // onCreate runs.
        m_allProvinces = OapApplication.getContext().getResources().getStringArray(R.array.province);
		m_allCities	   = new String[][]{
				OapApplication.getContext().getResources().getStringArray(R.array.anhui)
				,OapApplication.getContext().getResources().getStringArray(R.array.aomen)
				,OapApplication.getContext().getResources().getStringArray(R.array.beijing)
				,OapApplication.getContext().getResources().getStringArray(R.array.chongqing)
				,OapApplication.getContext().getResources().getStringArray(R.array.fujian)
				,OapApplication.getContext().getResources().getStringArray(R.array.gansu)
				,OapApplication.getContext().getResources().getStringArray(R.array.guangdong)
				,OapApplication.getContext().getResources().getStringArray(R.array.guangxi)
				,OapApplication.getContext().getResources().getStringArray(R.array.guizhou)
				,OapApplication.getContext().getResources().getStringArray(R.array.hainan)
				,OapApplication.getContext().getResources().getStringArray(R.array.haiwai)
				,OapApplication.getContext().getResources().getStringArray(R.array.hebei)
				,OapApplication.getContext().getResources().getStringArray(R.array.henan)
				,OapApplication.getContext().getResources().getStringArray(R.array.heilongjiang)
				,OapApplication.getContext().getResources().getStringArray(R.array.hubei)
				,OapApplication.getContext().getResources().getStringArray(R.array.hunan)
				,OapApplication.getContext().getResources().getStringArray(R.array.jilin)
				,OapApplication.getContext().getResources().getStringArray(R.array.jiangsu)
				,OapApplication.getContext().getResources().getStringArray(R.array.jiangxi)
				,OapApplication.getContext().getResources().getStringArray(R.array.liaoning)
				,OapApplication.getContext().getResources().getStringArray(R.array.neimenggu)
				,OapApplication.getContext().getResources().getStringArray(R.array.ningxia)
				,OapApplication.getContext().getResources().getStringArray(R.array.qita)
				,OapApplication.getContext().getResources().getStringArray(R.array.qinghai)
				,OapApplication.getContext().getResources().getStringArray(R.array.shandong)
				,OapApplication.getContext().getResources().getStringArray(R.array.shanxi)
				,OapApplication.getContext().getResources().getStringArray(R.array.shanxi2)
				,OapApplication.getContext().getResources().getStringArray(R.array.shanghai)
				,OapApplication.getContext().getResources().getStringArray(R.array.sichuang)
				,OapApplication.getContext().getResources().getStringArray(R.array.taiwang)
				,OapApplication.getContext().getResources().getStringArray(R.array.tianjin)
				,OapApplication.getContext().getResources().getStringArray(R.array.xizang)
				,OapApplication.getContext().getResources().getStringArray(R.array.hongkong)
				,OapApplication.getContext().getResources().getStringArray(R.array.xinjiang)
				,OapApplication.getContext().getResources().getStringArray(R.array.yunnan)
				,OapApplication.getContext().getResources().getStringArray(R.array.zhejiang)
			};
    }
    /**
     * 当前创建完毕
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_set_native_place);
        
        m_btnCancel  = (Button)findViewById(R.id.button_cancel);
        m_btnConfirm = (Button)findViewById(R.id.button_confirm);
        
        m_btnCancel.setOnClickListener(clickListener);
        m_btnConfirm.setOnClickListener(clickListener);
        
        m_wvProvince = (WheelView)this.findViewById(R.id.wheel_province);
        m_wvCity	   = (WheelView)this.findViewById(R.id.wheel_city);
        
        m_wvProvince.setCyclic(true);
        m_wvProvince.setViewAdapter(new PickerAdapter(m_contex, m_allProvinces, 0));
        m_wvProvince.setCurrentItem(DEFAULT_INDEX);
        m_wvCity.setViewAdapter(new PickerAdapter(m_contex, m_allCities[DEFAULT_INDEX], 0));
        // The city wheel wraps only when it has more than 4 entries; updateCities applies the same
        // rule on every province change.
        m_wvCity.setCyclic(m_allCities[DEFAULT_INDEX].length > 4);
        m_wvCity.setCurrentItem(0);
        // Fires on each province index change, and the new index selects the city row.
        OnWheelChangedListener m_listener = new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				updateCities(newValue);
			}
		};
        m_wvProvince.addChangingListener(m_listener);
    }
    
    /**
     * 获得当前籍贯位置
     */
    private void GetNativePlace()
    {
		// The city index comes from the city wheel, which updateCities resets to 0 on each
		// province change, so it stays inside the current row.
		int		 nIndexOfProvince= m_wvProvince.getCurrentItem();
		String	 strProvince 	 = m_allProvinces[nIndexOfProvince];
		String	 strCity		 = m_allCities[nIndexOfProvince][m_wvCity.getCurrentItem()];
		
		// For the haiwai or qita strings the city is blanked; for the beijing, tianjin, shanghai,
		// chongqing, hongkong and aomen strings the province is blanked so only the city is sent.
		if (m_contex.getResources().getString(R.string.haiwai).equals(strProvince)
			|| m_contex.getResources().getString(R.string.qita).equals(strProvince))
		{// 如果是海外，或者其他状况
			strCity = "";
		}
		else if (m_contex.getResources().getString(R.string.beijing).equals(strProvince)
				|| m_contex.getResources().getString(R.string.tianjin).equals(strProvince)
				|| m_contex.getResources().getString(R.string.shanghai).equals(strProvince)
				|| m_contex.getResources().getString(R.string.chongqing).equals(strProvince)
				|| m_contex.getResources().getString(R.string.hongkong).equals(strProvince)
				|| m_contex.getResources().getString(R.string.aomen).equals(strProvince))
		{
			strProvince = "";
		}
		
		if (m_DismissListener != null)
		{
			// Null strings are passed on as empty ones, so the listener always receives non-null
			// values.
			m_DismissListener.GetNativePlace(	(strProvince == null ? "" : strProvince)
											,	(strCity == null ? "" : strCity));
		}
		// Dismisses whether or not a listener is set.
		dismiss();
    }
    
   private void updateCities(int iNewValue)
    {
        int nCurrentIndex = iNewValue;
        // The city index goes back to 0 before the new array is loaded, so a position past the end
        // of a shorter list is never kept, for example item 10 when the new province has only 5
        // cities.
        m_wvCity.setCyclic(m_allCities[nCurrentIndex].length > 4);
        m_wvCity.setCurrentItem(0);
        
        ((PickerAdapter)m_wvCity.getViewAdapter()).resetItem(m_allCities[nCurrentIndex]);
    }
   
    /**
     *  按钮事件
     */
    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {// 按钮的处理事件
            switch (v.getId())
            {
                case R.id.button_cancel:
                    DlgSetNativePlace.this.dismiss();
                    break;
                case R.id.button_confirm:
                {
                	GetNativePlace();
                	break;
                }
            }
        }
    };
   
    /**
     * 国家区域适配器
     * 1，继承ArrayWheelAdater
     *
     */
    private class PickerAdapter extends ArrayWheelAdapter<String> 
    {
        /**
         * currentItem holds the index of the latest getItem call; currentValue is fixed at
         * construction and is 0 in both uses here.
         */
        int currentItem;
        int currentValue;
 
        public PickerAdapter(Context context, String[] items, int current)
        {
            super(context, items);
            this.currentValue = current;
            // Every item starts with TEXT_SIZE_BIG and CUR_COLOR.
            setTextSize(TEXT_SIZE_BIG);
            setTextColor(CUR_COLOR);
        }
        public void resetItem(String[] items)
        {
        	// Swaps the adapter's array and then sends the invalidated event so the wheel redraws
        	// with the new cities.
        	super.resetArray(items);
        	this.notifyDataInvalidatedEvent();
        }

        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            // Applies CUR_COLOR when the recorded index equals currentValue, and sets a sans-serif
            // typeface on every item.
            if (this.currentItem == this.currentValue)
            {
                view.setTextColor(CUR_COLOR);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            // Records the index before delegating to the base adapter; configureTextView reads
            // this field.
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
