/*
 * Stores class records in the uu_class table, keyed by uid and classid. It also builds display
 * labels for a user's course classes by joining uu_classrelation with uu_class. insertOapClass
 * works as an upsert through isExists, and classToValues and OapClassMapper define how columns map
 * in each direction. Most access goes through the shared SqliteTemplate; isExists and
 * getCourseClasses run on UDatabase.getDb(false), and getMaxUpdatetime hands the template a
 * hand-written SQL string.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.dao.OapClassDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： SQLITE 数据库的一些操作
 */
public class OapClassDaoImpl implements OapClassDao {

	/**
	 * Log tag used when getCourseClasses logs its SQL.
	 */
	private static final String TAG = "OapClassDaoImpl";
    private SqliteTemplate sqliteTemplate = new SqliteTemplate();


    /** {@inheritDoc} */
    @Override
    public boolean deleteOapClass(long uid, int classid) {
        Query query = new Query();
        query.from("uu_class", new String[] { "_id" });
        query.where("classid = ?", classid).where("uid = ?", uid + "");
        return sqliteTemplate.delete(query);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean deleteOapClass(long uid) {
    	Query query = new Query();
    	query.from("uu_class", new String[] { "_id" });
    	query.where("uid = ?", uid + "");
    	return sqliteTemplate.delete(query);
    }

    
    
    @Override
	public long insertOapClass(OapClass mOapClass) {
    	// Stays -1 when an existing class was updated instead of inserted; otherwise it takes the
    	// insert's result.
    	long _id = -1;
    	if (!isExists(mOapClass.getUid(), mOapClass.getClassid()))
        {
    		Query query = new Query();
            query.into("uu_class").values(classToValues(mOapClass));
            _id = sqliteTemplate.insert(query);
        } else {
        	updateOapClass(mOapClass);
        }
    	return _id;
	}

    /** {@inheritDoc} */
    @Override
    public boolean isExists(long uid, int classId) {
        Query query = new Query(UDatabase.getDb(false));
        // Only _id is selected because only the number of rows matters.
        query.from("uu_class", new String[] { "_id" });
        query.where("classid = ?", classId + "").where("uid = ?", uid + "");
        Cursor cursor = query.select();
        boolean recExists;
        if (cursor != null && cursor.getCount() > 0) {
            recExists = true;
        } else {
            recExists = false;
        }
        cursor.close();
        return recExists;
    }

    /** {@inheritDoc} */
    @Override
    public List<OapClass> searchOapClasss(long uid) {

        Query query = new Query();
        // Results come back ordered by classid, lowest first.
        query.from("uu_class", null).where("uid = ?", uid + "").orderBy("classid ASC ");
        List<OapClass> oapClassList = sqliteTemplate.queryForList(query, new OapClassMapper());
        return oapClassList;
    }


    @Override
    public List<String> getCourseClasses(long uid)
    {
        // Stays null, not an empty list, when no rows match.
        List<String> courseClass = null;

        StringBuffer strbuf = new StringBuffer();
        // Each label is class name, a hyphen, the course name, then this resource text. For
        // example, class "A" and course "Math" give "A-Math" followed by the text.
        String teacher = OapApplication.getContext().getResources().getString(R.string.teacher2);
        strbuf.append("SELECT uu_class.classname||'-'||uu_classrelation.course_name||'"+teacher+"' as name from  uu_classrelation, uu_class where uu_classrelation.uid='").append(uid).append("'");
        // Keeps relation rows whose uid and fid both equal the user and whose type is 2.
        strbuf.append(" and uu_classrelation.fid='").append(uid).append("' and type=2 ");
        // Joins each relation to its class through fid = uid and matching classid.
        strbuf.append(" and uu_classrelation.fid=uu_class.uid and  uu_classrelation.classid=uu_class.classid");

        // Logs the full SQL at info level.
        Log.i(TAG, String.format("[stbuf]=%s", strbuf.toString()));
        Cursor cursor = UDatabase.getDb(false).rawQuery(strbuf.toString(), null);

        if (cursor != null && cursor.getCount() > 0)
        {
            courseClass = new ArrayList<String>();
            // Walks every row from first to last, collecting the name column.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                String item = cursor.getString(cursor.getColumnIndex("name"));
                courseClass.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return courseClass;

    }

    @Override
    public void updateOapClass(OapClass mOapClass)
    {
        // Builds the full set of column values and hands it to the private update.
        updateOapClass(mOapClass, classToValues(mOapClass));
    }


    
    /**
     * Matches on uid and classid and returns true when a row was changed.
     */
    private boolean updateOapClass(OapClass mOapClass, ContentValues newV) {
        Query query = new Query();
        query.setTable("uu_class");
        query.where("uid = ?", mOapClass.getUid()).where("classid = ?", mOapClass.getClassid()).values(newV);
        return sqliteTemplate.update(query) > 0 ? true : false;
    }
    
    
    /**
     * The key columns are included, so an update rewrites them with the same values.
     */
    private ContentValues classToValues(OapClass oapClass) {
        ContentValues v = new ContentValues();
        v.put("uid", oapClass.getUid());
        v.put("classid", oapClass.getClassid());
        v.put("classname", oapClass.getClassname());
        v.put("gid", oapClass.getGid());
        v.put("shortname", oapClass.getShortname());
        v.put("updatetime", oapClass.getUpdatetime());
        v.put("unitid", oapClass.getUnitid());
        v.put("usercount", oapClass.getUsercount());
        v.put("typeid", oapClass.getTypeid());
        return v;
    }
    

    
    @Override
	public void insertOapClass(List<OapClass> oapClasss) {
    	// A null or empty list returns without touching the database; each class then goes through
    	// the single-item upsert.
    	if(oapClasss == null || oapClasss.size() == 0)
        {
            return ;
        }
    	for(OapClass oapClass: oapClasss)
        {
            insertOapClass(oapClass);
        }
	}


	@Override
	public int getMaxUpdatetime(long uid) {
		
		Query query = new Query();
		
		// 设置需要执行的query
        String querySql = String.format("select max(%s) as maxupdatetime from %s where %s='%s'",
        		"updatetime", "uu_class", "uid", uid);
		
		query.from("uu_class", null);
		
		// The template runs the hand-written SQL, and the Query only supplies the table. For uid
		// 42 the SQL is: select max(updatetime) as maxupdatetime from uu_class where uid='42'.
		Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
		
		int count = 0;
		
		// Gives 0 when there is no cursor or no first row; otherwise it takes the first column of
		// the single result row.
		if(cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
			cursor.close();
		}
		
		return count;
	}

	@Override
	public OapClass searchOapClasss(long uid, int classId) {

        Query query = new Query();
        // Looks up one class by uid and classid through OapClassMapper.
        query.from("uu_class", null).where("uid = ?", uid).where("classid = ?", classId);
        OapClass oapClass = sqliteTemplate.queryForObject(query, new OapClassMapper());
        return oapClass;
    }
    
    
    private static final class OapClassMapper implements RowMapper<OapClass> {
        @Override
        public OapClass mapRow(Cursor rs, int rowNum) {
            OapClass oapClass = new OapClass();
            // For a null or empty cursor it returns a blank OapClass rather than null.
            if(rs != null && rs.getCount() > 0) {
            	oapClass.setUid(rs.getLong(rs.getColumnIndex("uid")));
            	oapClass.setClassid(rs.getInt(rs.getColumnIndex("classid")));
            	oapClass.setClassname(rs.getString(rs.getColumnIndex("classname")));
            	oapClass.setGid(rs.getInt(rs.getColumnIndex("gid")));
            	oapClass.setShortname(rs.getString(rs.getColumnIndex("shortname")));
            	oapClass.setUpdatetime(rs.getString(rs.getColumnIndex("updatetime")));
            	oapClass.setUnitid(rs.getInt(rs.getColumnIndex("unitid")));
            	oapClass.setUsercount(rs.getInt(rs.getColumnIndex("usercount")));
            	oapClass.setTypeid(rs.getInt(rs.getColumnIndex("typeid")));
            } 
            return oapClass;
        }
    }

}
