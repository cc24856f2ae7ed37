/*
 * Shared base for the Sina managers. It holds the context, rate-limit manager, account API and
 * database that subclasses fill in, and wraps each limited request with a gate and a counter. A
 * subclass calls isRequestDenied with a limit flag before a request and addLimitCount after it.
 * The first gate call made while no LimitManager is initialized starts an asynchronous rate-limit
 * fetch, which installs the singleton on the UI thread. Error replies become a numeric error_code
 * through getErrorCode and then a localized message through processWeiBoException.
 */
package com.nd.weibo.buss.sina.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nd.weibo.R;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.parser.json.RateLimitStatusParser;
import com.nd.weibo.buss.type.RateLimitStatus;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSinaManager {
    
    private static final String tag="BaseSinaManager:";
    
    /**
     * Number of tweets requested per timeline call, and the page size subclasses use when slicing
     * the cache.
     */
    protected static final int PAGE_SIZE = 20;

    
    protected Context mContext;
    
    /**
     * Stays null until getLimitStatus completes once; isRequestDenied and addLimitCount treat null
     * or uninitialized as no limit known yet.
     */
    protected LimitManager mLimitManager;

    protected AccountAPI mAccountAPI;
    
    protected SinaWeiboDatabase mSinaWeiboDatabase;
    
     /**
     * 获取用户当前的频次限制,并交给LimitManager。
     */
    protected void getLimitStatus(final Context context){
    	// The reply arrives in a callback, and IO and API errors are dropped, so on failure the
    	// status stays unset and the next isRequestDenied call fetches again.
    	mAccountAPI.rateLimitStatus(new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
			}
			
			@Override
			public void onError(WeiboException arg0) {
			}
			
			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
				
			}
			
			@Override
			public void onComplete(String arg0) {
				try {
					JSONObject userInfoObject = new JSONObject(arg0);
					// The cast to Activity below is inside this try, so both a parse failure and a
					// context that is not an Activity end here with no callback.
					final RateLimitStatus rlStatus = new RateLimitStatusParser().parse(userInfoObject);				
					//在UI线程中更新限频状态
					((Activity)context).runOnUiThread(new Runnable(){

						@Override
						public void run() {
						    // Assigned on the UI thread, so isRequestDenied sees the new status
						    // only after this runnable has run.
						    mLimitManager = LimitManager.getInstance();
						    mLimitManager.setRateLimitStatus(rlStatus);
						}
						
					});
				} catch (Exception e) { 
				}						
			}
		});
    }
    
    //无网络或超过限频次数时请求被拒绝
    protected boolean isRequestDenied(int flag, NdWeiboListener listener){
    	// Returns true after reporting the reason through listener.onError when the network is
    	// down or the flag's quota is used up; the caller must then return without sending the
    	// request.
    	boolean ret = false;
    	if(!Utils.isNetAvailable(mContext)){
    		ret = true;
    		listener.onError(0,
                    new NdWeiboException(mContext.getResources().getString(R.string.no_network)));
    	}else{
    		// With no known limit the request is let through while the status is fetched in the
    		// background, so early requests are neither blocked nor counted.
    		if(mLimitManager == null || !mLimitManager.isInitialized()){
        		getLimitStatus(mContext);
        		ret = false;
        	}else{
        		if(mLimitManager.isLimitExceeded(flag)){
        			ret = true;
        			listener.onError(0, new NdWeiboException(mContext.getResources()
                            .getString(R.string.xina_visits_to_upper_limit_try_later)));
        		}else{
        			ret = false;
        		}
        	}
    	}
    	return ret;
    }
    
    /**
     * Counts one use of the flag's quota, but only once a limit status is loaded; calls made
     * before that are not counted.
     */
    protected void addLimitCount(int flag){
    	if(mLimitManager != null && mLimitManager.isInitialized()){
    		mLimitManager.add(flag);
    	}
    }
    
    /**
     * Sink for background requests whose outcome nobody waits for: it only logs error messages and
     * String results.
     */
    protected NdWeiboListener emptyListener = new NdWeiboListener(){

        @Override
        public void onError(int BusinessID, NdWeiboException Error) {
            if (Error != null) {
                debug(tag+Error.getMessage());
            }
            
        }

        @Override
        public void onComplete(int BusinessID, Object Content) {
            if(Content instanceof String){
                debug(tag+Content);
            }
        }

        
    };
    
    //错误信息为JSON格式，从中取出error_code
    protected int getErrorCode(WeiboException wb){
        // Falls back to -1 when the message is not JSON or lacks error_code, and
        // processWeiBoException maps -1 to the unknown-error text. Example: a message
        // {"error_code":20019} gives 20019.
        int ret = -1;
        try {
            String err = wb.getMessage();
            JSONObject js = new JSONObject(err);
            ret = js.getInt("error_code");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return ret;
    }
    
    //同上
    protected int getErrorCode(IOException io){
        int ret = -1;
        try {
            String err = io.getMessage();
            // A null message returns -1 at once, without any parsing.
            if (err == null) {
                return ret;
            }
            JSONObject js = new JSONObject(err);
            ret = js.getInt("error_code");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return ret;
    }
    
    protected int getErrorCode(String jsonStr){
        // Used for replies of the synchronous SDK calls, which arrive as text in a StringBuilder;
        // parse errors are not printed here, unlike the two overloads above.
        int ret = -1;
        try {
            JSONObject js = new JSONObject(jsonStr);
            ret = js.getInt("error_code");
        } catch (JSONException e1) {
            
        }
        return ret;
        
    }
    
    protected String processWeiBoException(int errorCode){
        // Any code not listed, including the -1 from getErrorCode, keeps this unknown-error text.
        // Example: 21327 shares the case with 21315 and gets the token-expired text.
        String errorStr = mContext.getResources().getString(R.string.unknow_error);
        switch (errorCode)
        {
          case 20015:
              errorStr = mContext.getResources().getString(R.string.canot_finish_operation);
            break;
          case 20016:
              errorStr = mContext.getResources().getString(R.string.send_too_much_times);
            break;
          case 20017:
              errorStr = mContext.getResources().getString(R.string.send_similar_content);
            break;
          case 20018:
              errorStr = mContext.getResources().getString(R.string.includes_illegal_sites);
            break;
          case 20019:
              errorStr = mContext.getResources().getString(R.string.send_the_same_content);
            break;
          case 20020:
              errorStr = mContext.getResources().getString(R.string.includes_ads);
            break;
          case 20021:
              errorStr = mContext.getResources().getString(R.string.includes_illegal_content);
            break;
          case 20022:
              errorStr = mContext.getResources().getString(R.string.ip_abnormal_behavior);
            break;
          case 20031:
              errorStr = mContext.getResources().getString(R.string.need_code);
            break;
          case 20032:
              errorStr = mContext.getResources().getString(R.string.send_success_to_wait);
            break;
          case 20104:
              errorStr = mContext.getResources().getString(R.string.illegal_weibo);
            break;
          case 20111:
              errorStr = mContext.getResources().getString(R.string.canot_send_same_weibo);
            break;
          case 20506:
              errorStr = mContext.getResources().getString(R.string.be_focused_user);
              break;
          case 20522:
              errorStr = mContext.getResources().getString(R.string.not_focused_user);
            break;
          case 21315:
          case 21327:
              errorStr = mContext.getResources().getString(R.string.token_be_out_time);
            break;
          case 21316:
          case 21317:
              errorStr = mContext.getResources().getString(R.string.token_illegal);
            break;
          case 21319:
              errorStr = mContext.getResources().getString(R.string.authorization_lifted);
            break;
          case 21602:
              errorStr = mContext.getResources().getString(R.string.include_sensitive_words);
            break;
          case 21314:
              errorStr = mContext.getResources().getString(R.string.token_be_used);
            break;
            default:
          break;
        }
        return errorStr;
    }
    
    protected void debug(String msg){
        // Every debug line uses the log tag debug, and the class prefix travels in the message.
        Log.d("debug" , msg);
    }
}
