/*
 * Keeps app type names in the uu_app_type table, keyed by typecode alone. insertOapAppType works
 * as an upsert: isExists decides between Update and insert, and both build their values with
 * appToValues. Lists go through the shared SqliteTemplate with OapAppTypeMapper, while isExists
 * and getTypenameByTypecode query UDatabase.getDb(false) directly and close their cursors
 * themselves.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.dao.OapAppTypeDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.Vector;

/**
 * 描述： SQLITE 数据库的一些操作
 */
public class OapAppTypeDaoImpl implements OapAppTypeDao {

    private SqliteTemplate sqliteTemplate = new SqliteTemplate();
    
    /**
     * Plain insert with no existence check; insertOapAppType does the check before calling it.
     */
    public long insert(OapAppType oapApp) {
        Query query = new Query();
        query.into("uu_app_type").values(appToValues(oapApp));
        return sqliteTemplate.insert(query);
    }


    @Override
    public void insertOapAppType(OapAppType oapappType)
    {
        // A null type is ignored.
        if(oapappType != null)
        {
            if(isExists(oapappType.getTypecode()))
            {
                Update(oapappType);
            }
            else
            {
                insert(oapappType);
            }
        }
    }


    @Override
    public String getTypenameByTypecode(String typecode)
    {
        // Stays as the empty string when no row matches, so callers cannot tell a missing type
        // from one stored with an empty name.
        String values=""; 
        Query query = new Query(UDatabase.getDb(false));

        query.from("uu_app_type", null);

        query.where("typecode = ?", String.valueOf(typecode));

        Cursor cursor = query.select();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Reads the second column by its position rather than by name, so the result depends
            // on the table's column order; only the first matching row is used.
            values = cursor.getString(1);
        }
        if(cursor != null)
        {
            cursor.close();
        }
        return values;
    }
    
    /** {@inheritDoc} */
    @Override
    public Vector<OapAppType> getOapAppTypeList() {
        Query query = new Query();
        query.from("uu_app_type", null);

        Vector<OapAppType> oapAppList = sqliteTemplate.queryForVector(query, new OapAppTypeMapper());
        return oapAppList;
    }
    

    public boolean Update(OapAppType oapApp) {
       
        Query query = new Query();
        query.from("uu_app_type", null);
        // Matches on typecode and rewrites both columns, typecode included.
        query.where("typecode = ?", String.valueOf(oapApp.getTypecode())).values(appToValues(oapApp));
        int i = sqliteTemplate.update(query);
        // True when at least one row was changed.
        return i > 0 ? true : false;
    }


    @Override
    public boolean deleteOapAppType(String typecode)
    {
        Query query = new Query();
        query.from("uu_app_type", null);
        query.where("typecode = ?", String.valueOf(typecode));
        return sqliteTemplate.delete(query);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isExists(String typecode) {

        Query query = new Query(UDatabase.getDb(false));

        query.from("uu_app_type", null);

        query.where("typecode = ?", String.valueOf(typecode));

        Cursor cursor = query.select();

        boolean recExists;
        // Any matching row gives true.
        if (cursor != null && cursor.getCount() > 0) {
            recExists = true;

        } else {
            recExists = false;
        }
        cursor.close();
        return recExists;

    }
    
    private ContentValues appToValues(OapAppType apptype) {
        ContentValues v = new ContentValues();
       
        // These column names must match those read in OapAppTypeMapper.
        v.put("typecode", apptype.getTypecode());
        v.put("typename", apptype.getTypename());
        return v;
    }


    private static final class OapAppTypeMapper implements RowMapper<OapAppType> {
        @Override
        public OapAppType mapRow(Cursor rs, int rowNum) {
            OapAppType oapapp = new OapAppType();
            // For a null or empty cursor it returns a blank OapAppType rather than null.
            if(rs != null && rs.getCount() > 0) {
                
                oapapp.setTypecode(rs.getString(rs.getColumnIndex("typecode")));
                oapapp.setTypename(rs.getString(rs.getColumnIndex("typename")));
            } 
            return oapapp;
        }
    }


    @Override
    public boolean deleteOapAppType()
    {
        Query query = new Query();
        query.from("uu_app_type", null);
        // No condition is added, so the delete is not limited to any typecode.
        return sqliteTemplate.delete(query);
    }
}
