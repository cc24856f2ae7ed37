package com.nd.weibo.buss.type;

/**
 * One @-mention of me: either a tweet or a comment, never both.
 */
public class At implements BaseType {
	private Tweet tweet;
	private Comment comment;

	public Tweet getTweet() {
		return tweet;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}
