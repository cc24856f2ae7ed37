/*
 * Orders phone contacts by their pinyin name using String.compareTo, so the sort is case-sensitive
 * and follows character codes. Both names must be non-null.
 */
package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.bean.PhoneContact;

import java.util.Comparator;

public class ComparatorPhoneContact implements Comparator<PhoneContact> {
    private static final String TAG = "ComparatorUser";

    @Override
    public int compare(PhoneContact phoneContact1, PhoneContact phoneContact2) {
        int cmp = 0;
        String name1 = phoneContact1.getContactPinYinName();
        String name2 = phoneContact2.getContactPinYinName();
        cmp =   name1.compareTo(name2);
        return cmp;
    }

}
