/*
 * Keeps app records in the uu_app table, each identified by user id, app id and code. Writes turn
 * an OapApp into ContentValues with appToValues, and reads turn cursor rows back into objects with
 * OapAppMapper, so the two must list the same columns. insertOapApp works as an upsert: it asks
 * isExists first, then calls updateOapApp or insertOapAppInfo. Every method except isExists runs
 * its query through the shared SqliteTemplate; isExists queries the database handle itself and
 * closes its own cursor.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.dao.OapAppDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;
import java.util.Vector;

/**
 * 描述： SQLITE 数据库的一些操作
 */
public class OapAppDaoImpl implements OapAppDao {

    /**
     * One template per DAO instance, used by all methods except isExists.
     */
    private SqliteTemplate sqliteTemplate = new SqliteTemplate();


    /** {@inheritDoc} */
    @Override
    public boolean deleteOapApp(long uid, int appid) {
        Query query = new Query();
        query.from("uu_app", null);
        // The ids are turned into strings with +"" so they can serve as selection arguments.
        query.where("appid = ?", appid + "").where("uid = ?", uid + "");
        return sqliteTemplate.delete(query);
    }

    /** {@inheritDoc} */
    @Override
    public boolean deleteOapApp(long uid) {
        Query query = new Query();
        query.from("uu_app", null);
        // Removes every app row of the user; here the uid is written straight into the clause text
        // instead of being passed as an argument.
        query.where("uid = " + uid);
        return sqliteTemplate.delete(query);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean deleteOapApp(long uid, int appid, String code) {
        Query query = new Query();
        query.from("uu_app", null);
        query.where("appid = ?", appid).where("uid = ?", uid+"").where("code = ?", code+"");
        return sqliteTemplate.delete(query);
    }

    /** {@inheritDoc} */
    @Override
    public OapApp findOapApp(long uid, int appid, String code) {
        Query query = new Query();
        query.from("uu_app", null).where("uid = ?", uid).where("appid = ?", appid).where("code = ?", code);
        // The template maps the match with OapAppMapper; what comes back when no row matches is up
        // to the template.
        OapApp oapApp = sqliteTemplate.queryForObject(query, new OapAppMapper());
        return oapApp;
    }
    
    /** {@inheritDoc} */
    @Override
    public long insertOapAppInfo(OapApp oapApp) {
        Query query = new Query();
        query.into("uu_app").values(appToValues(oapApp));
        // No existence check is made here, so it adds a row every time; insertOapApp is the path
        // that checks first. Returns whatever the template's insert returns.
        return sqliteTemplate.insert(query);
    }

    /** 插入 */
    @Override
    public void insertOapApp(OapApp oapApp)
    {
        // A null app is ignored. For example, if an app with uid 5, appid 12 and code "x" is
        // already stored, it is updated in place; otherwise a new row is inserted.
        if(oapApp  != null) {
            if(isExists(oapApp.getUid(), oapApp.getAppid(), oapApp.getCode())) {
                updateOapApp(oapApp);
            } else {
                insertOapAppInfo(oapApp);
            }
        }
    }

    @Override
    public void insertOapApp(List<OapApp> oapApps)
    {
        // A null or empty list returns without touching the database; each element then goes
        // through the single-item upsert, which skips null elements.
        if(oapApps == null || oapApps.size() == 0)
        {
            return ;
        }

        for(OapApp oapApp: oapApps)
        {
            insertOapApp(oapApp);
        }

    }

    /** {@inheritDoc} */
    @Override
    public boolean isExists(long uid, int appid,  String code) {
        // Uses the database handle directly rather than the template, so this method must close
        // the cursor itself.
        Query query = new Query(UDatabase.getDb(false));
        query.from("uu_app", null);
        query.where("appid = ?", appid +"").where("uid = ?", uid+"").where("code = ?", code);
        Cursor cursor = query.select();
        boolean recExists;
        // Only the row count matters: any matching row gives true, and a null cursor counts as no
        // match.
        if (cursor != null && cursor.getCount() > 0) {
            recExists = true;
        } else {
            recExists = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return recExists;
    }

    /** {@inheritDoc} */
    @Override
    public Vector<OapApp> searchOapApps(long uid) {
        Query query = new Query();
        query.from("uu_app", null).where("uid = ?", uid + "");
        // Returns all of the user's apps, each row mapped by OapAppMapper.
        Vector<OapApp> oapAppList = sqliteTemplate.queryForVector(query, new OapAppMapper());
        return oapAppList;
    }
    
    /** {@inheritDoc} */
    @Override
    public Integer getOapAppVer(long uid, int appid, String code)
    {
        Query query = new Query();
        query.from("uu_app", null).where("uid = ?", uid + "").where("appid = ?", appid + "").where("code = ?", code);
        OapApp oapApp = sqliteTemplate.queryForObject(query, new OapAppMapper());
        if (oapApp != null)
        {
            return Integer.valueOf(oapApp.getVer());
        }
        else
        {
            // -1 stands for "no stored row", so callers can tell that case apart from a stored
            // version.
            return Integer.valueOf(-1);
        }
    }

    @Override
    public boolean updateOapApp(OapApp oapapp) {

        Query query = new Query();
        query.from("uu_app", null);
        // Matches on the same three fields that isExists checks, and rewrites every column from
        // appToValues, including those key columns. The app id is read from the field instead of
        // through the getter.
        query.where("uid = ?", oapapp.getUid() + "")
            .where("appid = ?", oapapp.appid + "")
            .where("code = ?", oapapp.getCode() + "")
            .values(appToValues(oapapp));
        int i = sqliteTemplate.update(query);
        // True when at least one row was changed.
        return i > 0 ? true : false;
    }
    
    /**
     * The column names here must match those read in OapAppMapper; the open URL goes to url, the
     * business URL to bussurl and the download URL to downurl.
     */
    private ContentValues appToValues(OapApp oapApp) {
        ContentValues v = new ContentValues();
        v.put("uid", oapApp.getUid());
        v.put("appid", oapApp.getAppid());
        v.put("code", oapApp.getCode());
        v.put("name", oapApp.getName());
        v.put("menutype", oapApp.getMenutype());
        v.put("url", oapApp.getOpen_url());
        v.put("bussurl", oapApp.getBuss_url());
        v.put("packet_name", oapApp.getPacket_name());
        v.put("product_code", oapApp.getProduct_code());
        v.put("target", oapApp.getTarget());
        v.put("display", oapApp.getDisplay());

        v.put("ver", oapApp.getVer());
        v.put("vername", oapApp.getVername());
        v.put("downurl", oapApp.getDown_url());
        v.put("md5", oapApp.getMd5());
        v.put("notes", oapApp.getNotes());
        return v;
    }
    
    @Override
    public Vector<OapApp> searchOapApps(long uid, String menuType)
    {
        // String.valueOf turns a null menuType into the text "null", which is then compared like
        // any other value.
        Query query = new Query();
        query.from("uu_app", null)
                .where("uid = ?", uid + "")
                .where("menutype = ?", String.valueOf(menuType));
        Vector<OapApp> oapAppList = sqliteTemplate.queryForVector(query, new OapAppMapper());
        return oapAppList;
    }
    

    /**
     * Reads the row the caller has positioned the cursor on; mapRow itself never moves the cursor.
     */
    private static final class OapAppMapper implements RowMapper<OapApp> {
        @Override
        public OapApp mapRow(Cursor rs, int rowNum) {
            OapApp oapapp = new OapApp();
            // For a null or empty cursor it returns a blank OapApp rather than null.
            if(rs != null && rs.getCount() > 0) {
            	oapapp.setUid(rs.getLong(rs.getColumnIndex("uid")));
                oapapp.setAppid(rs.getInt(rs.getColumnIndex("appid")));
                oapapp.setCode(rs.getString(rs.getColumnIndex("code")));
                oapapp.setName(rs.getString(rs.getColumnIndex("name")));
                oapapp.setMenutype(rs.getString(rs.getColumnIndex("menutype")));
                oapapp.setOpen_url(rs.getString(rs.getColumnIndex("url")));
                oapapp.setBuss_url(rs.getString(rs.getColumnIndex("bussurl")));
                oapapp.setPacket_name(rs.getString(rs.getColumnIndex("packet_name")));
                oapapp.setProduct_code(rs.getString(rs.getColumnIndex("product_code")));
                oapapp.setTarget(rs.getString(rs.getColumnIndex("target")));
                oapapp.setDisplay(rs.getInt(rs.getColumnIndex("display")));
                oapapp.setVer(rs.getInt(rs.getColumnIndex("ver")));
                oapapp.setVername(rs.getString(rs.getColumnIndex("vername")));
                oapapp.setDown_url(rs.getString(rs.getColumnIndex("downurl")));
                oapapp.setMd5(rs.getString(rs.getColumnIndex("md5")));
                oapapp.setNotes(rs.getString(rs.getColumnIndex("notes")));
            } 
            return oapapp;
        }
    }


}
