/*
 * Seeds a user's local organisation data from a database bundled with the app. copyUnitDataByDB
 * runs only when both the current user and the system configuration belong to DEFAULTUNITID and
 * the user has no unit rows yet. It then opens the preset database and copies units, departments,
 * unit relations and users, in that order. Each copy step reads the unit's rows from the preset
 * database, stamps them with the current uid, deletes the user's existing rows and inserts the new
 * ones; afterwards the photo screening condition is flagged as changed.
 */
package com.nd.android.u.cloud.helper;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DBHelper;
import com.nd.android.u.cloud.db.DaoFactory;

import java.io.IOException;
import java.util.List;

public class UnitDataCopyHelper {

    /**
     * Only this unit id triggers the copy; the user's unit and the configuration's unit must both
     * equal it.
     */
    public static final int DEFAULTUNITID = 96160;
    
    private static final String TAG = "UnitDataCopyHelper";
    
    /**
     * 从预置数据库复制默认单位的数据到当前用户.
     */
    public void copyUnitDataByDB(){
        if (GlobalVariable.getInstance().getCurrentUser() == null) {
            return;
        }
        if (GlobalVariable.getInstance().getCurrentUser().getUnitid() != DEFAULTUNITID) {
            return;
        }
        if (GlobalVariable.getInstance().getSysconfiguration() == null) {
            return;
        }
        if (GlobalVariable.getInstance().getSysconfiguration().getOapUnitId() != DEFAULTUNITID) {
            return;
        }
        
        long uid = GlobalVariable.getInstance().getUid();
        List<OapUnit> list = DaoFactory.getInstance().getOapUnitDao().searchUnit(uid);
        try {
            // A user who already has any unit stored is left alone, so the copy runs only while
            // the uid has no units.
            if(list == null || list.size() == 0)
            {
                DBHelper dbHelper = new DBHelper(OapApplication.getContext(),DBHelper.DB_NAME);
                SQLiteDatabase db = null;
                try {
                    // An IOException here skips the remaining steps, but since it is caught
                    // inside, control still reaches the flag update below.
                    dbHelper.createDataBase();
                    db = dbHelper.getSQLiteDatabase();
                    
                    //步骤1：单位
                    copyUnitTable(db, DEFAULTUNITID, uid);
                    //步骤2：部门
                    copyDepartTable(db, DEFAULTUNITID, uid);
                    //步骤3：单位关系
                    copyUnitRelationTable(db, DEFAULTUNITID, uid);
                    //步骤4：用户
                    copyOapUserTable(db, DEFAULTUNITID, uid);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The preset database handle is closed whether or not the copy succeeded.
                    if (db != null) {
                        db.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception or Error returns before the flag update; rows written by earlier
            // steps stay in place.
            Log.e(TAG, "copyUnitDataByDB failed", e);
            return;
        } catch (Error e) {
            Log.e(TAG, "copyUnitDataByDB failed", e);
            return;
        }
        // Also reached when nothing was copied because the user already had units.
        PhotoScreenCondition.getInstance().setUnitConditionChanage(true);
    }
    
    private void copyUnitRelationTable(SQLiteDatabase db, int unitid, long uid) {
        List<OapUnitRelation> list = DaoFactory.getInstance().getOapUnitRelationDao().searchUnitRelation(db,unitid);
        if (list != null) {
            for (OapUnitRelation our : list) {
                our.setUid(uid);
            }
            // deleteUnitRelation is given only uid, while the other three delete calls also get
            // unitid.
            DaoFactory.getInstance().getOapUnitRelationDao().deleteUnitRelation(uid);
            DaoFactory.getInstance().getOapUnitRelationDao().insertUnitRelation(list);
        }
    }

    private void copyUnitTable(SQLiteDatabase db, int unitid, long uid){
        List<OapUnit> list = DaoFactory.getInstance().getOapUnitDao().searchUnitByUnitid(db,unitid);
        if (list != null) {
            for (OapUnit ou : list) {
                ou.setUid(uid);
            }
            DaoFactory.getInstance().getOapUnitDao().deleteUnit(uid,unitid);
            DaoFactory.getInstance().getOapUnitDao().insertUnits(list);
        }
    }
    
    private void copyDepartTable(SQLiteDatabase db, int unitid, long uid){
        List<OapDepart> list = DaoFactory.getInstance().getOapDepartDao().searchDeparts(db,unitid);
        if (list != null) {
            for (OapDepart od : list) {
                od.setUid(uid);
            }
            DaoFactory.getInstance().getOapDepartDao().deleteDeparts(uid,unitid);
            DaoFactory.getInstance().getOapDepartDao().insertDepart(list);
        }
    }

    private void copyOapUserTable(SQLiteDatabase db, int unitid, long uid){
        List<OapUser> list = DaoFactory.getInstance().getOapUserDao().searchUsers(db,unitid);
        if (list != null) {
            for (OapUser user : list) {
                user.setUid(uid);
            }
            DaoFactory.getInstance().getOapUserDao().deleteUser(uid,unitid);
            DaoFactory.getInstance().getOapUserDao().insertUser(list);
        }
    }
}
