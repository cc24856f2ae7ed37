/*
 * Builds download URLs for the share-file service and uploads image files to it.
 * postImageToShareFileService first calls loginShareFileService, which sends a GET to check.php
 * with ChatConfiguration.mUapSid. It then POSTs the file to upload_rest.php and parses the reply
 * as JSON. Both requests go through the static HttpComExt, so a 401 on either one gets a single
 * sid refresh and retry.
 */
package com.nd.android.u.chat.com;

import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.Response;

import java.io.File;

import org.json.JSONObject;

public class ImageCom {

	private final String TAG = "ImageAction";

	private static ImageCom instance = new ImageCom();

    /**
     * Created when the class loads, so the client's starting sid is whatever mUapSid held at that
     * moment, while the URLs read mUapSid again on every call.
     */
    private static HttpComExt mOapHttpApi = new HttpComExt(ChatConfiguration.mUapSid);

	public static HttpComExt getOapApi() {
		if(mOapHttpApi==null){
			mOapHttpApi = new HttpComExt(ChatConfiguration.mUapSid);
		}
		return mOapHttpApi;
	}

    public ImageCom() {
        super();

    }

    public static ImageCom getInstance() {

        if (instance == null) {
            instance = new ImageCom();
        }

        return instance;
    }

    public String getShareFileServiceDownUrl(long ndid, String fdkey) {
        // Example: base URL plus fdkey "abc" and ndid 7 gives "…ops/down.php?k=abc&mUid=7".
        return Configuration.getShareFileServiceUrl() + "ops/down.php?k=" + fdkey + "&mUid=" + ndid;
    }

    public String getShareFileServiceDownUrl(String fdkey, long ndid) {
        return getShareFileServiceDownUrl(ndid, fdkey);
    }

	public boolean loginShareFileService() throws HttpException {
        Log.d(TAG, "ChatConfiguration.mUapSid set=" + (ChatConfiguration.mUapSid != null));
		String url = String.format("%scheck.php?s=%s", Configuration.getShareFileServiceUrl(), ChatConfiguration.mUapSid);
		mOapHttpApi.get(url);
		// Returns true whenever the GET did not throw, so a failed check reaches the caller as an
		// HttpException, not as false.
		return true;
	}

	public JSONObject postImageToShareFileService(File file) throws HttpException {
		JSONObject result = null;

		boolean islogin = loginShareFileService();

		if (islogin) {
			String url = String.format("%sops/upload_rest.php?s=%s", Configuration.getShareFileServiceUrl(), ChatConfiguration.mUapSid);
			// Only the file is sent; the form parameters are null.
			Response res = mOapHttpApi.post(url, file, null);

			result = res.asJSONObject();
		}

		return result;
	}
}
