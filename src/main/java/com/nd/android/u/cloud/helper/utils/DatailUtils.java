/*
 * Maps user profile codes to display text from the application's string resources. The sex and
 * blood-type arrays are read once at class load, and lookup maps over them are built lazily on
 * first use. getPosition goes the other way, turning display text back into an array index.
 */
package com.nd.android.u.cloud.helper.utils;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.UserInfo;
import com.nd.android.u.oap.sass.R;

import java.util.HashMap;
import java.util.Map;

public class DatailUtils {
    /**
     * Loaded when the class initializes, so the application context must already be available
     * before this class is first touched.
     */
    public static final String[] sexArray = OapApplication.getContext().getResources().getStringArray(R.array.sex_type);
    public static final String[] bloodArray = OapApplication.getContext().getResources().getStringArray(R.array.blood_type);
    public static Map<Integer, String> sexMap;
    public static Map<Integer, String> bloodMap;

    /**
     * 获取sex的对应位置
     */
    public static int getPosition(String sexDes, String[] mAllSexs) {
        if (sexDes == null || mAllSexs == null) {
            return 0;
        }
        for (int i = 0; i < mAllSexs.length; i++) {
            if (sexDes.trim().equals(mAllSexs[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only 1 maps to the school label; every other value, including 0 and negatives, gets the
     * ordinary-unit label.
     */
    public static String getUintTypeNameFormType(int unittype) {
        if (unittype == 1)
            return OapApplication.getContext().getResources().getString(R.string.school);
            // 普通公司
        else
            return OapApplication.getContext().getResources().getString(R.string.normal_unit);
    }

    /**
     * Each label is prefixed with four spaces; 0 and UserInfo.STAFF both give the staff label, and
     * any type not listed gives an empty string.
     */
    public static String getNameFormType(int type) {
        String flag = "";
        switch (type) {
            case 0:
                flag = "    " + OapApplication.getContext().getResources().getString(R.string.receive_staff);
                break;
            case UserInfo.STAFF:
                flag = "    " + OapApplication.getContext().getResources().getString(R.string.receive_staff);
                break;
            case UserInfo.STUDENT:
                flag = "    " + OapApplication.getContext().getResources().getString(R.string.student).trim();
                break;
            case UserInfo.PARENT:
                flag = "    " + OapApplication.getContext().getResources().getString(R.string.parent).trim();
                break;
        }
        return flag;
    }

    /**
     * Needs at least three entries in sexArray. Id 0 is stored but filtered out by the id > 0
     * check, so only ids 1 and 2 return text; for example, 2 returns sexArray[2].
     */
    public static String getsexDes(int id) {
        if (sexMap == null) {
            sexMap = new HashMap<Integer, String>();
            sexMap.put(0, sexArray[0]);
            sexMap.put(1, sexArray[1]);
            sexMap.put(2, sexArray[2]);
        }

        return sexMap.containsKey(id) && id > 0 ? sexMap.get(id) : "";
    }

    /**
     * Needs at least five entries in bloodArray. Only ids 1 to 4 return text; 0 and any unknown id
     * give an empty string.
     */
    public static String getbloodDes(int id) {
        if (bloodMap == null) {
            bloodMap = new HashMap<Integer, String>();
            bloodMap.put(0, bloodArray[0]);
            bloodMap.put(1, bloodArray[1]);
            bloodMap.put(2, bloodArray[2]);
            bloodMap.put(3, bloodArray[3]);
            bloodMap.put(4, bloodArray[4]);
        }

        return bloodMap.containsKey(id) && id > 0 ? bloodMap.get(id) : "";
    }


}
