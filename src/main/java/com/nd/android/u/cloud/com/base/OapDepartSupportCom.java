/*
 * Builds GET URLs for department endpoints from the OAP service base URL, sends each through the
 * inherited oapApi and returns the response parsed as a JSONObject. Every method makes one request
 * and keeps no state between calls. Several methods use -1 as a value that switches or drops a
 * query parameter.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONObject;

//获取部门信息的Oap的请求实现类
public class OapDepartSupportCom extends OapSupportCom {
	
	/**
	 * Relative paths, appended straight onto OapConfiguration.getOAPServiceUrl() with no separator
	 * added.
	 */
	private  final static String DEPTINFOURL = "/unit/deptinfo";
	private  final static  String DEPTSINFOURL = "/unit/deptsinfo";
	private  final static String DEPTPATHURL = "/unit/deptpath";
	private  final static String DEPTSURL = "/unit/depts";
	private  final static String DEPTLISTUPDATEURL = "/unit/deptlistupdate";
	private  final static String DEPTUPDATE = "/unit/deptupdate";
	private  final static String DEPTDEL = "/unit/deptdel";
	
	//获取多个部门基本信息
	public JSONObject getSupportDeptsInfo(String deptids) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + DEPTSINFOURL + "?deptid=" + deptids; 
		return oapApi.get(url).asJSONObject();
	}
	//获取单个部门基本信息
	public JSONObject getSupportDeptInfo(int deptid) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + DEPTINFOURL + "?deptid=" + deptid; 
		return oapApi.get(url).asJSONObject();
	}
	//获取部门路径
    public JSONObject getSupportDeptPath(int deptid)throws HttpAuthException, ResponseException, HttpServerException, HttpException{
    	
    	String url = OapConfiguration.getOAPServiceUrl() + DEPTPATHURL + "?deptid=" + deptid;
    	return oapApi.get(url).asJSONObject();
    }
    //获取公司或部门的直接子部门
    public JSONObject getSupportDepts(int unitid,int deptid,int issub)throws HttpAuthException, ResponseException, HttpServerException, HttpException{
    	StringBuffer strbuf=new StringBuffer(OapConfiguration.getOAPServiceUrl()+DEPTSURL);
    	// unitid takes priority: any value other than -1 picks the unit query and deptid is
    	// ignored. Only unitid == -1 falls back to deptid.
    	if(unitid != -1){
    		strbuf.append("?unitid="+unitid);
    	}else {
			strbuf.append("?deptid="+deptid);
		}
    	// issub is sent only when it equals 1, and any other value leaves it out. Example:
    	// unitid=-1, deptid=5, issub=1 gives "/unit/depts?deptid=5&issub=1".
    	if (issub==1) {
    		strbuf.append("&issub="+issub);
		}
    	return oapApi.get(strbuf.toString()).asJSONObject();
    }
    //刷新某用户的部门列表
    public JSONObject getDeptListupdate(long updatetime,int start,int size,int unitid,int deptid)throws HttpAuthException, ResponseException, HttpServerException, HttpException{
    	StringBuffer strbuf=new StringBuffer(OapConfiguration.getOAPServiceUrl()+DEPTLISTUPDATEURL);
    	// updatetime always opens the query with "?", so every later parameter can use "&".
    	strbuf.append("?updatetime="+updatetime);
    	if (unitid != -1) {
    		strbuf.append("&unitid="+unitid);
		}else{
			strbuf.append("&deptid="+deptid);
		}
    	// A start of -1 leaves the offset out.
    	if (start != -1){
    		strbuf.append("&start="+start);
    	}
    	// The page size sent is the literal 50.
    	strbuf.append("&size=50");
    	return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    public JSONObject getSupportDeptUpdate(long updatetime, int subid,int pos,int size)throws HttpException{
    	StringBuffer strbuf=new StringBuffer(OapConfiguration.getOAPServiceUrl()+DEPTUPDATE);
    	strbuf.append("?updatetime="+updatetime);
    	// subid and pos of -1 are left out, but size is always sent, even as -1. Example:
    	// updatetime=0, subid=-1, pos=10, size=20 gives "?updatetime=0&pos=10&size=20".
    	if (subid != -1) {
    		strbuf.append("&subid="+subid);
		}
    	if (pos != -1) {
    		strbuf.append("&pos="+pos);
		}
    	strbuf.append("&size="+size);
    	return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    public JSONObject getSupportDeptDel(long updatetime, int subid,int pos,int size)throws HttpException{
    	StringBuffer strbuf=new StringBuffer(OapConfiguration.getOAPServiceUrl()+DEPTDEL);
    	strbuf.append("?updatetime="+updatetime);
    	// Same query shape as getSupportDeptUpdate against the delete path.
    	if (subid != -1) {
    		strbuf.append("&subid="+subid);
		}
    	if (pos != -1) {
    		strbuf.append("&pos="+pos);
		}
    	strbuf.append("&size="+size);
    	return oapApi.get(strbuf.toString()).asJSONObject();
    }
}
