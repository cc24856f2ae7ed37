package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONObject;

/**
 * Wrappers for class and unit endpoints. In most methods an int argument of -1 means the parameter
 * is left out of the query string. The first parameter after the path opens with "?" and each
 * later one with "&".
 */
public class OapClassSupportCom extends OapSupportCom {
    
    private static final String CLASSESURL = "/unit/classes";
    private static final String SEARCHCLASSURL = "/unit/searchclass";
    private static final String CLASSTYPESURL = "/unit/classtypes";
    private static final String CLASSLISTUPDATEURL = "/user/classlistupdate";
    private static final String CLASSMEMBERSURL = "/unit/classmembers";
    private static final String CLASSMASTERSURL = "/unit/classmasters";
    private static final String MASTERCLASSESURL = "/unit/masterclasses";    
    private static final String STUDENTSURL = "/unit/students";
    private static final String MATELISTUPDATEURL = "/user/matelistupdate";
    private static final String GUARDIANURL = "/unit/guardian";
    private static final String CLASSGRADES = "/unit/classgrades";
    
    /** 课程列表 */
    private static final String CLASSCOURSE = "/class/classcourse";
    
    /**
     * 根据年级(届)查询班级列表
     * 
     * @param unitid
     * @param year
     * @param pos
     * @param size
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject searchSupportClass(int unitid,int year, int pos, int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        // Returns the search result for unitid. year and size are omitted when -1. pos is omitted
        // when -1 or 0, so the first page is requested without pos.
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + SEARCHCLASSURL);
        strbuf.append("?unitid=" + unitid);
        if (year != -1) {
            strbuf.append("&year=" + year);
        }
        if (pos != -1 && pos != 0) {
            strbuf.append("&pos=" + pos);
        }
        if (size != -1) {
            strbuf.append("&size=" + size);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    
    /**按学段查询分类信息
     * @param unitid
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getClassType(int unitid) throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + CLASSTYPESURL +"?unitid=" + unitid;
        JSONObject json = oapApi.get(url).asJSONObject();
        
        return json;
    }
    
    /**
     * 查询某个班级
     * 
     * @param classid
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getSupportOapClass(int classid) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + CLASSESURL + "?classid=" + classid;
        JSONObject json = oapApi.get(url).asJSONObject();
        return json;
    }
    
    /**
     * 查询某个单位的所有班级
     * 
     * @param unitid
     * @param typeid
     * 按届查询不传，不按结查询请传班级类型id查询
     * @param start
     * @param size
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getSupportOapClasses(int unitid, int typeid, int start, int size)
            throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        // typeid of -1 leaves out typeid. The doc comment on typeid describes which queries leave
        // it out.
        String url = OapConfiguration.getOAPServiceUrl() + CLASSESURL + "?unitid=" + unitid;
        if (typeid != -1) {
            url += "&typeid=" + typeid;
        }
        // size is clamped to 1..50. For example 20 sends size=20, while 0, -1 or 80 all send
        // size=50.
        if (size > 0 && size <= 50) {
            url += "&size=" + size;
        } else {
            url += "&size=" + 50;
        }

        // pos is always sent, even when start is 0 or -1.
        url += "&pos=" + start;
        JSONObject json = oapApi.get(url).asJSONObject();
        return json;
    }
    
    /**
     * 班级列表更新
     * 
     * @param unitid
     * @param updatetime
     * @param start
     * @param size
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getClassListUpdate(int unitid, int updatetime, int start, int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        // updatetime is always sent, as the first parameter. unitid, pos and size are added only
        // when not -1. This endpoint takes the offset as "pos".
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + CLASSLISTUPDATEURL);
        strbuf.append("?updatetime=" + updatetime);
        if (unitid != -1) {
            strbuf.append("&unitid=" + unitid);
        }
        if (start != -1) {
            strbuf.append("&pos=" + start);
        }
        if (size != -1) {
            strbuf.append("&size=" + size);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    
    
 
    /**
     * 查询班级成员。
     * 
     * @param classid
     * @param start
     * @param size
     * @param isgender
     * @param istel
     * @param ismob
     * @param isemail
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getSupportOapClassMembers(int classid, int start, int size, int isgender,int istel,int ismob,int isemail) 
            throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        // classid is always sent, and every other argument is dropped when -1. This endpoint takes
        // the offset as "start", not "pos".
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + CLASSMEMBERSURL);
        strbuf.append("?classid=" + classid);
        if (isgender != -1) {
            strbuf.append("&isgender=" + isgender);
        }
        if (start != -1) {
            strbuf.append("&start=" + start);
        }
        if (size != -1) {
            strbuf.append("&size=" + size);
        }
        if (istel != -1) {
            strbuf.append("&istel=" + istel);
        }
        if (ismob != -1) {
            strbuf.append("&ismob=" + ismob);
        }
        if (isemail != -1) {
            strbuf.append("&isemail=" + isemail);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**
     * 同事列表更新
     * 
     * @param updatetime
     * @param start
     * @param size
     * @param classes
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getMatelListUpdate(int updatetime, int start, int size, int classes) 
            throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        // updatetime is always sent. start, size and classes are added only when not -1.
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + MATELISTUPDATEURL);
        strbuf.append("?updatetime=" + updatetime);
        if (start != -1) {
            strbuf.append("&start=" + start);
        }
        if (size != -1) {
            strbuf.append("&size=" + size);
        }
        if (classes != -1) {
            strbuf.append("&classes=" + classes);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**
     * 查询班级的老师及班级管理员。
     * 
     * @param classid
     * @param masterid
     * @param type
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getSupportClassMasters(int classid, int masterid, int type) throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        // masterid and type are optional (-1 omits them). classid is always sent.
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + CLASSMASTERSURL);
        strbuf.append("?classid=" + classid);
        if (masterid != -1) {
            strbuf.append("&masterid=" + masterid);
        }
        if (type != -1) {
            strbuf.append("&type=" + type);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**
     * 获取教学单位所有学生
     * 
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getStudents() throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + STUDENTSURL;
        return oapApi.get(url).asJSONObject();
    }
    
    /**
     * 获取用户任课班级列表
     * 
     * @param uid
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getMasterClasses(long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + MASTERCLASSESURL + "?uid=" + uid;
        return oapApi.get(url).asJSONObject();
    }
    
    /**获取班级的看护人
     * @param classid
     * @param start
     * @param size
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getSupportGuardian(int classid, int start, int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + GUARDIANURL);
        strbuf.append("?classid=" + classid);
        // start of 0 is omitted like -1, so only later pages carry a start parameter.
        if (start != -1 && start != 0) {
            strbuf.append("&start=" + start);
        }
        if (size != -1) {
            strbuf.append("&size=" + size);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    

    
    /**获取用户所在班级年级信息
     * @param year 为 -1 时不传该参数
     * @return
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getClassGradesJson(int year) throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        // year is the only parameter here, so it opens with "?". With -1 the bare path is
        // requested.
        StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + CLASSGRADES);
        if (year != -1) {
            strbuf.append("?year=" + year);
        }
        return oapApi.get(strbuf.toString()).asJSONObject();
    }
    
    /**获取班级的课程列表
     * @param classid
     * @return
     * @throws HttpException
     */
    public JSONObject getClasscourse(int classid) 
            throws HttpException {
    	  StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + CLASSCOURSE);
          strbuf.append("?classid=" + classid);
          return oapApi.get(strbuf.toString()).asJSONObject();
    }
}
