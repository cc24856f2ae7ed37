/*
 * Keeps the common settings as one logical row in uu_commonsettinconfig. Existence is checked by
 * looking for any row at all, so an insert happens only while the table is empty. Every later save
 * goes through an update with no where condition, and reads take the first row with limit 1.
 * findinitCommonSettingConfig seeds the table with a default CommonSettingConfig on first use.
 * commonSettingConfigToValues and the mapper translate between the bean and the same eleven
 * columns.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.CommonSettingConfig;
import com.nd.android.u.cloud.dao.CommonSettingConfigDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.CommonSettingConfigTable;

public class CommonSettingConfigDAOImpl implements CommonSettingConfigDao {
	private static final String TAG = "CommonSetttingConfigDAOImpl";

	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Returns the new row id on the first save, and -1 once a row exists and the values were
	 * written by an update instead.
	 */
	@Override
	public long insertCommonSettingConfig(CommonSettingConfig userSystemConfig) {
		long resultId = -1;
		if (!isExists()) {
			Query q = new Query();
			q.into("uu_commonsettinconfig").values(commonSettingConfigToValues(userSystemConfig));
			resultId = sqliteTemplate.insert(q);
		} else {
			updateCommonSettingConfig(userSystemConfig);
		}
		return resultId;
	}

	/**
	 * True when the table holds any row; no filter is applied because the table is treated as
	 * holding a single settings record.
	 */
	public boolean isExists() {
		boolean is = false;

		Query q = new Query(UDatabase.getDb(false));
		q.from("uu_commonsettinconfig", new String[] { "_id" });
		Cursor c = q.select();
		if (c != null && c.getCount() > 0) {
			is = true;
		}
		c.close();
		return is;
	}

	@Override
	public CommonSettingConfig findCommonSettingConfig() {
		Query q = new Query();
		q.from("uu_commonsettinconfig", CommonSettingConfigTable.TABLE_COLUMNS).limit(1);
		return sqliteTemplate.queryForObject(q, new CommonSettingConfigMapper());
	}
	
	/**
	 * On an empty table this inserts the defaults of a fresh CommonSettingConfig and returns that
	 * same object without reading it back. Otherwise it reads the first row, the same way
	 * findCommonSettingConfig does.
	 */
	@Override
	public CommonSettingConfig findinitCommonSettingConfig() {
		if (!isExists()) {
			CommonSettingConfig c = new CommonSettingConfig();
			Query q = new Query();
			q.into("uu_commonsettinconfig").values(commonSettingConfigToValues(c));
			sqliteTemplate.insert(q);
			return c;
		} else {
			Query q = new Query();
			q.from("uu_commonsettinconfig", CommonSettingConfigTable.TABLE_COLUMNS).limit(1);
			return sqliteTemplate.queryForObject(q, new CommonSettingConfigMapper());
		}
	}

	@Override
	public boolean updateCommonSettingConfig(CommonSettingConfig userSystemConfig) {
		ContentValues values = commonSettingConfigToValues(userSystemConfig);
		return updateCommonSettingConfig(values);
	}

	/**
	 * No where condition is set, so the new values are applied without selecting the settings row
	 * by id.
	 */
	public boolean updateCommonSettingConfig(ContentValues newValues) {
		Query q = new Query();
		q.setTable("uu_commonsettinconfig").values(newValues);
		return sqliteTemplate.update(q) > 0;
	}

	/**
	 * The column names here must match the ones CommonSettingConfigMapper reads, or a saved value
	 * would not come back on the next find.
	 */
	private ContentValues commonSettingConfigToValues(CommonSettingConfig userSystemConfig) {
		ContentValues v = new ContentValues();

		v.put("Landscape_mode", userSystemConfig.getLandscape_mode());
		v.put("touchVibrate", userSystemConfig.getTouchVibrate());
		v.put("silent", userSystemConfig.getSilent());
		v.put("popup_reminder", userSystemConfig.getPopup_reminder());
		v.put("recmsg_background", userSystemConfig.getRecmsg_background());
		v.put("newmsg_notification", userSystemConfig.getNewmsg_notification());
		v.put("receivestarthour", userSystemConfig.getReceivestart_hour());
		v.put("receivestartminute", userSystemConfig.getReceivestart_minute());
		v.put("receiveendhour", userSystemConfig.getReceiveend_hour());
		v.put("receiveednminute", userSystemConfig.getReceiveedn_minute());
		v.put("lightReminder", userSystemConfig.getLightReminder());
		return v;
	}

	private static final class CommonSettingConfigMapper implements RowMapper<CommonSettingConfig> {

		@Override
		public CommonSettingConfig mapRow(Cursor cursor, int rowNum) {
			CommonSettingConfig userSystemConfig = new CommonSettingConfig();
			// A null or empty cursor yields a config with default field values instead of null.
			if (cursor != null && cursor.getCount() > 0) {
				userSystemConfig.setLandscape_mode(cursor.getInt(cursor.getColumnIndex("Landscape_mode")));
				userSystemConfig.setTouchVibrate(cursor.getInt(cursor.getColumnIndex("touchVibrate")));
				userSystemConfig.setSilent(cursor.getInt(cursor.getColumnIndex("silent")));
				userSystemConfig.setPopup_reminder(cursor.getInt(cursor.getColumnIndex("popup_reminder")));
				userSystemConfig.setRecmsg_background(cursor.getInt(cursor.getColumnIndex("recmsg_background")));
				userSystemConfig.setNewmsg_notification(cursor.getInt(cursor.getColumnIndex("newmsg_notification")));
				userSystemConfig.setReceivestart_hour(cursor.getInt(cursor.getColumnIndex("receivestarthour")));
				userSystemConfig.setReceivestart_minute(cursor.getInt(cursor.getColumnIndex("receivestartminute")));
				userSystemConfig.setReceiveend_hour(cursor.getInt(cursor.getColumnIndex("receiveendhour")));
				userSystemConfig.setReceiveedn_minute(cursor.getInt(cursor.getColumnIndex("receiveednminute")));
				userSystemConfig.setLightReminder(cursor.getInt(cursor.getColumnIndex("lightReminder")));
			}
			return userSystemConfig;
		}

	}
}
