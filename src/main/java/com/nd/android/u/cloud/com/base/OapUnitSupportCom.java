/*
 * Builds GET query strings for the OAP unit and user directory endpoints and returns each reply as
 * a JSON object through the inherited client. Most methods begin the query with a required
 * parameter after '?' and add optional ones with '&'. They skip arguments equal to -1, and in some
 * cases 0. searchSupport instead picks '?' or '&' by checking whether a '?' is already present.
 * The incremental list calls take an updatetime plus a start or pos offset and ask for pages of a
 * fixed or given size.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONObject;

public class OapUnitSupportCom extends OapSupportCom {
	
	
	private static final String LISTURL    		= "/user/unitlist";
	private static final String LISTUPDATEURL   = "/user/unitlistupdate";
	private static final String USERLISTUPDATEURL = "/user/userlistupdate";
	private static final String SEARCHURL 		= "/unit/search";
	private static final String INFOURL    		= "/unit/info";
	private static final String PATHURL    		= "/unit/path";
	private static final String DEPTUSERSURL   	= "/unit/deptusers";
	private static final String DEPTUSERUPDATEURL = "/unit/deptuserupdate";
	private static final String DEPTUSERDELURL  = "/unit/deptuserdel";
	private static final String UNITNEWSNOTIFY  = "/news/notifylist";
	
	/**
	 * 获得单位关注列表.
	 */
    public JSONObject getSupportUnitLists(int issub, long unitid)
    		throws HttpAuthException, ResponseException, HttpServerException, HttpException {

    	String url = OapConfiguration.getOAPServiceUrl() +  LISTURL;

    	// issub is always sent, and a unitid of -1 leaves unitid out, so issub 1 with unitid -1
    	// gives ?issub=1.
    	url = url + "?issub=" + issub;
    	
    	if( unitid != -1)
    		url = url + "&unitid=" + unitid;
    	
		return oapApi.get(url).asJSONObject();
    }
    
    /**
     * 获得单位关注列表updata.
     */
    public JSONObject getUnitLists(int updatetime, int start, int size)
            throws HttpAuthException, ResponseException, HttpServerException, HttpException {
    	
    	StringBuffer strbuf = new StringBuffer();
        
    	// updatetime comes first with '?', so start and the page size can follow with '&'. The
    	// page size sent is always 50.
    	strbuf.append(OapConfiguration.getOAPServiceUrl() +  LISTUPDATEURL + "?updatetime=" + updatetime);
        
        if(start != -1)
        	strbuf.append("&start="+ start);
        
        strbuf.append("&size=50");
        

        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**
     * 单位单个信息搜索.
     */
    public JSONObject searchSupport( String keyword, int unitid, int start, int size)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		
		StringBuffer strbuf = new StringBuffer( OapConfiguration.getOAPServiceUrl() +  SEARCHURL );
        
        // A keyword that is null or "-1" means no keyword. It is the only value in this file that
        // goes through encodeParam.
        if(keyword != null && !"-1".equals(keyword))
        	strbuf.append((strbuf.indexOf("?") < 0 ? "?" : "&") + "keyword="+ encodeParam(keyword) );
        
        // The separator depends on whether a '?' is already there, and 0 or -1 skips a numeric
        // parameter. For example, keyword null, unitid 5, start 0 and size 20 make the URL end in
        // /unit/search?unitid=5&size=20.
        if(unitid != 0 && unitid!=-1)
        	strbuf.append((strbuf.indexOf("?") < 0 ? "?" : "&") + "unitid="+ unitid );
        
        if(start != 0 && start!=-1)
        	strbuf.append((strbuf.indexOf("?") < 0 ? "?" : "&") + "start="+ start );
        
        if(size != 0 && size!=-1)
        	strbuf.append((strbuf.indexOf("?") < 0 ? "?" : "&") + "size="+ size );
        
	    return oapApi.get(strbuf.toString()).asJSONObject();
	}
    
    /**
     * 获取单位信息.
     */
	public JSONObject getSupportUnitInfo(String unitids)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		
		String url = OapConfiguration.getOAPServiceUrl() +  INFOURL;
		
		// unitids is appended to the URL exactly as given.
		url = url + "?unitid=" + unitids;
		
	    return oapApi.get(url).asJSONObject();
	}
	
	/**
     * 获取单位路径.
     */
	public JSONObject getSupportUnitPath(int unitid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		
		String url = OapConfiguration.getOAPServiceUrl() +  PATHURL;
		
		url = url + "?unitid=" + unitid;
		
	    return oapApi.get(url).asJSONObject();
	}

    /**
     * 部门用户列表.
     */
    public JSONObject getSupportDeptUsers(int unitid,int deptid,int pos,int isgender,int istel,int ismob,int isemail)
    		throws HttpAuthException, ResponseException, HttpServerException, HttpException {

    	StringBuffer strbuf = new StringBuffer( OapConfiguration.getOAPServiceUrl() +  DEPTUSERSURL );
        
        // Only one of unitid and deptid is sent: unitid unless it is -1, otherwise deptid. For
        // example, unitid -1, deptid 12 and pos 0 give ?deptid=12&size=50&isgender=1&....
        if(unitid != -1)
        	strbuf.append("?unitid="+ unitid);
        else 
        	strbuf.append("?deptid="+ deptid);
        if(pos != -1 && pos!=0)
        	strbuf.append("&pos="+ pos);
        // Size is always 50 and the gender, tel and mobile flags are always 1; only isemail comes
        // from its argument.
        strbuf.append("&size=50");

        strbuf.append("&isgender=1");
        strbuf.append("&istel=1");
        strbuf.append("&ismob=1");
        strbuf.append("&isemail="+ isemail);
        
	    return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**
     * 获得用户列表增量.
     */
    public JSONObject getUserListUpdate(int updatetime, int start, int deptid,int unitid )
            throws HttpAuthException, ResponseException, HttpServerException, HttpException {
    	
    	StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() +  USERLISTUPDATEURL);

    	strbuf.append("?updatetime=" + updatetime);
    	
        // deptid, unitid and start are each dropped when they are -1, and size is always 50.
        if(deptid != -1)
        	strbuf.append("&deptid="+ deptid);
        
        if(unitid != -1)
        	strbuf.append("&unitid="+ unitid);
    	
        if(start != -1)
        	strbuf.append("&start="+ start);
        
        strbuf.append("&size=50");

        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    
    /**
     * 获得用户列表--更新用户资料
     */
    public JSONObject getSupportUserUpdate(long updatetime, int subid, int pos,int size)
			throws HttpException {
    	
    	StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() +  DEPTUSERUPDATEURL);
    	
    	// subid and pos are skipped at -1, but size is always sent, even when it is -1 or 0.
    	strbuf.append("?updatetime=" + updatetime );
    	if (subid != -1)
    		strbuf.append("&subid=" + subid );
    	if (pos != -1)
    		strbuf.append("&pos=" + pos );
    	strbuf.append("&size=" + size );
    	
		return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**
     * 获得用户列表--获得用户列表-删除用户
     */
    public JSONObject getSupportUserDel(long updatetime, int subid, int pos,int size)
			throws HttpException {
    	// Same query shape as getSupportUserUpdate, sent to the deptuserdel endpoint.
    	StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() +  DEPTUSERDELURL);
    	strbuf.append("?updatetime=" + updatetime );
    	if (subid != -1)
    		strbuf.append("&subid=" + subid );
    	if (pos != -1)
    		strbuf.append("&pos=" + pos );
    	strbuf.append("&size=" + size );
		return oapApi.get(strbuf.toString()).asJSONObject();
    }
	
    /**
     * 获得当前企业的新闻(通知)列表.
     */
    public JSONObject getCurrUnitNotifys(int start,long size)
    		throws HttpAuthException, ResponseException, HttpServerException, HttpException {

    	// The request carries no query parameters.
    	String url = OapConfiguration.getOAPServiceUrl() +  UNITNEWSNOTIFY;
    	return oapApi.get(url).asJSONObject();
    }

}
