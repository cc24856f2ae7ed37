/*
 * Displays one recommended software item passed in the launching Intent, with "title" for the
 * header and "data" holding an NdSoftInfoExt. onCreate binds the views and then setValue fills
 * them from that item, including the icon and a five-star rating. The same item is stored as the
 * download button's tag, and the button's listener reads it back to configure and start an
 * NdSoftDownloadModule.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.rj.common.recommend.DataDef.NdRecommendConst;
import com.nd.rj.common.recommend.NdSoftRecommendPro;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;
import com.nd.rj.common.recommend.view.NdSoftDownloadModule;
import com.nd.weibo.R;

public class NdSoftDetailView extends Activity 
{
	private Button bBack;
	private Button softDownload;
	private TextView tvTitle;
	private TextView titleId,company,license,tvSoftDes;
	private ImageView fRating1,fRating2,fRating3,fRating4,fRating5,image;
	private NdSoftRecommendPro asyncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nd_recommend_soft_detail);
		bBack = (Button) findViewById(R.id.bBack);
		bBack.setOnClickListener(back);
		softDownload = (Button) findViewById(R.id.softDownload);
		softDownload.setOnClickListener(m_OnClickListener);
		tvTitle  = (TextView)findViewById(R.id.tvTitle);
		titleId = (TextView)findViewById(R.id.titleId);
		license = (TextView)findViewById(R.id.license);
		company  = (TextView)findViewById(R.id.company);
		fRating1  = (ImageView)findViewById(R.id.fRating1);
		fRating2  = (ImageView)findViewById(R.id.fRating2);
		fRating3  = (ImageView)findViewById(R.id.fRating3);
		fRating4  = (ImageView)findViewById(R.id.fRating4);
		fRating5  = (ImageView)findViewById(R.id.fRating5);
		image  = (ImageView)findViewById(R.id.image);
		tvSoftDes  = (TextView)findViewById(R.id.tvSoftDes);
		// setValue must run after every view above is found, since it writes to all of them.
		setValue();
		
	}
	private View.OnClickListener back = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			finish();
		}
	};
	/**
     * Starts downloading the software attached to the clicked view.
     *
     */
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		// Does nothing when the clicked view carries no tag; here only softDownload is wired to
		// it, with the item set by setValue.
		public void onClick(View v) {
			NdSoftInfoExt	softInfo = (NdSoftInfoExt) v.getTag();
			if (softInfo != null) {
				// Files go under "/" + SoftDir + "/" + DownloadRecommendSoft, named "soft_" + id +
				// "_" + name, so an item with id 12 and name Foo is saved as soft_12_Foo.
				String	downPath =	"/" + NdRecommendConst.DIR.SoftDir + "/" + NdRecommendConst.DIR.DownloadRecommendSoft;
				NdSoftDownloadModule	downloadMd = new NdSoftDownloadModule(NdSoftDetailView.this);
				downloadMd.setSoftName(softInfo.getSoftName());
				downloadMd.setDownloadDirPath(downPath);
				downloadMd.setDownloadFileName("soft_" + softInfo.getSoftId() + "_" + softInfo.getSoftName());
				// SoftwareRecommend is the activity class the download module is given for its
				// intent.
				downloadMd.setIntentClassName(SoftwareRecommend.class);
				downloadMd.setSoftUrl(softInfo.getSoftUrl());
				downloadMd.setDownloadIco(R.drawable.nd_recommend_icon_sys_bar_download);
				downloadMd.setSoftUid(softInfo.getSoftId());
				downloadMd.Start();
			}
		}
	};

	protected void setValue() {
		asyncImageLoader = new NdSoftRecommendPro(this);
		tvTitle.setText(this.getIntent().getStringExtra("title"));
		// Assumes the "data" extra holds an NdSoftInfoExt; the calls below dereference it
		// directly.
		NdSoftInfoExt  sInfo = (NdSoftInfoExt)this.getIntent().getSerializableExtra("data");
		titleId.setText(sInfo.getSoftName());
		// The license is shown in parentheses, so "Free" appears as "(Free)".
		license.setText("("+sInfo.getLicense()+")");
		company.setText(sInfo.getScompany());
		tvSoftDes.setText(sInfo.getDsescribe());
		softDownload.setTag(sInfo);
		setFRating(sInfo.getFRating());

	    // loadImageFromUrl returns either a drawable or null; null falls back to the bundled smile
	    // image.
	    Drawable	drawable = asyncImageLoader.loadImageFromUrl(sInfo.getIcoPath(),sInfo);
	    if(drawable==null){
	    	image.setImageResource(R.drawable.nd_recommend_smile);
	    }
	    else{
	    	image.setImageDrawable(drawable);
	    }
	}

	/**
	 * Truncates the rating toward zero and lights that many stars gold from the left, the rest
	 * gray; for example 3.7 becomes 3, giving three gold and two gray.
	 */
	public void setFRating(float fRating){
		int tRatins=(int)fRating;
		// Anything below 1, including 0 and negatives, still shows one gold star rather than none;
		// 0.5 truncates to 0 and lands here.
		if(tRatins<1){
			fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
			fRating2.setImageResource(R.drawable.nd_recommend_star_gray);
			fRating3.setImageResource(R.drawable.nd_recommend_star_gray);
			fRating4.setImageResource(R.drawable.nd_recommend_star_gray);
			fRating5.setImageResource(R.drawable.nd_recommend_star_gray);
		}else if(tRatins>5){
			fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
			fRating2.setImageResource(R.drawable.nd_recommend_star_gold);
			fRating3.setImageResource(R.drawable.nd_recommend_star_gold);
			fRating4.setImageResource(R.drawable.nd_recommend_star_gold);
			fRating5.setImageResource(R.drawable.nd_recommend_star_gold);
		}else{
			// Here tRatins is between 1 and 5, so every case is covered and no default is needed.
			switch (tRatins){
			case 1:
				fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating2.setImageResource(R.drawable.nd_recommend_star_gray);
				fRating3.setImageResource(R.drawable.nd_recommend_star_gray);
				fRating4.setImageResource(R.drawable.nd_recommend_star_gray);
				fRating5.setImageResource(R.drawable.nd_recommend_star_gray);
				break;
			case 2:
				fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating2.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating3.setImageResource(R.drawable.nd_recommend_star_gray);
				fRating4.setImageResource(R.drawable.nd_recommend_star_gray);
				fRating5.setImageResource(R.drawable.nd_recommend_star_gray);
				break;
			case 3:
				fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating2.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating3.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating4.setImageResource(R.drawable.nd_recommend_star_gray);
				fRating5.setImageResource(R.drawable.nd_recommend_star_gray);
				break;
			case 4:
				fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating2.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating3.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating4.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating5.setImageResource(R.drawable.nd_recommend_star_gray);
				break;
			case 5:
				fRating1.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating2.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating3.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating4.setImageResource(R.drawable.nd_recommend_star_gold);
				fRating5.setImageResource(R.drawable.nd_recommend_star_gold);
				break;
			}
		}
	}
}
