/*
 * Keeps per-node user counts in uu_treenodenumber, where a node is identified by six columns: uid,
 * type, classid, deptid, virtualid and unitid. A single write checks isExists on those six and
 * then inserts or updates. The batch path skips that check and calls SQLiteDatabase.replace for
 * each node inside one transaction. Every write builds its columns with treeNodeNumberToValues,
 * and TreeNodeNumberMapper turns rows back into Node objects.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.dao.TreeNodeNumberDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNodeNumberDaoImpl implements TreeNodeNumberDao {
private SqliteTemplate sqliteTemplate;
	
	public TreeNodeNumberDaoImpl() {
		sqliteTemplate = new SqliteTemplate();
	}
	@Override
	public void inserTreeNodeNumber(Node node){
	    if (!isExists(node)) {
	    	Query query = new Query();
			query.into("uu_treenodenumber").values(treeNodeNumberToValues(node));
			sqliteTemplate.insert(query);
	    }else{
	    	updateTreeNodeNumber(node);
	    }
	}
	/**
	 * 把节点人数列表在一个事务中批量写入客户端数据库
	 */
	@Override
	public void insertTreeNodeNumbers(ArrayList<Node> nodes){
		// A null or empty list returns before a writable database or a transaction is opened.
		if(nodes == null || nodes.size() == 0){
			return;
		}
		try{
			SQLiteDatabase database = UDatabase.getDb(true);
			database.beginTransaction();
			try {
			
			for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {

				Node node = it.next();

				// SQLite's replace only overwrites an existing row when the table declares a
				// matching unique key; without one, each call adds a row.
				database.replace("uu_treenodenumber", null, treeNodeNumberToValues(node));
			}
			database.setTransactionSuccessful();
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached, so an
				// exception from any replace rolls back the whole batch. The outer catch then
				// drops that exception without rethrowing it.
				database.endTransaction();
			}

			return;

		} catch (Exception ex) {

		} 
	}
	@Override
	public Node searchTreeNodeNumber(Node node) {
		// A null node skips the query and is returned as is, so the caller gets null.
		if (node != null) {
			Query query = new Query();
			query.from("uu_treenodenumber", null)
			  .where("uid = ?", node.getUid()).where("type = ?", node.getType())
			  .where("classid = ?", node.getClassid()).where("deptid = ?", node.getDeptid())
			  .where("virtualid = ?", node.getVirtualid()).where("unitid = ?", node.getUnitid());
			return  sqliteTemplate.queryForObject(query, new TreeNodeNumberMapper());
		}
		return node;
	}
	private ContentValues treeNodeNumberToValues(Node node) {

		ContentValues v = new ContentValues();
		v.put("uid", node.getUid());
		v.put("classid", node.getClassid());
		v.put("deptid", node.getDeptid());
		v.put("unitid", node.getUnitid());
		v.put("usercount", node.getUserCount());
		v.put("virtualid", node.getVirtualid());
		v.put("type", node.getType());
		return v;
	}

	@Override
	public boolean isExists(Node node) {
		// A node counts as existing when at least one row matches all six key columns.
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_treenodenumber",null);
		     query.where("uid = ?", node.getUid()).where("type = ?", node.getType())
			  .where("classid = ?", node.getClassid()).where("deptid = ?", node.getDeptid())
			  .where("virtualid = ?", node.getVirtualid()).where("unitid = ?", node.getUnitid());
		boolean result;
		Cursor cursor = query.select();
		if(cursor!=null&&cursor.getCount()>0){
			result = true;
		}else{
			result = false;
		}
		cursor.close();
		return result;
	}
	
	
	@Override
	public boolean updateTreeNodeNumber(Node node){
		Query query = new Query();
		query.setTable("uu_treenodenumber");
		     query.where("uid = ?", node.getUid()).where("type = ?", node.getType())
			  .where("classid = ?", node.getClassid()).where("deptid = ?", node.getDeptid())
			  .where("virtualid = ?", node.getVirtualid()).where("unitid = ?", node.getUnitid())
				  .values(treeNodeNumberToValues(node));
		// True when at least one row with the same six key values was rewritten.
		return sqliteTemplate.update(query) > 0;
	}
	
	public static final class TreeNodeNumberMapper implements RowMapper<Node> {

		@Override
		public Node mapRow(Cursor cursor, int rowNum) {
			Node node = new Node();
			// An empty cursor still yields a new Node with default field values rather than null,
			// which differs from UserInfoMapper.
			if (cursor != null && cursor.getCount() > 0) {
				node.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				node.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
				node.setDeptid(cursor.getInt(cursor.getColumnIndex("deptid")));
				node.setType(cursor.getInt(cursor.getColumnIndex("type")));
				node.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				node.setUserCount(cursor.getInt(cursor.getColumnIndex("usercount")));
				node.setVirtualid(cursor.getInt(cursor.getColumnIndex("virtualid")));
		
			}
			return node;
		}
	}

}
