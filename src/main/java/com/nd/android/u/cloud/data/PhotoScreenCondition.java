/*
 * Keeps the photo screen's filter choices as two copies: a new set edited by the page (order,
 * gender, newStatus) and a saved set that the result follows. validateionChanage commits new
 * values into the saved ones and raises a changed flag for each part that differs. copyNewValue
 * rolls the new values back to the saved ones, and init or reInitValue return to defaults. One
 * shared instance is created on the first getInstance call.
 */
package com.nd.android.u.cloud.data;

public class PhotoScreenCondition {
	// 页面输入的参数
	private Status newStatus;
	/**
	 * Order 0 and gender -1 are the defaults, with -1 meaning no gender filter.
	 */
	private int m_iSavedOrder = 0;
	private int m_iNewOrder = 0;
	private boolean m_bOrderChanged = false;
	private int saveGender = -1;
	private int newGender = -1;
	private boolean genderChange = false;
	private boolean unitConditionChanage = false;
	private boolean reset = false;
	private Status saveStatus;

	public void reInitValue() {
		m_iSavedOrder = 0;
		m_iNewOrder = 0;
		m_bOrderChanged = false;
		saveGender = -1;
		newGender = -1;
		// genderChange and reset end true here, while the other change flags are cleared.
		genderChange = true;
		unitConditionChanage = false;
		saveStatus = null;
		newStatus = null;
		reset = true;
	}

	public void initNewValue() {
		m_iNewOrder = 0;
		newGender = -1;
		// Starts the unit filter at the current user's unit with department 0, so a current user
		// is required.
		newStatus = new Status(GlobalVariable.getInstance().getCurrentUser()
				.getUnitid(), 0, GlobalVariable.getInstance().getCurrentUser()
				.getUnitname());
	}

	public void copyNewValue() {
		m_iNewOrder = m_iSavedOrder;
		m_bOrderChanged = false;
		newGender = saveGender;
		genderChange = false;
		// Both fields then refer to the same Status object, so later in-place changes by init also
		// show through newStatus.
		newStatus = saveStatus;
		unitConditionChanage = false;
	}

	private PhotoScreenCondition() {
		// Without a current user saveStatus stays null, and validateionChanage later adopts any
		// newStatus whole.
		if (GlobalVariable.getInstance().getCurrentUser() != null) {
			saveStatus = new Status(GlobalVariable.getInstance()
					.getCurrentUser().getUnitid(), 0, null);
		}
	}

	public boolean isOrderChange() {
		return m_bOrderChanged;
	}

	/**
	 * 设置排序状态是否变化
	 * 
	 * @param orderChanged
	 */
	public void setOrderChanged(boolean orderChanged) {
		this.m_bOrderChanged = orderChanged;
	}

	public boolean isGenderChange() {
		return genderChange;
	}

	public void setGenderChange(boolean genderChange) {
		this.genderChange = genderChange;
	}

	public boolean isUnitConditionChanage() {
		return unitConditionChanage;
	}

	public void setUnitConditionChanage(boolean unitConditionChanage) {
		this.unitConditionChanage = unitConditionChanage;
	}

	public boolean isDefaultCondition() {
		// Example: order 0, gender -1 and a saved status with deptid 0 count as default; any other
		// saved department does not.
		return (m_iSavedOrder == 0 && saveGender == -1 && (saveStatus == null || saveStatus.deptid == 0));
	}

	public Status getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(Status newStatus) {
		this.newStatus = newStatus;
	}

	public static PhotoScreenCondition instance = null;

	public static PhotoScreenCondition getInstance() {
		if (instance == null) {
			instance = new PhotoScreenCondition();
		}
		return instance;
	}

	/**
	 * 获得部门描述
	 * 
	 * @return
	 */
	public String getSelectedNodeName() {
		if (saveStatus != null && saveStatus.selectedNodeName != null) {
			return saveStatus.selectedNodeName;
		}
		// This fallback reads the current user's unit name, so a current user is required.
		return GlobalVariable.getInstance().getCurrentUser().getUnitname();
	}

	/**
	 * 获得排序方向
	 * 
	 * @return
	 */
	public int getOrder() {
		return m_iSavedOrder;
	}

	/**
	 * 获得性别，-1 表示无
	 * 
	 * @return
	 */
	public int getGender() {
		return saveGender;
	}

	/**
	 * 获取单位id
	 * 
	 * @return
	 */
	public int getUnitid() {
		if (saveStatus != null) {
			return saveStatus.unitid;
		}
		return GlobalVariable.getInstance().getCurrentUser().getUnitid();
	}

	/**
	 * 获取部门id
	 * 
	 * @return
	 */
	public int getDeptid() {
		if (saveStatus != null) {
			return saveStatus.deptid;
		}
		return 0;
	}

	/**
	 * 设置新的排序方向
	 * 
	 * @param iNewOrder
	 */
	public void setNewOrder(int iNewOrder) {
		m_iNewOrder = iNewOrder;
	}

	/**
	 * 设置新的性别
	 * 
	 * @param newGender
	 */
	public void setNewGender(int newGender) {
		this.newGender = newGender;
	}

	/***
	 * 设置单位，部门以及选择后的部门名字
	 * 
	 * @param unitid
	 * @param deptid
	 * @param selectedNodeName
	 */
	public void setUnitParam(int unitid, int deptid, String selectedNodeName) {
		newStatus = new Status(unitid, deptid, selectedNodeName);
	}

	/**
	 * 初始化参数
	 */
	public void init() {
		if (GlobalVariable.getInstance().getCurrentUser() != null
				&& saveStatus != null) {
			// Resets the saved status in place rather than replacing it.
			saveStatus.unitid = GlobalVariable.getInstance().getCurrentUser()
					.getUnitid();
			saveStatus.deptid = 0;
			saveStatus.selectedNodeName = null;
		}
		m_iSavedOrder = 0;
		saveGender = -1;
	}

	public void validateionChanage() {
		if (m_iNewOrder != m_iSavedOrder) {
			// 更新排序条件有更改
			m_iSavedOrder = m_iNewOrder;
			m_bOrderChanged = true;
		}
		if (newGender != saveGender) {
			saveGender = newGender;
			genderChange = true;
		}

		// A new status is adopted only when its unit or department differs. Example: saved (5, 0,
		// null) and new (5, 0, "X") leave saveStatus as it was and set no flag.
		if (saveStatus != null && newStatus != null
				&& (saveStatus.deptid != newStatus.deptid || saveStatus.unitid != newStatus.unitid)) {
			// 显示对象的条件有更改
			saveStatus = newStatus;
			unitConditionChanage = true;
		} else if (saveStatus == null && newStatus != null) {
			saveStatus = newStatus;
			unitConditionChanage = true;
		}
	}

	/**
	 * 获取单位id
	 * 
	 * @return
	 */
	public int getNewStatusUnitid() {
		if (newStatus != null) {
			return newStatus.unitid;
		}
		return 0;
	}

	/**
	 * 获取部门id
	 * 
	 * @return
	 */
	public int getNewStatusDeitid() {
		if (newStatus != null) {
			return newStatus.deptid;
		}
		return 0;
	}

	public int getNewOrder() {
		return m_iNewOrder;
	}
	
	/**
	 * 获得性别，-1 表示无
	 * 
	 * @return
	 */
	public int getNewGender() {
		return newGender;
	}

	/**
	 * 获得部门描述
	 * 
	 * @return
	 */
	public CharSequence getNewStatusSelectedNodeName() {
		if (newStatus != null) {
			return newStatus.selectedNodeName;
		}
		return "";
	}

	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

}
