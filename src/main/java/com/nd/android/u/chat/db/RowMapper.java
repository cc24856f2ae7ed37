package com.nd.android.u.chat.db;

/**
 * 把游标当前行转换成一个对象
 */
public interface RowMapper<T> extends com.nd.android.u.cloud.db.RowMapper<T> {

}
