/*
 * Records one update time for each combination of uid, appid and code in the uu_appupdatetime
 * table. insertOapAppUpdateTime works as an upsert: isExists decides between
 * updateOapAppUpdateTime and a fresh insert, and both build their values with
 * appUpdateTimeToValues. OapAppUpdateTimeMapper reads rows back for findOapAppUpdateTime. Every
 * lookup passes uid and appid as they are and passes code through String.valueOf.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapAppUpdateTime;
import com.nd.android.u.cloud.dao.OapAppUpdateTimeDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

/**
 * 描述： SQLITE 数据库的一些操作
 */
public class OapAppUpdateTimeDaoImpl implements OapAppUpdateTimeDao {

    private SqliteTemplate sqliteTemplate = new SqliteTemplate();


    /** {@inheritDoc} */
    @Override
    public boolean deleteOapAppUpdateTime(long uid, int appId, String code) {
        Query query = new Query();
        query.from("uu_appupdatetime");
        // Deletes only the row that matches all three key fields.
        query.where("uid = ?", uid)
             .where("appid = ?", appId)
             .where("code = ?", String.valueOf(code));
        return sqliteTemplate.delete(query);
    }


    /** {@inheritDoc} */
    @Override
    public OapAppUpdateTime findOapAppUpdateTime(long uid, int appId, String code) {
        Query query = new Query();
        query.from("uu_appupdatetime", null)
             .where("uid = ?", uid)
             .where("appid = ?", appId)
             .where("code = ?", String.valueOf(code));
        // The template maps the match with OapAppUpdateTimeMapper; the result for no match is up
        // to the template.
        OapAppUpdateTime oapAppUpdateTime = sqliteTemplate.queryForObject(query, new OapAppUpdateTimeMapper());
        return oapAppUpdateTime;
    }


    /** {@inheritDoc} */
    @Override
    public long insertOapAppUpdateTime(OapAppUpdateTime oapAppUpdateTime) {
        // If the row already exists it is updated and -1 is returned, whether or not the update
        // changed anything. Otherwise the insert's result is returned, so callers must read -1 as
        // "updated", not as "failed".
        if(isExists(oapAppUpdateTime.getUid(), oapAppUpdateTime.getAppid(), oapAppUpdateTime.getCode()))
        {
            updateOapAppUpdateTime(oapAppUpdateTime);
            return -1;
        }
        else
        {
            Query query = new Query();
            query.into("uu_appupdatetime").values(appUpdateTimeToValues(oapAppUpdateTime));
            return sqliteTemplate.insert(query);
        }
    }
    


    /** {@inheritDoc} */
    @Override
    public boolean isExists(long uid, int appId, String code) {
        // Uses the database handle directly rather than the template, so this method closes the
        // cursor itself.
        Query query = new Query(UDatabase.getDb(false));
        query.from("uu_appupdatetime");
        query.where("uid = ?", uid).where("appid = ?", appId).where("code = ?", String.valueOf(code));
        Cursor cursor = query.select();
        boolean recExists;
        // Only the row count matters: any matching row gives true.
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
    public void updateOapAppUpdateTime(OapAppUpdateTime oapAppUpdateTime) {
        Query query = new Query();
        query.from("uu_appupdatetime");
        // Matches on the same three key fields as isExists and rewrites all four columns.
        query.where("uid = ?", oapAppUpdateTime.getUid())
             .where("appid = ?", oapAppUpdateTime.getAppid())
             .where("code = ?", String.valueOf(oapAppUpdateTime.getCode()))
             .values(appUpdateTimeToValues(oapAppUpdateTime));
        // The changed-row count is thrown away, so the caller gets no sign of whether a row
        // matched.
        sqliteTemplate.update(query);
    }
    

    /**
     * Column names must match the mapper; updatetime is read back with getLong.
     */
    private ContentValues appUpdateTimeToValues(OapAppUpdateTime oapAppUpdateTime) {
        ContentValues v = new ContentValues();
        v.put("uid", oapAppUpdateTime.getUid());
        v.put("appid", oapAppUpdateTime.getAppid());
        v.put("code", oapAppUpdateTime.getCode());
        v.put("updatetime", oapAppUpdateTime.getUpdatetime());
        return v;
    }
    
    private static final class OapAppUpdateTimeMapper implements RowMapper<OapAppUpdateTime> {
        @Override
        public OapAppUpdateTime mapRow(Cursor rs, int rowNum) {
            OapAppUpdateTime oapAppUpdateTime = new OapAppUpdateTime();
            // For a null or empty cursor it returns a blank object rather than null.
            if(rs != null && rs.getCount() > 0) {
                oapAppUpdateTime.setUid(rs.getLong(rs.getColumnIndex("uid")));
                oapAppUpdateTime.setAppid(rs.getInt(rs.getColumnIndex("appid")));
                oapAppUpdateTime.setCode(rs.getString(rs.getColumnIndex("code")));
                oapAppUpdateTime.setUpdatetime(rs.getLong(rs.getColumnIndex("updatetime")));
            } 
            return oapAppUpdateTime;
        }
    }


}
