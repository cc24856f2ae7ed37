package com.nd.weibo.buss.type;

/**
 * Marks the microblog data types that the parsers produce.
 */
public interface BaseType {
}
