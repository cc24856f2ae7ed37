/*
 * Declares storage for Node records: single and batch insert, update, an existence check, and a
 * lookup that takes a Node and returns one.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.Node;

import java.util.ArrayList;

public interface TreeNodeNumberDao {
	public boolean updateTreeNodeNumber(Node node);
	public void inserTreeNodeNumber(Node TreeNodeNumber);
	public void insertTreeNodeNumbers(ArrayList<Node> TreeNodeNumbers);
	public Node searchTreeNodeNumber( Node node);
	public boolean isExists(Node node);

}
