/*
 * Holds a comment's ids, text, time and source, its author, and links to its tweet and to the
 * comment it answers, all as plain fields with getters and setters. The object references start as
 * null.
 */
package com.nd.weibo.buss.type;

/**
 * A comment on a tweet, optionally replying to another comment.
 */
public class Comment implements BaseType {
	private long id;
	private long id_sina;
	private long tweetId;
	/**
	 * text and source start as "" so their getters return null only after a setter was given null.
	 */
	private String text = "";
	private long createAt;
	private String source = "";
	private User user;
	private Tweet tweet;
	private Comment replyComment;
	private boolean isOnlySina = false;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId_sina() {
		return id_sina;
	}

	public void setId_sina(long id_sina) {
		this.id_sina = id_sina;
	}

	public long getTweetId() {
		return tweetId;
	}

	public void setTweetId(long tweetId) {
		this.tweetId = tweetId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Tweet getTweet() {
		return tweet;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
	}

	public Comment getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
	}

	public boolean isOnlySina() {
		return isOnlySina;
	}

	/** 只存在于新浪微博的评论 */
	public void setIsOnlySina() {
		// The flag can only be set, never cleared back to false.
		this.isOnlySina = true;
	}
}
