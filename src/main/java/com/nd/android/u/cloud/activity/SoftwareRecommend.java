/*
 * Shows software recommendations read from the NdSoftRecommendPro local store and refreshes them
 * once from the server. setView reads version values and then calls setListView, which first shows
 * the local data through getSoftData. When the network is available, setListView then starts a
 * thread that runs NdSoftRecommendSynCom.updateDataFromSvr. If the sync returns 0, message 263
 * goes to UpdateHandler, which reruns getSoftData on the UI thread. Tapping an entry opens
 * NdSoftDetailView with that entry.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.rj.common.recommend.DataDef.NdRecommendConst;
import com.nd.rj.common.recommend.NdRecommendComFun;
import com.nd.rj.common.recommend.NdSoftRecommendPro;
import com.nd.rj.common.recommend.atomoperation.OperSoftRecommendVersion;
import com.nd.rj.common.recommend.communication.NdSoftRecommendSynCom;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;
import com.nd.rj.common.recommend.view.NdSoftListAdapter;
import com.nd.rj.common.util.ComfunHelp;
import com.nd.weibo.R;

import java.util.ArrayList;

public class SoftwareRecommend extends HeaderActivity
{
	private Context ctx;
	
	private ListView lv91SoftList = null;
	private LinearLayout no_data;    
	
	private NdSoftListAdapter adapter91soft = null;
	private NdSoftRecommendPro saim = null;
	/**
	 * Created during field setup on the activity's thread, so messages from the sync thread are
	 * handled where views may be touched.
	 */
	private UpdateHandler handler = new UpdateHandler();
	private String nAppId = null;
	/**
	 * Both version fields start at 1 and are overwritten in setView before the sync thread reads
	 * them.
	 */
	private int nAppVersoin = 1;
	private int nSoftVersoin = 1;
	

	
	@Override  
	protected boolean _onCreate(Bundle savedInstanceState) {    
		if(super._onCreate(savedInstanceState)) {
			setContentView(R.layout.nd_recommend_soft_demo);
			
			initComponent();
			initComponentValue();	
			initEvent();
		}
		
		return true;
	}
	
	protected void initComponent(){
		super.initComponent();
		this.ctx = this;
		
		// 设置标题
		titleText.setText(getString(com.nd.android.u.oap.sass.R.string.soft91));
		
		lv91SoftList = (ListView) findViewById(R.id.lv91SoftList);
		lv91SoftList.setOnItemClickListener(m_ItemClieckList);
		
		no_data = (LinearLayout) findViewById(R.id.no_data);
		
		// setView does the first local read and starts the sync thread before the static directory
		// fields below are assigned.
		setView();
		
		//配置路径信息
		NdRecommendConst.DIR.SoftDir = Configuration.PATH;
		NdRecommendConst.DIR.DownloadRecommendSoft = "download";
		NdRecommendConst.DIR.Icon = "icon";
	}

	private void setView()
	{
		saim = new NdSoftRecommendPro(ctx);
		// The stored recommend-list version and the app's own version code are later passed with
		// the app id to updateDataFromSvr.
		nAppVersoin = OperSoftRecommendVersion.getInstance().GetSoftRecommendVersion().getAppVersoin();
		nAppId = "6005";
		nSoftVersoin = NdRecommendComFun.getAppVersionCode(ctx);
		
		setListView();
	}
	
	private void setListView(){
		// Local data is shown first, so the list appears before, or without, any server sync.
		getSoftData();
		if(ComfunHelp.isNetworkAvailable(ctx)){
			new Thread(){
				@Override
				public void run() {
					NdSoftRecommendSynCom syn = new NdSoftRecommendSynCom(SoftwareRecommend.this);
					
					int ireturn = syn.updateDataFromSvr(nAppVersoin, nAppId, nSoftVersoin);
					
					// 同步成功后通知刷新列表
					if(ireturn == 0)
					{
						Message msg = new Message();
						msg.what = 263;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	private void getSoftData(){
		ArrayList<NdSoftInfoExt> sie = saim.GetSoftInfoExt("");
		
		// A null or empty result shows the no-data view and hides the list.
		if(sie == null || sie.size() == 0){
			no_data.setVisibility(View.VISIBLE);
			lv91SoftList.setVisibility(View.GONE);
		}else{
			NdSoftInfoExt sinfo = new NdSoftInfoExt();
			//软件列表
			ArrayList<NdSoftInfoExt> s91List = new ArrayList<NdSoftInfoExt>();
			//软件推荐列表
			ArrayList<NdSoftInfoExt> recommendList = new ArrayList<NdSoftInfoExt>();
			for (int i = 0; i < sie.size(); i++) {
				sinfo = sie.get(i);
				// Entries whose type name equals this literal are kept out of the displayed list;
				// every other entry goes into s91List.
				if (sinfo.getTypeName().equals("软件推荐")) {
					recommendList.add(sinfo);
				} else {
					s91List.add(sinfo);
				}
		
			}
			
			// A new adapter is built on each call, so a refresh after sync replaces the list
			// rather than adding to it.
			adapter91soft = new NdSoftListAdapter(this, lv91SoftList);
			adapter91soft.setItems(s91List);
			no_data.setVisibility(View.GONE);
			lv91SoftList.setVisibility(View.VISIBLE);
			lv91SoftList.setAdapter(adapter91soft);
			adapter91soft.notifyDataSetChanged();	
		}
	}
	
	private class UpdateHandler extends Handler
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				// Handles the message posted after a successful sync by reading the updated local
				// data again.
				case 263:
					getSoftData();
					break;					
				default:
					break;
			}
		}
	}
	
	
	private AdapterView.OnItemClickListener m_ItemClieckList = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try{
				// Any exception here, such as a bad position or a null name, is caught and
				// printed, so the tap does nothing.
				NdSoftInfoExt sInfo = (NdSoftInfoExt)adapter91soft.getItem(position);
				// Only entries with a non-empty software name open the detail screen.
				if(sInfo.getSoftName().length() >= 1)
				{
					Intent intent = new Intent(SoftwareRecommend.this, NdSoftDetailView.class);
					Bundle mBundle = new Bundle();  
					// The detail screen receives the entry as the serializable extra "data" and
					// its type name as "title".
					mBundle.putSerializable("data", sInfo);
					mBundle.putString("title", sInfo.getTypeName());
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes the activity and is then still passed on to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
