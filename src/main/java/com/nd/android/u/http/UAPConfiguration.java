/*
 * Supplies the account service's fixed base URL from a constant.
 */
package com.nd.android.u.http;

public class UAPConfiguration {

	private static final String UAP_SERVICE_URL = "http://account.example/uap/";

	public static String getUAPServiceURL() {
		return UAP_SERVICE_URL;
	}
}
