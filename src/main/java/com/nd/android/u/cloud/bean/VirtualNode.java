/*
 * Pairs a class id with a virtual node kind and turns the kind into a localized display label from
 * the application's string resources.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

// 虚拟节点
public class VirtualNode {
	private int classid;
	private int virtualId;

	public int getClassid() {
		return classid;
	}

	/**
	 * Maps virtualId 0 to 4 to fixed string resources and any other value, negatives included, to
	 * the unknown label; only the student label is trimmed. Resources are read through the
	 * application context on every call.
	 */
	public String getName() {
		String name = "";
		switch (virtualId) {
		case 0:
			name = OapApplication.getContext().getResources()
					.getString(R.string.my_class);
			break;
		case 1:
			name = OapApplication.getContext().getResources()
					.getString(R.string.student).trim();
			break;
		case 2:
			name = OapApplication.getContext().getResources()
					.getString(R.string.teacher2);
			break;
		case 3:
			name = OapApplication.getContext().getResources()
					.getString(R.string.parent);
			break;
		case 4:
			name = OapApplication.getContext().getResources()
					.getString(R.string.is_reading);
			break;
		default:
			name = OapApplication.getContext().getResources()
					.getString(R.string.unknow);
			break;
		}

		return name;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getVirtualId() {
		return virtualId;
	}

	public void setVirtualId(int virtualId) {
		this.virtualId = virtualId;
	}
}
