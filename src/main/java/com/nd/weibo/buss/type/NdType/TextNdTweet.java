/*
 * Plain text tweet type, adding nothing to what NdTweet already provides.
 */
package com.nd.weibo.buss.type.NdType;

/**
 * 文本型Tweet，例如 文本，文本型Tweet。
 */
public class TextNdTweet extends NdTweet {
    public TextNdTweet() {

    }
}
