/*
 * Wraps the personal-contacts endpoints of the OAP service: contact add, edit, delete, detail and
 * list queries, plus group listing, creation, renaming, deletion and membership changes. Read
 * operations send GET requests with query parameters. Write operations build a JSONObject body, or
 * take one from the caller, and POST it through the inherited oapApi client. Every URL starts with
 * OapConfiguration.getOAPServiceUrl(), and each method returns the response parsed as a JSONObject
 * while letting HTTP and JSON exceptions reach the caller.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class OapContactsSupportCom extends OapSupportCom{
    //添加个人通信录
    private static final String ADDURL = "/contacts/add";
    //个人通信录修改
    private static final String MODIURL = "/contacts/modi";
    //删除个人通信录
    private static final String DELURL = "/contacts/del";
    //个人通信录详细信息查询
    private static final String INFOURL = "/contacts/info";
    //个人通信录全量查询
    private static final String LISTURL = "/contacts/list";
    /**
     * Path for listing all personal contact groups, used by getContactsGroups.
     */
    private static final String GROUPSURL = "/contacts/groups";
    //修改个人通信录分组
    private static final String MODIGROUPURL = "/contacts/modigroup";
    //删除个人通信录分组
    private static final String DELGROUPURL = "/contacts/delgroup";
    //个人通信录分组
    private static final String ADDGROUPURL = "/contacts/addgroup";
    //向个人通信录组中添加联系人
    private static final String ADDGROUPUSERURL = "/contacts/addgroupuser";
    //将个人通信录组中的联系人移到另一组中
    private static final String MOVEGROUPUSER = "/contacts/movegroupuser";
    //将个人通信录从分组中删除
    private static final String REMOVERGROUPUSERURL = "/contacts/removegroupuser";
    //已归组的单个个人通信录联系人查询
    private static final String GROUPLISTURL = "/contacts/grouplist";
    //未归组的个人通信录联系人查询
    private static final String UNGROUPLISTURL = "/contacts/ungrouplist";
    
    /**
     * Takes no parameters and returns the whole group list as one JSON object.
     */
    public JSONObject getContactsGroups() throws HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + GROUPSURL;
        return oapApi.get(url).asJSONObject();
    }
    
    /**
     * Posts the new group name; seq is sent only when it is not -1, so ("Friends", -1) posts
     * {"gname":"Friends"} with no ordering field.
     */
    public JSONObject addContactsGroup(String gname, int seq) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + ADDGROUPURL;
        JSONObject json = new JSONObject();
        json.put("gname", gname);
        if (seq != -1) {
            json.put("seq", seq);
        }
        return oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * Sends the same body as addContactsGroup plus the gid being changed; a seq of -1 again omits
     * the field.
     */
    public JSONObject modiContactsGroup(int gid, String gname, int seq) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + MODIGROUPURL;
        JSONObject json = new JSONObject();
        json.put("gname", gname);
        json.put("gid", gid);
        if (seq != -1) {
            json.put("seq", seq);
        }
        return oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * The gids string is placed in the body under the "gname" key.
     */
    public JSONObject delContactsGroup(String gids) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + DELGROUPURL;
        JSONObject json = new JSONObject();
        json.put("gname", gids);
        return oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * Adds one contact cid to group gid; both are sent as integers in the POST body.
     */
    public JSONObject addGroupUser(int gid,int cid) 
            throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + ADDGROUPUSERURL;
        JSONObject json = new JSONObject();
        json.put("gid", gid);
        json.put("cid", cid);
        return oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * Moves contacts from group gidsrc to group giddest; cids goes into the body under "cid" as
     * the single string the caller supplies.
     */
    public JSONObject moveGroupUser(int gidsrc, int giddest, String cids) 
            throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + MOVEGROUPUSER;
        JSONObject json = new JSONObject();
        json.put("gidsrc", gidsrc);
        json.put("giddest", giddest);
        json.put("cid", cids);
        return oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * The body holds the group id and the caller's cids string under "cid".
     */
    public JSONObject removeGroupUser(int gid, String cids) 
            throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        String url = OapConfiguration.getOAPServiceUrl() + REMOVERGROUPUSERURL;
        JSONObject json = new JSONObject();
        json.put("gid", gid);
        json.put("cid", cids);
        return oapApi.post(url, json).asJSONObject();
    }
    
    public JSONObject getGroupUser(int gid) 
            throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        // The group id travels in the query string, and no body is sent.
        String url = OapConfiguration.getOAPServiceUrl() + GROUPLISTURL + "?gid=" + gid;
        return oapApi.get(url).asJSONObject();
    }
    
    public JSONObject getUnGroupList(int start, int size) 
            throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        // count records whether a query parameter has already been added, so the first present one
        // gets ? and later ones get &. For example, start 0 and size 20 give ?start=0&size=20;
        // start -1 and size 20 give ?size=20; both -1 send the bare path.
        int count = 0;
        String url = OapConfiguration.getOAPServiceUrl() + UNGROUPLISTURL;
        if (start != -1) {
            if (count == 0) {
            	url += "?start=" + start;
            	count++;
            }else{
            	url += "&start=" + start;
            }
        }
        if (size != -1) {
            if (count == 0) {
            	url += "?size=" + size;
            	count++;
            }else{
            	url += "&size=" + size;
            }
        }
        return oapApi.get(url).asJSONObject();
    }
    
    /**
     * Uses the same ?/& query building as getUnGroupList, applied to the full contact list path.
     */
    public JSONObject getContactList(int start, int size) 
            throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException 
    {
        int count = 0;
        String url = OapConfiguration.getOAPServiceUrl() + LISTURL;
        if (start != -1) {
            if (count == 0) {
            	url += "?start=" + start;
            	count++;
            }else{
            	url += "&start=" + start;
            }
        }
        if (size != -1) {
            if (count == 0) {
            	url += "?size=" + size;
            	count++;
            }else{
            	url += "&size=" + size;
            }
        }
        return oapApi.get(url).asJSONObject();
    }
    
    /***
     * 获取单个联系人详细信息
     * @param cid
     * @return
     * @throws JSONException
     * @throws HttpAuthException
     * @throws ResponseException
     * @throws HttpServerException
     * @throws HttpException
     */
    public JSONObject getContactList(int cid) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
       // Despite sharing the getContactList name, this one-argument overload queries the detail
       // path for a single contact instead of the paged list.
       String url = OapConfiguration.getOAPServiceUrl() + INFOURL + "?cid="+cid;
       return oapApi.get(url).asJSONObject(); 
    }
    
    /**
     * The caller builds the whole body, including which contact to change, and it is posted as
     * given.
     */
    public JSONObject modiContact(JSONObject json) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + MODIURL;
        return oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * Deletion takes the ids as one string placed under "cid".
     */
    public JSONObject delContact(String cids) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
        String url = OapConfiguration.getOAPServiceUrl() + DELURL;
        JSONObject json = new JSONObject();
        json.put("cid", cids);
        return oapApi.post(url, json).asJSONObject();
    }
    
    public JSONObject addContact(JSONObject json) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
        // As with modiContact, the caller-built body is posted without any fields added here.
        String url = OapConfiguration.getOAPServiceUrl() + ADDURL;
        return oapApi.post(url, json).asJSONObject();
    }
}
