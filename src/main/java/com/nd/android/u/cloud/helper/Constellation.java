/*
 * Turns a date into a zodiac sign name taken from string resources through the application
 * context. The month picks a pair of resources and day 21 splits the pair. Each month's resource
 * for days 21 and later is the one the following month uses before day 21. December's late
 * resource wraps to January's early one, so the twelve names form a cycle.
 */
package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

import java.util.Date;

public class Constellation {

    /**
     * A null date returns the empty string without touching resources.
     */
    public static String getConstellation(final Date date) {
        String ZodiacSign = "";

        if (null == date) {
            return ZodiacSign;
        }

        // Date.getMonth is zero-based, so 0 is January and 11 is December, while getDate gives the
        // day of the month starting at 1. Both read the date in the default time zone.
        int month = date.getMonth(); // 得到月份

        int day = date.getDate(); // 得到日期

        // getMonth only returns 0 through 11, so every date reaches exactly one case and no
        // default branch is needed.
        switch (month) {
        // Example: a date with month 0 and day 25 yields xz_sp, while day 20 of the same month
        // yields xz_mj.
        case 0:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_sp);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_mj);
            }
            break;
        // Day 21 itself counts as late: February 21 yields xz_sy, while February 20 yields xz_sp.
        case 1:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_sy);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_sp);
            }
            break;
        case 2:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_by);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_sy);
            }
            break;
        case 3:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_jn);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_by);
            }
            break;
        case 4:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_sz);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_jn);
            }
            break;
        case 5:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_jx);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_sz);
            }
            break;
        case 6:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_szh);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_jx);
            }
            break;
        case 7:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_cn);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_szh);
            }
            break;
        case 8:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_tc);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_cn);
            }
            break;
        case 9:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_tx);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_tc);
            }
            break;
        case 10:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_ss);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_tx);
            }
            break;
        // December's late branch returns xz_mj, the same resource as early January, which closes
        // the cycle across the year boundary.
        case 11:
            if (day >= 21) {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_mj);
            } else {
                ZodiacSign = OapApplication.getContext().getResources()
                        .getString(R.string.xz_ss);
            }
            break;
        }

        // Lookups go through OapApplication.getContext(), so the application context must exist
        // before this is called. The returned text follows the device locale.
        return ZodiacSign;
    }

}
