/*
 * Vote tweet type, adding no fields or behaviour beyond NdTweet.
 */
package com.nd.weibo.buss.type.NdType;

/** 投票型Tweet */
public class VoteNdTweet extends NdTweet {
    public VoteNdTweet() {

    }

}
