/*
 * Orders search contacts by fgid descending, then by class id, then by department id, with both
 * ids ascending by String.compareTo.
 */
package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.bean.SearchContract;

import java.util.Comparator;

// 搜索界面联系人排序类

public class ComparatorSearchContact implements Comparator<SearchContract> {
	private static final String TAG = "ComparatorUser";

	@Override
	public int compare(SearchContract searchContract1, SearchContract searchContract2) {
		int cmp = 0;
		int o1id = searchContract1.getFgid();
		int o2id = searchContract2.getFgid();
		if (o1id == o2id) {// FGID 一样
			String o1cid = searchContract1.getClassid();
			String o2cid = searchContract2.getClassid();
			if (o1cid.equals(o2cid)) { // 再判断ClassID:
				String n1 = searchContract1.getDeptid(); // 第三级 比较部门ID
				String n2 = searchContract2.getDeptid();
				cmp = n1.compareTo(n2);

			} else {// 同级FGID 按照ClassID 排序

				cmp = o1cid.compareTo(o2cid);
			}

		} else {// FGID不一样， 按照FGID 降序
			// The operands are reversed to give descending order: fgid 5 against fgid 3 yields -2,
			// so the contact with 5 sorts first.
			cmp = o2id - o1id;
		}

		return cmp;
	}
}
