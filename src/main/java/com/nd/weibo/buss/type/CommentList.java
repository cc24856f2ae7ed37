/*
 * Keeps comments in newest-first order by creation time, together with the id of the tweet they
 * belong to. getAddPosOfItem tells a caller where a new comment belongs, returning either an index
 * or a negative ADDPOS constant the caller must handle. The timestamp and id lookups return 0 when
 * nothing matches.
 */
package com.nd.weibo.buss.type;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class CommentList extends ArrayList<Comment> implements BaseType{
	private static final long serialVersionUID = 1L;
    private long TweetID;
    
	public long getTweetID() {
		return TweetID;
	}

	public void setTweetID(long tweetID) {
		TweetID = tweetID;
	}
	
	/**
	 * Returns the id of the first comment, in list order, created at or before timestamp. With
	 * create times 300, 200, 100 and timestamp 250 it returns the id of the 200 comment.
	 */
	public long getTweetIDByTimestamp(long timestamp){
		long id = 0;
		for(Comment comment : this ){
			if(comment.getCreateAt() <= timestamp){
				id = comment.getId();
				break;
			}
		}
		return id;
	}
	
	/**
	 * Position of the first comment whose id matches, or 0 when none does.
	 */
	public int indexOfTweet(long id){
		int index = 0;
		for(Comment comment : this ){
			if(comment.getId() == id ){
				index = indexOf(comment);
				break;
			}
		}
		return index;
	}
	
	//根据评论的创建时间，添加评论到微博后面
	public static final int ADDPOS_GREATER = -5;
	//根据评论的创建时间，添加评论到微博前面
	public static final int ADDPOS_LESS = -1;
	//包含此评论，忽略
	public static final int ADDPOS_CONTAINS = -9;

	/**
	 * Clamps toIndex to size, so subList(2, 10) on 5 items gives items 2 to 4 instead of throwing.
	 * The range is copied into a new CommentList, so later edits do not write through; TweetID is
	 * not copied.
	 */
	@Override
	public CommentList subList(int fromIndex, int toIndex) {
		int to = toIndex;
		if(toIndex > this.size()){
			to = this.size();
		}
		CommentList list = new CommentList();
		list.addAll(super.subList(fromIndex, to));
		return list;
	}

	
	/**
	 * Empty list gives 0; newer than the first gives ADDPOS_LESS; older than the last gives
	 * ADDPOS_GREATER; otherwise the index of the first strictly older comment. Times 300, 200, 100
	 * with new 250 give 1.
	 */
	public int getAddPosOfItem(Comment item){
		int pos = -1;
		int len = size();
		if(len == 0){
			// 如果列表为空，则可以不需要判断，直接在开始位置添加
			return 0;
		}
		
		// 如果是新数据，添加到最前面显示
		long timestamp_add = item.getCreateAt();
		long timestamp_first = get(0).getCreateAt();
		if(timestamp_add > timestamp_first){
			pos = ADDPOS_LESS;
		}else if(timestamp_add < get(size() - 1).getCreateAt()){
			// 比最后一条还旧，添加到最后面
			pos = ADDPOS_GREATER;
		}else{
			// 如果不能添加到最前面，则查找下一个在其后面的位置
			pos = ADDPOS_GREATER;
			// If no element is strictly older (the new time equals the last one), pos stays
			// ADDPOS_GREATER.
			for(int i = 0; i < len; ++i){
				Comment feeditem = get(i);
				if(timestamp_add > feeditem.getCreateAt()){
					pos = i;
					break;
				}
			}
		}
		return pos;
	}
	
	/**
	 * Removes only the first comment whose id equals sinaID. The break is required: removing
	 * through the list while iterating would make the next it.next() throw
	 * ConcurrentModificationException.
	 */
	public void deleteById(long sinaID, Comment orcCommentInNd) {
        Iterator<Comment> it = iterator();
        while (it.hasNext()) {
            Comment listItemComment = it.next();
            if (listItemComment.getId() == sinaID) {
                Log.d("debug", "removed from sinaCommentList,sinaid="
                        + sinaID);
                remove(listItemComment);
                break;
            }
        }
    }
}
