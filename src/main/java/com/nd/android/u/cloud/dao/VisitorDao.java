/*
 * Declares storage operations for visitor records: insert one or a list, and delete or find them
 * by uid.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.VisitorInfo;

import java.util.List;

public interface VisitorDao{
	
	public long insertVisitor(VisitorInfo visitor);

	public long insertVisitorList(List<VisitorInfo> visitorList);
	
	public boolean deleteVisitor(long uid);
	
	public List<VisitorInfo> findVisitor(long uid);
	
}
