/*
 * Provides the flower-buying panel inside MyCoinActivity. init() inflates the layout, wires
 * listeners and starts LoadTask, which fetches the user's remaining flowers and the list of
 * discount options in the background. On success the listener swaps the progress area for the
 * content and fills the spinner, the flower count and the price of the selected option; otherwise
 * it shows a failure tip. Choosing a spinner item refreshes the price, and tapping purchase asks
 * for confirmation before purchaseTask buys flowers, updates the count, reports the new coin total
 * to the activity and shows a toast. onDestroy cancels a load that is still running.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.MyCoinActivity;
import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.PurchaseFlowerSpinnerAdapter;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.DisCountInfo;

import java.util.ArrayList;

public class PurchaseFlowerView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private String TAG = "PurchaseFlowerView";

	private LinearLayout llProgress;
	private ProgressBar pbProgress;
	private TextView tvTip;
	private LinearLayout llContent;
	private TextView tvMyInfo;
	private TextView tvMoney;
	private Spinner spFlower;
	private TextView tvPurchase;
	
	private MyCoinActivity mActivity;
	
	private ArrayList<DisCountInfo> mListDisCount = new ArrayList<DisCountInfo>();
	private int mMyFlower = 0;
	/**
	 * Becomes true only after a successful load; exposed through getIsGetData.
	 */
	private boolean bIsGetData = false;
	
	public int getMyFlower() {	return mMyFlower; 	}
	public boolean getIsGetData() { return bIsGetData; }

	
	/**
	 * Nothing is inflated here; init() must be called before the panel is used.
	 */
	public PurchaseFlowerView(MyCoinActivity activity)
	{
		super(activity);
		mActivity = activity;
	}
	
	protected GenericTask mLoadTask;
	
	public void init()
	{
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		inflater.inflate(R.layout.purchase_flower,this,true);
		
		llProgress = (LinearLayout)findViewById(R.id.llprogress);
		pbProgress = (ProgressBar)findViewById(R.id.pbprogress);
		tvTip = (TextView)findViewById(R.id.tvtip);
		
		llContent = (LinearLayout)findViewById(R.id.llcontent);
		tvMyInfo = (TextView)findViewById(R.id.tvmyinfo);
		tvMoney = (TextView)findViewById(R.id.tvmoney);
		tvPurchase = (TextView)findViewById(R.id.tvpurchase);
		TextView tvRecharge = (TextView)findViewById(R.id.tvrecharge);
		// The recharge entry is always hidden in this panel.
		tvRecharge.setVisibility(View.GONE);
		spFlower = (Spinner)findViewById(R.id.spflower);
		spFlower.setOnItemSelectedListener(this);
		
		tvPurchase.setOnClickListener(this);
		
		// Each call to init() starts a new LoadTask, reported to myTaskListener.
		mLoadTask = new LoadTask();
		mLoadTask.setListener(myTaskListener);
		TaskParams params = new TaskParams();
		mLoadTask.execute(params);
	}
	
	public TaskListener myTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task,TaskResult result)
		{
			// On failure only the spinner is hidden; the progress area stays visible, showing the
			// failure text.
			if(result == TaskResult.OK)
			{
				bIsGetData = true;
				llProgress.setVisibility(View.GONE);
				llContent.setVisibility(View.VISIBLE);
				// The adapter must be set first, because setMoney reads the spinner's selected
				// position.
				setSpinnerFlower();
				setMyInfo();
				setMoney();
			}
			else
			{
				pbProgress.setVisibility(View.GONE);
				tvTip.setText(mActivity.getString(R.string.get_fail));			
			}	
		}
	};
	
	public class LoadTask extends GenericTask
	{
		@Override
		protected void onPreExecute()
		{
			llProgress.setVisibility(View.VISIBLE);
			llContent.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			TaskResult result = TaskResult.FAILED;
			WeiBoCom weiBoCom = new WeiBoCom();				
			try 
			{
				// If this request throws, mMyFlower keeps its previous value, which starts at 0,
				// and the load can still succeed.
				mMyFlower = weiBoCom.flowerleft(GlobalVariable.getInstance().getUid());
			}
			catch (HttpException e) 
			{
				e.printStackTrace();
			}
			
			mListDisCount = NdWeiboManager.getInstance(mActivity).getDisCount();		
			// Success depends only on getting a non-empty discount list.
			if (mListDisCount!=null && mListDisCount.size()>0 )
				result = TaskResult.OK;

			return result;
		}	
	}

	public void setSpinnerFlower()
	{			
		PurchaseFlowerSpinnerAdapter adapter = new PurchaseFlowerSpinnerAdapter(mActivity,mListDisCount);
		spFlower.setAdapter(adapter);
	}
	
	public void setMyInfo()
	{
		tvMyInfo.setText(String.format("%s%d",mActivity.getString(R.string.my_flower_number),mMyFlower));
	}
	
	public void setMoney()
	{
		int index = spFlower.getSelectedItemPosition();
		// Shows the price of the discount option at the selected spinner position.
		tvMoney.setText(String.valueOf(mListDisCount.get(index).price));
	}
	
	public void onDestroy()
	{
		// Only a task whose status is RUNNING is cancelled; pending or finished tasks are left
		// alone.
		if(mLoadTask!=null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING)
			mLoadTask.cancel(true);			
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.tvpurchase:
			doPurchase();
			break;
		default:
			break;
		}	
	}
	
	public void doPurchase()
	{
		int index = spFlower.getSelectedItemPosition();
		// The flower count of the selected option fills the confirmation text together with the
		// displayed price.
		final int flower = mListDisCount.get(index).flower_number;
		Utils.showAlertDialog(mActivity,mActivity.getString(R.string.purchase_confirm)
				,String.format(mActivity.getString(R.string.purchase_content),tvMoney.getText().toString().trim(),flower)
				,new ImageUtil.DoDialogListener()
				{
					@Override
					public void onPositiveClick(DialogInterface dialog, int which)
					{
						new purchaseTask(mActivity,R.string.doing_purchase,flower).execute();
					}

					@Override
					public void onNegativeClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}		
				});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		setMoney();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	}
	
	private class purchaseTask extends ProgressTask
	{
		/**
		 * Stays null when buyFlower throws, and doInBackground treats that as failure.
		 */
		BuyFlowerResult result = null;
		
		public purchaseTask(Context context, int strProgress,int flower)
		{
			super(context,strProgress);			
		}
		
		@Override
		protected void doSuccess() 
		{
			// Takes the new flower and coin totals from the purchase result; mErrorMsg holds the
			// success text appended in doInBackground.
			mMyFlower = result.getFlower();
			setMyInfo();
			mActivity.notifyCoinChange(result.getCoin());
			ToastUtils.display(mContext,mErrorMsg.toString());
		}	

		@Override
		protected Integer doInBackground(Void... params) 
		{
			int returnValue = 1;
			// The amount bought is looked up again from the spinner's current selection.
			int index = spFlower.getSelectedItemPosition();
			int flower = mListDisCount.get(index).flower_number;
			try 
			{
				result = NdWeiboManager.getInstance(mContext).buyFlower(flower);			
			}
			catch(WeiBoException e) 
			{
				// The message uses the exception's own result text when present, otherwise a
				// generic purchase-failed string.
				if(e.getErrorMsg()!=null)
					mErrorMsg.append(e.getErrorMsg().getResult());
				else
					mErrorMsg.append(mContext.getString(R.string.purchase_failed));	
			}
			
			// Returns 0 and appends the success text only when a result came back; otherwise it
			// returns 1.
			if(result !=null)
			{
				returnValue = 0;
				mErrorMsg.append(mContext.getString(R.string.purchase_success));
			}
				
			return returnValue;
		}		
	
	}
}
