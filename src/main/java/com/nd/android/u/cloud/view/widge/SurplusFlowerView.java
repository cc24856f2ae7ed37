/*
 * Shows the user's flower and coin balance along with a spinner of flower packages and their
 * prices, and lets the user buy a package after a confirmation dialog. init inflates the layout,
 * wires the listeners and starts LoadTask, which fetches coins, flowers and the discount list in
 * the background into shared fields; myTaskListener then swaps the progress area for the content
 * area and fills the text, spinner and price. A purchase runs in purchaseTask, whose success
 * overwrites the same balance fields and re-renders them through setMyInfo. A parent Handler, when
 * set, receives the flower count each time setMyInfo runs.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.com.ScoreCom;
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

/**
 * 剩余鲜花
 */
public class SurplusFlowerView extends LinearLayout implements View.OnClickListener,AdapterView.OnItemSelectedListener{

    private String TAG = "SurplusFlowerView";
    private Context mContext;

    private LinearLayout llProgress; // 读取信息时提示框
    private ProgressBar pbProgress; // 读取进度框
    private TextView tvTip; // 消息提示

    private LinearLayout llContent; // 主部分

    private TextView tvMyInfo; // 持有金币信息 -剩余鲜花
    private TextView tvMoney; // 金额
    private TextView tvPurchase;
    private TextView tvRecharge;
    private Spinner spFlower;
    private Handler mhandler;
    
    private ArrayList<DisCountInfo> mListDisCount = new ArrayList<DisCountInfo>(); // 鲜花折扣信息
    private int mMyFlower = 0; // 持有鲜花
    private float mMyCoin = 0; // 持有金币
    
    /**
     * Becomes true only after a load succeeds and is never reset, so it stays true even if a later
     * load fails.
     */
    private boolean bIsGetData = false;
    

    /**
     * Only stores the context; init must be called before anything else, since it does the
     * inflation and view lookups that every other method relies on.
     */
    public SurplusFlowerView(Context context){
    	super(context);
    	mContext = context;
    }
    
    public int getMyFlower()
    {
    	return mMyFlower;
    }
    
    public float getMyCoin()
    {
    	return mMyCoin;
    }
    
    public boolean getIsGetData()
    {
    	return bIsGetData;
    }
    
    public void setParentHandler(Handler handler)
    {
    	this.mhandler = handler;
    }
    
    public void init()
    {
    	LayoutInflater.from(mContext).inflate(R.layout.purchase_flower, this, true);
    	
        llProgress = (LinearLayout) findViewById(R.id.llprogress);
        pbProgress = (ProgressBar) findViewById(R.id.pbprogress);
        tvTip = (TextView) findViewById(R.id.tvtip);

        llContent = (LinearLayout) findViewById(R.id.llcontent);
        tvMyInfo = (TextView) findViewById(R.id.tvmyinfo);
        tvMoney = (TextView) findViewById(R.id.tvmoney);
        tvPurchase = (TextView) findViewById(R.id.tvpurchase);
        tvRecharge = (TextView) findViewById(R.id.tvrecharge);
        spFlower = (Spinner) findViewById(R.id.spflower);

        spFlower.setOnItemSelectedListener(this);
        tvPurchase.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        // Passing false requests the full load of coins, flowers and the discount list.
        LoadData(false);
    }
    
    protected LoadTask mLoadTask;

    public void LoadData(boolean onlyGetMoney)
    {
        // A new load starts only if none is running, so calls made during a load are ignored.
        if (mLoadTask == null || mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadTask = new LoadTask(onlyGetMoney);
            mLoadTask.setListener(myTaskListener);
            TaskParams params = new TaskParams();
            mLoadTask.execute(params);
        }
    }

    public TaskListener myTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // OK means either a coins-only load or a full load whose discount list came back
            // non-empty.
            if (result == TaskResult.OK) {
            	bIsGetData = true;
                llProgress.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                setMyInfo();
                // Reads the mode flag of the task held in mLoadTask; a coins-only reload leaves
                // the spinner and price as they were.
                if(!mLoadTask.monlyGetMoney)
                {
                    setSpinnerFlower();
                    setMoney();
                }
            } else {
                // On failure the progress area stays on screen with its spinner hidden and an
                // error text in its place.
                llProgress.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.GONE);
                pbProgress.setVisibility(View.GONE);
                tvTip.setText(mContext.getString(R.string.get_fail));
            }
        };
    };

    /**
     * 设置Spinner的值
     */
    public void setSpinnerFlower()
    {
        PurchaseFlowerSpinnerAdapter adapter = new PurchaseFlowerSpinnerAdapter(mContext, mListDisCount);
        spFlower.setAdapter(adapter);
    }
    
    /**
     * 设置基本信息 剩余鲜花数 持有金币数
     */
    public void setMyInfo()
    {
    	// With 12 flowers and 3.5 coins this prints the flower label, 12, two spaces, the coin
    	// label and 3.50; coins always get two decimals.
    	tvMyInfo.setText(String.format("%s%d  %s%.2f", 
    			mContext.getString(R.string.my_flower_number), mMyFlower, 
    			mContext.getString(R.string.my_coins_number), mMyCoin));
        if(this.mhandler != null){
        	Message message = new Message();
        	// 100: remaining flower count message
        	message.what = 100;
        	message.arg1 = mMyFlower;
        	mhandler.sendMessage(message);
        }
    }
    
    /**
     * 设置金额
     */
    public void setMoney()
    {
        // Uses the discount entry at the spinner's selected position, so the spinner adapter and
        // mListDisCount must hold the same list in the same order.
        tvMoney.setText(String.valueOf(mListDisCount.get(spFlower.getSelectedItemPosition()).price));
    }

    /**
     * 取消获取折扣数据
     */
    public void onDestroy()
    {
        // Cancels only the load task; a purchase that is already under way is not affected.
        if (mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadTask.cancel(true);
        }
    }
    
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.tvpurchase: // 购买鲜花
            doPurchase();
            break;
        default:
            break;
        }
    }

    /**
     * 购买鲜花
     */
    public void doPurchase()
    {
        // Both the flower amount and the price text are read from the current selection before the
        // dialog opens, so changing the selection afterwards does not change what is bought.
        final int index = spFlower.getSelectedItemPosition();
        final int flower = mListDisCount.get(index).flower_number;
        Utils.showAlertDialog(mContext, mContext.getString(R.string.purchase_confirm), 
                String.format(mContext.getString(R.string.purchase_content), tvMoney.getText().toString().trim(), flower),
                new ImageUtil.DoDialogListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which)
                    {
                        // The purchase starts only after the user confirms, and it sends the
                        // flower count captured above.
                        purchaseTask pt = new purchaseTask(mContext, R.string.doing_purchase, flower);
                        pt.execute();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
    }

    public class LoadTask extends GenericTask
    {
    	/**
    	 * When true, only the coin balance is fetched and the view switches straight to the
    	 * content area without showing progress.
    	 */
    	public boolean monlyGetMoney = false;
    	public LoadTask(boolean onlyGetMoney)
    	{
    		monlyGetMoney = onlyGetMoney;
    	}
        
        @Override
        protected void onPreExecute() {
        	if(!monlyGetMoney)
        	{
	            llProgress.setVisibility(View.VISIBLE);
	            llContent.setVisibility(View.GONE);
        	}
        	else
        	{
        		llProgress.setVisibility(View.GONE);
        		llContent.setVisibility(View.VISIBLE);
        	}
            super.onPreExecute();
        }

        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            // Starts as FAILED, so a full load reports OK only when the discount list is
            // non-empty.
            TaskResult result = TaskResult.FAILED;
            
            // The coin balance is fetched in both modes.
            mMyCoin = new ScoreCom().getUserMoney();
            
            if(!monlyGetMoney)
            {
                WeiBoCom wbc = new WeiBoCom();
                // A failed flower lookup is only logged, so the load can still succeed while
                // keeping the previous flower count.
                try {
    				mMyFlower = wbc.flowerleft(GlobalVariable.getInstance().getUid());
    			} catch (HttpException e) {
    				e.printStackTrace();
    			}
                // Replaces the shared list field; if the call returns null the field becomes null
                // and the result stays FAILED.
                mListDisCount = NdWeiboManager.getInstance(mContext).getDisCount();
                
                if (mListDisCount != null && mListDisCount.size() > 0)
                {
                    result = TaskResult.OK;
                }
            }
            else
            {
            	result = TaskResult.OK;
            }
            
            return result;
        }
        
        
    }
    
    /**
     * 购买鲜花线程
     */
    private class purchaseTask extends ProgressTask
    {
        /**
         * Stays null unless buyFlower returns normally, and doInBackground uses that to decide
         * whether the purchase succeeded.
         */
        BuyFlowerResult result;
        int flower;
        
        public purchaseTask(Context context, int resId, int flower)
        {
            super(context, resId);
            result = null;
            this.flower = flower;
        }

        @Override
        protected void doSuccess()
        {
            // The balances returned by the server overwrite the local ones, and setMyInfo then
            // re-renders them and notifies the parent handler.
            mMyFlower = result.getFlower();
            mMyCoin = result.getCoin();
            setMyInfo();
            
            // On success mErrorMsg holds the success text appended in doInBackground, and that
            // text is shown as a toast.
            ToastUtils.display(mContext, mErrorMsg.toString());
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Returns 1 for failure and 0 for success; the choice depends only on whether result
            // was set.
            int ireturn = 1;
            try
            {
                result = NdWeiboManager.getInstance(mContext).buyFlower(flower);
            }
            catch (WeiBoException e)
            {
                // Uses the error text carried by the exception when there is one, and otherwise
                // falls back to the generic failure string.
                if (e.getErrorMsg() != null)
                {
                    mErrorMsg.append(e.getErrorMsg().getResult());
                }
                else
                {
                    mErrorMsg.append(mContext.getString(R.string.purchase_failed));
                }
            }
            if (result != null)
            {
                ireturn = 0;
                mErrorMsg.append(mContext.getString(R.string.purchase_success));
            }
            return ireturn;
        }
    }

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Each new spinner selection updates the price text to match the chosen package.
		setMoney();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
