/*
 * An ordered list of Tweet objects with lookups by id and by creation time. getAddPosOfItem finds
 * where a new tweet belongs in a list kept newest first, returning either an index or a negative
 * marker. The other methods scan from the front and act on the first match.
 */
package com.nd.weibo.buss.type;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TweetList extends ArrayList<Tweet> implements BaseType {	
	public static final int ADDPOS_GREATER = -5;
    public static final int ADDPOS_LESS = -1;
    public static final int ADDPOS_CONTAINS = -9;	
	public static final int TYPE_FRIENDS_TIME_LINE = 0;
	public static final int TYPE_USER = 1;
	public static final int TYPE_PUBLIC = 2;
	
	private static final long serialVersionUID = 1L;
	
	public TweetList(){
		
	}
	
	/**
	 * Example with times [50, 40, 30]: 60 gives ADDPOS_LESS, and 45 gives 1. 40 gives 2, because
	 * only strictly older items count. 30 and 20 both give ADDPOS_GREATER, and an empty list gives
	 * 0. The loop never returns 0, since a tweet newer than the head has already returned
	 * ADDPOS_LESS.
	 */
	public
	int getAddPosOfItem(Tweet tweet){
	    int addPos = 0;
	    int len = size();
	    long createAt = tweet.getCreateAt();
	    if(len != 0){
            if(createAt > get(0).getCreateAt()){
                addPos = ADDPOS_LESS;
                return addPos;
            }
	        if(createAt >= get(size() - 1).getCreateAt()){//check overFlow
    	        for(addPos = 0; addPos < len; addPos ++){
    	            Tweet listItem = get(addPos);
    	            if(createAt > listItem.getCreateAt()){
    	                return addPos;
    	            }
    	        }
    	        return ADDPOS_GREATER;
	        }else{
                return ADDPOS_GREATER;
            }
	    }
	    return addPos;
	}
	
	public
	void removeItemByID(long id){
        // Removing through the iterator deletes every tweet with this id without a
        // ConcurrentModificationException.
        Iterator<Tweet> it = iterator();
        while(it.hasNext()){
            if(id == it.next().getId()){
                it.remove();
            }
        }
    }
	
	public
	long getTweetIDByTimestamp(long time){
	    for(Tweet tweet : this){
	        if(tweet.getCreateAt() == time){
	            return tweet.getId();
	        }
	    }
	    // Falls back to the last tweet's id; on an empty list, get(-1) throws
	    // IndexOutOfBoundsException.
	    return get(size() - 1).getId();
	}
	
	public
	long getNewerTweetIDByTimestamp(long time){
	    for(Tweet tweet : this){
            if(tweet.getCreateAt() > time){
                return tweet.getId();
            }
        }
        return 0;
	}
	
	public
	int indexOfTweet(long id){
	    for(Tweet tweet : this){
            if(tweet.getId() == id){
                return indexOf(tweet);
            }
        }
        // Also returned when no id matches, so 0 by itself does not show that the first tweet
        // matched.
        return 0;
	}
	
	
	@Override
	public TweetList subList(int fromIndex, int toIndex){
	    // Clamps only the end index: size 3 with (1, 10) copies items 1 and 2. The result is a
	    // separate TweetList, not a view onto this one.
	    if(toIndex > size()){
	        toIndex = size();
	    }
	    TweetList resList = new TweetList();
	    List<Tweet> list =  super.subList(fromIndex, toIndex);
	    resList.addAll(list);
	    return resList;
	}
	
	public long getSinaID(long newID){

        long id = 0;

        for(Tweet tweet : this){
           if(tweet.getId() == newID){
               id = tweet.getSinaId();
               return id;
           }
       }
       return id;
    }
	
	public boolean isOnlySina(long newID){
        boolean flag = false;

        for(Tweet tweet : this){
           if(tweet.getId() == newID){
               flag = tweet.isOnlySina();
               return flag;
           }
       }
       return flag;
    }
	/**
	 * Adds the matched tweet's comment, retweet and attitude counts to orcTweetInNd, then removes
	 * it. Returning right after remove stops the for-each loop from continuing over the changed
	 * list.
	 */
	public void deleteById(long sinaID, Tweet orcTweetInNd){

        for(Tweet tweet : this){
           if(tweet.getId() == sinaID){
               Log.d("debug", "removed from sinaList,sinaid=" + sinaID);
               orcTweetInNd.setCommentCount(orcTweetInNd.getCommentCount() + tweet.getCommentCount());
               orcTweetInNd.setRetweetCount(orcTweetInNd.getRetweetCount() + tweet.getRetweetCount());
               orcTweetInNd.setAttitudesCount(orcTweetInNd.getAttitudesCount() + tweet.getAttitudesCount());
               remove(tweet);
               return;
           }
       }
       
    }
}
