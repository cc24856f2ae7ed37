package com.nd.rj.common.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.BaseAdapter;

import com.nd.rj.common.recommend.DataDef.NdRecommendConst;
import com.nd.rj.common.recommend.atomoperation.OperSoftRecommendVersion;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;
import com.nd.rj.common.util.http.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 推荐软件：本地列表与图标
 */
public class NdSoftRecommendPro
{
	private Context mContext;
	private BaseAdapter mAdapter;

	public NdSoftRecommendPro(Context ctx)
	{
		mContext = ctx;
		OperSoftRecommendVersion.init(ctx);
	}

	/** typeName为空时取全部 */
	public ArrayList<NdSoftInfoExt> GetSoftInfoExt(String typeName)
	{
		return OperSoftRecommendVersion.getInstance().getSoftList(typeName);
	}

	/** 图标下载完后重画的列表 */
	public void setAdapter(BaseAdapter adapter)
	{
		mAdapter = adapter;
	}

	/** 图标已缓存时返回之，否则在后台下载到SD卡上的图标目录并返回null */
	public Drawable loadImageFromUrl(String url, NdSoftInfoExt soft)
	{
		File dir = new File(new File(Environment.getExternalStorageDirectory(), NdRecommendConst.DIR.SoftDir), NdRecommendConst.DIR.Icon);
		File icon = new File(dir, "soft_" + soft.getSoftId() + ".png");
		if (icon.exists())
		{
			return Drawable.createFromPath(icon.getPath());
		}
		if (url != null && url.length() > 0 && (dir.exists() || dir.mkdirs()))
		{
			((HttpRequest) HttpRequest.getInstance(mContext)).downloadFile(url, null, icon, new HttpRequest.DownloadListener()
			{
				@Override
				public void updateStatus(int percent)
				{
				}

				@Override
				public void finish(String path)
				{
					if (path != null && mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		return null;
	}
}
