/*
 * Holds one eagerly created instance and has no state or other behavior.
 */
package com.nd.android.u.cloud.manager;

/**
 * 该类功能描述：组织管理类
 */

public class OrganizationManager {
	private static OrganizationManager instance=new OrganizationManager();

	private OrganizationManager(){}
	
	public static OrganizationManager getInstance(){
 		return instance;
 	}
}
