/*
 * Wraps the inherited organization support calls and turns their JSON replies into unit, bind-user
 * and organization beans. Each method makes one request and builds its result from that single
 * reply.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.Organization;
import com.nd.android.u.cloud.com.base.OapOrganizationSpportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapOrganizationCom extends OapOrganizationSpportCom {
	public Object doUserBind(String authcode, int query) throws JSONException, HttpException {
		JSONObject json = doSupportUserBind(authcode, query);
		// The query flag picks the result type: 1 yields an OapUnit filled from the reply, and any
		// other value yields a BindUser. Callers must cast the result to match.
		if (query == 1) {
			OapUnit unit = new OapUnit();
			unit.setOapUnit(json);
			return unit;
		} else {
			BindUser userbindjson = new BindUser(json);
			return userbindjson;	
		}

	}
	
	public List<Organization> getOrgList() throws HttpException, JSONException {
		JSONObject json = getSupportOrgList();
		// Null is returned when the reply or its "orgs" array is missing. A malformed entry throws
		// JSONException out of the method.
		List<Organization> orgList = null;

		if (json != null) {

			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "orgs");
			if (jsonarray != null) {
				orgList = new ArrayList<Organization>();
				for (int i = 0; i < jsonarray.length(); ++i) {
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					Organization org = new Organization(jsontemp);
					orgList.add(org);
				}

			}

		}
		return orgList;
	}

	public Organization getOrgInfo(int orgid) throws HttpException {
		JSONObject json = getSupportOrgInfo(orgid);
		// The Organization is built even when the reply is null.
		Organization org = new Organization(json);
		return org;
	}
}
