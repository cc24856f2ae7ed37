/*
 * Wraps a microblog HTTP API. It fetches lists of tweets, comments, @-mentions and replies, posts
 * new tweets, retweets and comments, and deletes tweets. Each call builds its own NdHttpToolkit
 * for one endpoint, posts name-value pairs, then reads the response body. It branches on the
 * returned status: HTTP_SUCCESS parses the "result" object, HTTP_ERROR turns the JSON body into an
 * ErrorMsg inside a WeiBoException, and any other status throws WeiBoException with a generic
 * system-error text. Every posting method goes through postTopic, which first uploads any images
 * one by one and then sends their server ids along with the text.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.AtListParser;
import com.nd.weibo.buss.nd.parser.json.CommentListParser;
import com.nd.weibo.buss.nd.parser.json.CommentParser;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.nd.parser.json.TweetListParser;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so calls share no state and one instance can be reused. Callers must
 * handle the WeiBoException that every network method throws on a status other than HTTP_SUCCESS.
 */
public class NdTweetSdk {
	
	/**
	 * postTopic sends these values as the "type" parameter. postTweet uses FIRST with reTid 0, so
	 * no "totid" is sent; retweet, retweetWithComment and postComment pass a target id with
	 * FORWARD, BOTH and REPLY.
	 */
	public static final String ACTION_TYPE_FIRST="first";
	public static final String ACTION_TYPE_FORWARD="forward";
	public static final String ACTION_TYPE_REPLY="reply";
	public static final String ACTION_TYPE_BOTH="both";//转发并发评论 
	
	/**
	 * Passed as the count argument by getNewTweetList, getOldTweetList and the three-argument
	 * getCommentList.
	 */
	public static final int PAGE_SIZE = 20;
	
	/**
	 * Sends only "id_max" to the public topic endpoint. It returns an empty TweetList when
	 * "result" has no "topics" array. A body without a "result" object throws JSONException from
	 * getJSONObject.
	 */
	public TweetList getPublicTweetList(Context context,long lastId) throws IllegalStateException, 
	UnsupportedEncodingException, WeiBoException, IOException, JSONException{
		//lastId的实际意义是取比lastId小的微博
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=public&code=topic");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id_max",String.valueOf(lastId)));
		
		// httpPost must run before getResponse, because the body read on the next line is the one
		// produced by this post. The status it returns picks which branch below runs.
		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			// optJSONArray returns null when the key is absent or is not an array, so such a reply
			// yields an empty list instead of an exception.
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			if(jsonArr==null){
				return new TweetList();
			}
			TweetListParser parser = new TweetListParser();
			return parser.parse(jsonArr);
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			// The message is the localized service_error_1 text followed by the server's result
			// text. The status code and the parsed ErrorMsg stay on the exception for callers that
			// need details.
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		// Reached for any status that is neither HTTP_SUCCESS nor HTTP_ERROR. The response body is
		// discarded here, and only the status code is kept.
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
	
	/**
	 * Uses Long.MAX_VALUE as the upper bound, so nothing caps the ids from above. For example,
	 * sinceId 500 posts id_min=500 and id_max=9223372036854775807.
	 */
	public TweetList getNewTweetList(Context context,long sinceId) throws IllegalStateException, 
	UnsupportedEncodingException, WeiBoException, IOException, JSONException{
		
		return getTweetList(context, sinceId, Long.MAX_VALUE, PAGE_SIZE);
	}

	/**
	 * Uses 0 as the lower bound, so only maxId limits the range. For example, maxId 900 posts
	 * id_min=0 and id_max=900.
	 */
	public TweetList getOldTweetList(Context context,long maxId) throws IllegalStateException, 
	UnsupportedEncodingException, WeiBoException, IOException, JSONException{
		
		return getTweetList(context, 0, maxId, PAGE_SIZE);
	}
	
	/**
	 * Posts both bounds to the friends-topic endpoint. The success and error handling match
	 * getPublicTweetList, including an empty list when "topics" is missing.
	 */
	public TweetList getTweetList(Context context,long sinceId,long maxId,int count) throws IllegalStateException, 
	UnsupportedEncodingException, WeiBoException, IOException, JSONException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=user&code=myfriendtopic");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id_min",String.valueOf(sinceId)));
		values.add(new BasicNameValuePair("id_max",String.valueOf(maxId)));
		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();

		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			if(jsonArr==null){
				return new TweetList();
			}
			TweetListParser parser = new TweetListParser();
			return parser.parse(jsonArr);
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
	
	/**
	 * Same flow as getPublicTweetList against the per-user topic endpoint, with "uid" added before
	 * "id_max".
	 */
	public TweetList getUserTweetList(Context context,long uid,long lastId) throws IllegalStateException, 
	UnsupportedEncodingException, WeiBoException, IOException, JSONException{
		//lastId的实际意义是取比lastId小的微博
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=user&code=topic");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		values.add(new BasicNameValuePair("id_max",String.valueOf(lastId)));
		
		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			if(jsonArr==null){
				return new TweetList();
			}
			TweetListParser parser = new TweetListParser();
			return parser.parse(jsonArr);
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
	
	/**
	 * Convenience overload that supplies PAGE_SIZE as count.
	 */
	public CommentList getCommentList(Context context,long tid,long lastId) throws IllegalStateException, 
	UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		
		return getCommentList(context, tid, lastId, PAGE_SIZE);
	}
	
	/**
	 * Asks for comments on tweet tid below lastId. Unlike the reply lists further down, it reads
	 * the "comments" key, not "topics".
	 */
	public CommentList getCommentList(Context context,long tid,long lastId,int count) throws IllegalStateException, 
	UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=topic&code=comment");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id",String.valueOf(tid)));
		values.add(new BasicNameValuePair("id_max",String.valueOf(lastId)));
		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("comments");
			CommentListParser parser = null;
			if(jsonArr==null){
				return new CommentList();
			}
			parser = new CommentListParser();
			CommentList commentList = parser.parse(jsonArr);
			// Every parsed comment gets setTweetId(tid), so the list is tied to the requested
			// tweet whatever the parser filled in. getOldReplyList and getNewReplyList skip this
			// step.
			for(Comment comment:commentList){
				comment.setTweetId(tid);
			}
			return commentList;
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}

	/**
	 * Any images are uploaded inside postTopic before the text is posted. postTopic throws on
	 * every status but HTTP_SUCCESS, so only a success body reaches the parse here, and its
	 * "result" object is read as the new Tweet.
	 */
	public Tweet postTweet(Context context,String text,ArrayList<String> lstImageLocList,long syncId)throws IllegalStateException, 
	UnsupportedEncodingException, IOException, WeiBoException, JSONException{
		String response = this.postTopic(context,text,0,ACTION_TYPE_FIRST,lstImageLocList,syncId);
		
		JSONObject jsonObj = new JSONObject(response);
		JSONObject resultObj = jsonObj.getJSONObject("result");
		
		TweetParser parser = new TweetParser();
		Tweet tweet = parser.parse(resultObj);
		return tweet;
	}
	
	/**
	 * Passes null for images, so postTopic uploads nothing. The "totid" parameter is sent only
	 * when reTid is nonzero.
	 */
	public Tweet retweet(Context context,String text,long reTid,long syncId)throws IllegalStateException, 
	UnsupportedEncodingException, IOException, WeiBoException, JSONException{
		String response = this.postTopic(context,text,reTid,ACTION_TYPE_FORWARD,null,syncId);
		
		JSONObject jsonObj = new JSONObject(response);
		JSONObject resultObj = jsonObj.getJSONObject("result");
		
		TweetParser parser = new TweetParser();
		Tweet tweet = parser.parse(resultObj);
		return tweet;
	}
	
	/**
	 * Same as retweet, except for the ACTION_TYPE_BOTH type value.
	 */
	public Tweet retweetWithComment(Context context,String text,long reTid,long syncId)throws IllegalStateException, 
	UnsupportedEncodingException, IOException, WeiBoException, JSONException{
		String response = this.postTopic(context,text,reTid,ACTION_TYPE_BOTH,null,syncId);
		
		JSONObject jsonObj = new JSONObject(response);
		JSONObject resultObj = jsonObj.getJSONObject("result");
		
		TweetParser parser = new TweetParser();
		Tweet tweet = parser.parse(resultObj);
		return tweet;
	}
	
	/**
	 * Errors from postTopic propagate unchanged. A success body lacking a "result" object throws
	 * JSONException.
	 */
	public Comment postComment(Context context,String text,long reTid,long syncId)throws IllegalStateException, 
	UnsupportedEncodingException, IOException, WeiBoException, JSONException{
		// This sends type reply, and the result is read as a Comment instead of a Tweet.
		String response = this.postTopic(context,text,reTid,ACTION_TYPE_REPLY,null,syncId);
		
		JSONObject jsonObj = new JSONObject(response);
		JSONObject resultObj = jsonObj.getJSONObject("result");
		CommentParser parser = new CommentParser();
		Comment comment = parser.parse(resultObj);
		return comment;
	}

	/**
	 * On HTTP_SUCCESS the response body is not parsed at all, so any content it carries is
	 * ignored.
	 */
	public void deleteTweet(Context context,long tid) throws WeiBoException, JSONException, IllegalStateException, UnsupportedEncodingException, IOException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=topic&code=delete");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id",String.valueOf(tid)));

		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			return;
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}

	/**
	 * Sends only "id_max" to the mention endpoint, so the lower end of the range is left to the
	 * server. It returns an empty AtList when "topics" is missing or not an array.
	 */
	public AtList getOldAtList(Context context,long atLastId) throws IllegalStateException, 
	UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=user&code=atmy");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id_max",String.valueOf(atLastId)));

		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			AtListParser parser = null;
			if(jsonArr==null){
				return new AtList();
			}
			parser = new AtListParser();
			AtList atList = parser.parse(jsonArr);
			return atList;
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}

	/**
	 * 获取最新AT消息列表
	 */
	public AtList getNewAtList(Context context,long atSinceId) throws IllegalStateException, 
	UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		// Same endpoint and handling as getOldAtList. The only difference is that it sends
		// "id_min" with atSinceId, so here the upper end is left to the server.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=user&code=atmy");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id_min",String.valueOf(atSinceId)));

		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			AtListParser parser = null;
			if(jsonArr==null){
				return new AtList();
			}
			parser = new AtListParser();
			AtList atList = parser.parse(jsonArr);
			return atList;
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}

	/**
	 * Reads replies from the "topics" key of the commentmy endpoint, bounded above by maxId. No
	 * tweet id is stamped on the parsed comments.
	 */
	public CommentList getOldReplyList(Context context,long maxId) throws IllegalStateException, 
	UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=user&code=commentmy");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id_max",String.valueOf(maxId)));

		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			CommentListParser parser = null;
			if(jsonArr==null){
				return new CommentList();
			}
			parser = new CommentListParser();
			CommentList commentList = parser.parse(jsonArr);
			return commentList;
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
	/**
	 * Mirror of getOldReplyList that sends "id_min" instead of "id_max".
	 */
	public CommentList getNewReplyList(Context context,long sinceId) throws IllegalStateException, 
	UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=user&code=commentmy");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id_min",String.valueOf(sinceId)));

		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArr = resultObj.optJSONArray("topics");
			CommentListParser parser = null;
			if(jsonArr==null){
				return new CommentList();
			}
			parser = new CommentListParser();
			CommentList commentList = parser.parse(jsonArr);
			return commentList;
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}

	/**
	 * Shared by every posting method and returns the raw body only on HTTP_SUCCESS. Image uploads
	 * happen first: if any upload throws, the topic request is never sent. The "content" parameter
	 * is always sent, and the other parameters are added only when their guards allow.
	 */
	private String postTopic(Context context,String text,long reTid,String actionType,ArrayList<String> lstImageLocList,long syncId)
    throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException{
		ArrayList<Long> lstImageId = null;
		// For a null or empty list nothing is uploaded and lstImageId stays null, which the later
		// size check relies on to omit "imageid".
		if(lstImageLocList!=null && lstImageLocList.size()>0){
			lstImageId = uploadImageList(context,lstImageLocList);//先上传图片到服务器
		}
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, 
				"http://api.microblog.example/api.php?mod=topic&code=add");
				
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("content",text));
		// A reTid of 0 means there is no target tweet, so "totid" is left out entirely rather than
		// sent as 0.
		if(reTid!=0){
			values.add(new BasicNameValuePair("totid",String.valueOf(reTid)));
		}
		if(actionType!=null){
			values.add(new BasicNameValuePair("type",actionType));
		}
		// Only positive values are sent; 0 or a negative syncId omits "sinaid".
		if(syncId>0){
			values.add(new BasicNameValuePair("sinaid",String.valueOf(syncId)));
		}
		// Joins the ids with commas. The first id is appended before the loop so there is no
		// leading comma, which is why the non-empty check is needed. Ids [11, 42, 7] give
		// "11,42,7".
		if(lstImageId!=null && lstImageId.size()>0){//微博需要携带上传的图片信息
			StringBuilder sb = new StringBuilder();
			sb.append(lstImageId.get(0));
			for(int i=1;i<lstImageId.size();i++){
				sb.append(",");
				sb.append(lstImageId.get(i));
			}
			values.add(new BasicNameValuePair("imageid",sb.toString()));
		}
		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();

		if(temp == HttpToolkit.HTTP_SUCCESS){
			return response;	
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
	
	/**
	 * Uploads the files one after another and keeps the ids in the same order as the paths. The
	 * first failed upload throws, and no partial list is returned. The list is pre-sized to the
	 * number of paths.
	 */
	private ArrayList<Long> uploadImageList(Context context,ArrayList<String> lstImageLocList)
	 throws IllegalStateException, IOException, JSONException, WeiBoException{
		ArrayList<Long> ids = new ArrayList<Long>(lstImageLocList.size());
		for(String imageLoc:lstImageLocList){
			long id = uploadImage(context,imageLoc);
			ids.add(id);
		}
		return ids;
	}
	
	/**
	 * Builds a File straight from the path string and hands it to httpUploadFile. Whether the file
	 * exists or can be read is not checked here. The status handling matches the other endpoints.
	 */
	private long uploadImage(Context context,String imageLoc) 
	throws IllegalStateException, IOException, JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, "http://api.microblog.example/api.php?mod=topic&code=uploadimage");
		File file = new File(imageLoc);
		int temp = httpToolkit.httpUploadFile(context,file);
		String response = httpToolkit.getResponse();

		// The returned id is read from "result", and a missing "id" throws.
		if(temp == HttpToolkit.HTTP_SUCCESS){
			JSONObject jsonObj = new JSONObject(response);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			return resultObj.getLong("id");
		}else if(temp == HttpToolkit.HTTP_ERROR){
			JSONObject jsonObj = new JSONObject(response);
			//出错发生 转化jsonObj到errormsg
			ErrorMsgParser errorMsgParser=new ErrorMsgParser();
			ErrorMsg errorMsg = errorMsgParser.parse(jsonObj);
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1)+errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
}
