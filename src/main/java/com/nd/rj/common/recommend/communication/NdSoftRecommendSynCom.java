/*
 * Posts the app version, app id and local list version to the recommendation service and, when the
 * answer's appver differs from the one sent, parses its softs array into NdSoftInfoExt objects and
 * saves them with that version through OperSoftRecommendVersion. The constructor's init must run
 * before updateDataFromSvr, which uses its getInstance.
 */
package com.nd.rj.common.recommend.communication;

import android.content.Context;

import com.nd.rj.common.R;
import com.nd.rj.common.recommend.atomoperation.OperSoftRecommendVersion;
import com.nd.rj.common.recommend.entity.NdSoftInfoExt;
import com.nd.rj.common.util.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器同步推荐软件列表
 */
public class NdSoftRecommendSynCom
{
	private static final String SOFT_LIST_URL = "http://service.example/softrecommend/list";
	private Context mContext;

	public NdSoftRecommendSynCom(Context ctx)
	{
		mContext = ctx;
		OperSoftRecommendVersion.init(ctx);
	}

	/**
	 * 提交本地列表版本；服务器有新列表时({"appver":n,"softs":[...]})保存到本地。
	 * 成功返回0，否则返回http状态码或错误提示的字符串资源id
	 */
	public int updateDataFromSvr(int appVersion, String appId, int softVersion)
	{
		StringBuilder receive = new StringBuilder();
		try
		{
			JSONObject body = new JSONObject();
			body.put("appver", appVersion);
			body.put("appid", appId);
			body.put("softver", softVersion);
			int code = HttpRequest.getInstance(mContext).doPost(SOFT_LIST_URL, body, receive);
			if (code != 200)
			{
				// Any status other than 200 is returned unchanged as the result.
				return code;
			}
			JSONObject json = new JSONObject(receive.toString());
			int newVersion = json.getInt("appver");
			// An equal appver means no new list: nothing is saved and 0 is returned.
			if (newVersion == appVersion)
			{
				return 0;
			}
			JSONArray softs = json.getJSONArray("softs");
			ArrayList<NdSoftInfoExt> list = new ArrayList<NdSoftInfoExt>();
			for (int i = 0; i < softs.length(); i++)
			{
				JSONObject o = softs.getJSONObject(i);
				NdSoftInfoExt s = new NdSoftInfoExt();
				// softid and softname are required, since getString throws when they are missing;
				// the other fields fall back to "" and a rating of 0.
				s.setSoftId(o.getString("softid"));
				s.setSoftName(o.getString("softname"));
				s.setTypeName(o.optString("typename"));
				s.setLicense(o.optString("license"));
				s.setScompany(o.optString("company"));
				s.setDsescribe(o.optString("describe"));
				s.setFRating((float) o.optDouble("rating", 0));
				s.setIcoPath(o.optString("icon"));
				s.setSoftUrl(o.optString("url"));
				list.add(s);
			}
			OperSoftRecommendVersion.getInstance().saveSoftList(newVersion, list);
			return 0;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// The list is saved only after every entry parses, so a bad entry leaves the stored
			// list untouched.
			return R.string.nd_json_error;
		}
	}
}
