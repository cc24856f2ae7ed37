/*
 * Stores collected images per user id and file name, with insert, list, and delete of all or one.
 */
package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.CollectImage;

import java.util.List;

public interface CollectImageDao {

	void insertCollectImage(CollectImage collectImage);

	List<CollectImage> searchCollectImages(long uid);

	void deleteCollectImage(long uid);

	void deleteCollectImage(long uid, String fileName);

}
