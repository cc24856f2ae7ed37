/*
 * Shows the user's coin balance and two detail lists, recharges and spending, switched by a pair
 * of tab buttons. After construction, init must be called: it inflates the layout, binds the views
 * and starts a full load. LoadTask fetches the balance through ScoreCom in the background and,
 * unless asked for the balance only, both detail lists too. The task stores these results in
 * fields it shares with this view. The completion listener then shows the content, writes the
 * balance and, after a full load, builds both adapters and opens the recharge tab.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.CoinDetailInfo;
import com.nd.android.u.cloud.com.ScoreCom;
import com.nd.android.u.cloud.ui.adapter.CoinDetailAdapter;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

/**
 * 我的金币和账单
 *
 */
public class CoinDetailView  extends LinearLayout implements View.OnClickListener{
	
	private String TAG = "CoinDetailView";
	
	private Context mContext;
	private LinearLayout llProgress;
	private ProgressBar pbProgress;
	private TextView tvTip;
	private LinearLayout llContent;
	private TextView tvMyCoin;
	private TextView tvRecharge;
	private Button btnRechargeDetail;
	private Button btnConsumeDetail;
	private TextView tvNodata;
	private ListView lvRecharge;
	private ListView lvConsume;
	/**
	 * Written by the background task and by updateCoin; setMyInfo shows it with two decimals.
	 */
	private float mMyCoin = 0f;
	
	private ArrayList<CoinDetailInfo> rechargeList;	//充值明细列表
	private ArrayList<CoinDetailInfo> consumeList;  //消费明细列表
	private CoinDetailAdapter rechargeAdapter;		//充值明细Adapter
	private CoinDetailAdapter consumeAdapter; 		//消费明细Adapter
	
	/**
	 * Set after the first successful load and never cleared, so callers can tell whether data has
	 * ever arrived.
	 */
	private boolean bIsGetData = false;
	
	public float getMyCoin(){
		return mMyCoin;
	}
	
	public boolean getIsGetData(){
		return bIsGetData;
	}
	
	/**
	 * Only stores the context; every view field stays null until init runs, so LoadData, setMyInfo
	 * and the tab methods need init to have been called first.
	 */
	public CoinDetailView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void init(){
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		layoutInflater.inflate(R.layout.coin_detail, this, true);
		llProgress = (LinearLayout)findViewById(R.id.llprogress);
		pbProgress = (ProgressBar)findViewById(R.id.pbprogress);
		tvTip = (TextView)findViewById(R.id.tvtip);
		llContent = (LinearLayout)findViewById(R.id.llcontent);
		tvMyCoin = (TextView)findViewById(R.id.tvmycoin);
		tvRecharge = (TextView)findViewById(R.id.tvrecharge);
        tvRecharge.setOnClickListener(this);
		btnRechargeDetail = (Button)findViewById(R.id.btnrechargedetail);
		btnRechargeDetail.setOnClickListener(this);
		btnConsumeDetail = (Button)findViewById(R.id.btnconsumedetail);
		btnConsumeDetail.setOnClickListener(this);
		tvNodata = (TextView)findViewById(R.id.tvnodata);
		lvRecharge = (ListView)findViewById(R.id.lvrecharge);
		lvConsume = (ListView)findViewById(R.id.lvconsume);
		
		LoadData(false);
	}
	
	protected LoadTask mLoadTask;
	public void LoadData(boolean onlyGetMoney){
		// A call made while a load is running is dropped, together with its onlyGetMoney choice.
		if(mLoadTask == null || mLoadTask.getStatus() != AsyncTask.Status.RUNNING){
			mLoadTask = new LoadTask(onlyGetMoney);
			mLoadTask.setListener(myTaskListener);
			TaskParams params = new TaskParams();
			mLoadTask.execute(params);
		}
	}
	
	public TaskListener myTaskListener = new TaskAdapter(){
    	@Override
		public void onPostExecute(GenericTask task, TaskResult result){
    		if(result == TaskResult.OK){
    			bIsGetData = true;
    			llProgress.setVisibility(View.GONE);
    			llContent.setVisibility(View.VISIBLE);
    			
    			setMyInfo();

    			// Reads the flag of the task that just finished, because a new task is created
    			// only when none is running.
    			if(!mLoadTask.monlyGetMoney){
    				// New adapters are built on every full load, so each one wraps the lists that
    				// were just fetched.
    				rechargeAdapter = new CoinDetailAdapter(mContext, rechargeList);
        			lvRecharge.setAdapter(rechargeAdapter);
        			
        			consumeAdapter = new CoinDetailAdapter(mContext, consumeList);
        			lvConsume.setAdapter(consumeAdapter);
        			
        			seeRechargeDetail();	//显示充值明细
    			}
    			
    		}
    		else{
    			// On failure the progress area stays visible but its spinner is hidden, leaving
    			// only the failure tip.
    			llProgress.setVisibility(View.VISIBLE);
    			llContent.setVisibility(View.GONE);
    			pbProgress.setVisibility(View.GONE);
    			tvTip.setText(mContext.getString(R.string.get_fail));
    		}
		}
    };

	/**
	 * 获取充值和消费数据任务
	 *
	 */
	public class LoadTask extends GenericTask {
		
		public boolean monlyGetMoney = true;
		
		public LoadTask(boolean onlyGetMoney){
			this.monlyGetMoney = onlyGetMoney;
		}
		
		@Override
		protected void onPreExecute() {
			// A full load hides the content behind the progress area; a balance-only refresh keeps
			// the current content on screen.
			if(!monlyGetMoney){
				llProgress.setVisibility(View.VISIBLE);
				llContent.setVisibility(View.GONE);
			}
			else{
				llProgress.setVisibility(View.GONE);
				llContent.setVisibility(View.VISIBLE);
			}
			
			super.onPreExecute();
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {			
			ScoreCom scoreCom = new ScoreCom();
			
			// Runs off the UI thread and writes fields that the listener and the tab methods read
			// after the task completes.
			mMyCoin = scoreCom.getUserMoney();
					
			if(!monlyGetMoney){
				// The lists are stored exactly as returned; the tab methods later show the no-data
				// text when a list is null or empty.
				rechargeList = scoreCom.getAddMoneyDetail(mContext);
				consumeList = scoreCom.getConsumeDetail(mContext);
			}
			
			return TaskResult.OK;
		}
		
	}
	
	/**
	 * 设置当前余额信息	
	 */
	public void setMyInfo(){
		// Example: with mMyCoin at 12.5 the text is the label string followed by 12.50.
		tvMyCoin.setText(String.format("%s%.2f", mContext.getString(R.string.my_coins_number), mMyCoin));
	}
	
	/**
	 * 更新我的的金币
	 * 
	 * @param coin
	 */
	public void updateCoin(float coin){
		// Changes the shown balance locally without starting a load.
		mMyCoin = coin;
		setMyInfo();
	}
	
	/**
	 * 销毁页面 
	 * 
	 */
	public void onDestroy(){
		if(mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING){
			// Passing true lets a task blocked inside ScoreCom be interrupted.
			mLoadTask.cancel(true);
		}
	}

	/**
	 * 页面事件处理 
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Tab clicks only switch which list is visible; neither case reloads data.
		switch(v.getId()){
		case R.id.btnrechargedetail://充值明细
			seeRechargeDetail();
			break;
		case R.id.btnconsumedetail:
			seeConsumeDetail();//消费明细
			break;
		}
		
	}
	
	/**
	 * 显示充值明细	
	 */
	private void seeRechargeDetail(){
		// The selected and unselected styles are swapped on both buttons so that one tab looks
		// active at a time.
		btnRechargeDetail.setBackgroundResource(R.drawable.bt_mycoin_selected);
		btnRechargeDetail.setTextColor(mContext.getResources().getColor(com.nd.weibo.R.color.white));
		btnConsumeDetail.setBackgroundResource(R.drawable.bt_mycoin_notselected);
		btnConsumeDetail.setTextColor(mContext.getResources().getColor(R.color.purchase_title));
		
		// A null or empty list, as before the first full load, shows the no-recharge text with
		// both lists hidden.
		if(rechargeList!=null && rechargeList.size()>0){
			tvNodata.setVisibility(View.GONE);
			lvRecharge.setVisibility(View.VISIBLE);
			lvConsume.setVisibility(View.GONE);
		}
		else{
			tvNodata.setText(R.string.no_recharge_detail);
			tvNodata.setVisibility(View.VISIBLE);
			lvRecharge.setVisibility(View.GONE);
			lvConsume.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示消费明细	
	 */
	private void seeConsumeDetail(){
		btnRechargeDetail.setBackgroundResource(R.drawable.bt_mycoin_notselected);
		btnRechargeDetail.setTextColor(mContext.getResources().getColor(R.color.purchase_title));
		btnConsumeDetail.setBackgroundResource(R.drawable.bt_mycoin_selected);
		btnConsumeDetail.setTextColor(mContext.getResources().getColor(com.nd.weibo.R.color.white));
		
		// A null or empty spending list shows the no-consume text and hides both lists, mirroring
		// the recharge tab.
		if(consumeList!=null && consumeList.size()>0){
			tvNodata.setVisibility(View.GONE);
			lvRecharge.setVisibility(View.GONE);
			lvConsume.setVisibility(View.VISIBLE);
		}
		else{
			tvNodata.setText(R.string.no_consume_detail);
			tvNodata.setVisibility(View.VISIBLE);
			lvRecharge.setVisibility(View.GONE);
			lvConsume.setVisibility(View.GONE);
		}
	}

}
