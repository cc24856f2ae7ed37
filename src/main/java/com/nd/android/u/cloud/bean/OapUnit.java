package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Node of the organization tree. The child-unit, user and department lists stay null until they
 * are set, or until addSubUnit first runs for sub-units. uid and level are never read from JSON,
 * so callers must set them.
 */
public class OapUnit implements Serializable{
	private static final String TAG = "OapUnit";
	private long		uid;                  //关联账号UID
	private int 		unitid;               //机构ID 
	private String 		unitcode;             //机构编码
	private String 		name;
	private String 		unitname; 			  //机构名称
	/**
	 * Stays -1 unless setClassid is called, because no JSON reader touches it.
	 */
	private int			classid=-1;
	private String 		shortname;            //机构简称
	private String 		updatetime;           //机构修改时间
	private int  		unittype ;            //机构类型
	private String		unitmaster;         //机构简介
	private int			parentId;
	private int			level;                               //机构层次
	private List<OapUser> subUserList; //当节点是人时，保存包含的人员列表
	private List<OapUnit> subUnitList; //非人结点，保存子结点的列表
	private List<OapDepart> subDepartList; //非人结点，保存部门列表
	private int 		isleaf ;           //是否是人员 
    private int			seq;
    private int         countUser= 0;             //下面人员总数
    public OapUnit(){
    }
    
	/**
	 * Reads the flat key set (unitid, unitname, ...), not the underscore keys that setOapUnit
	 * reads.
	 */
	public OapUnit(JSONObject json){
    	initJsonValue(json);
    	  
    }
    /**
     * 初始化oapUnit
     * @param json
     */
    public void setOapUnit(JSONObject json){
     		// Reads the underscore-style keys, e.g. "unit_id". Only these six fields change; name,
     		// seq, parentId and the user count keep their earlier values. This is the only reader
     		// that fills unitmaster.
     		unitid 			=     JSONObjecthelper.getInt(json,"unit_id"); 			  //机构ID
     		unitname 		=     JSONObjecthelper.getString(json,"unit_name");		 //机构名称
     		shortname 		=     JSONObjecthelper.getString(json,"unit_shortname"); 			  //机构简称
     		unitmaster 		 =     JSONObjecthelper.getString(json,"unit_master");
     		unitcode 		=     JSONObjecthelper.getString(json,"unit_code");			  //机构编码
     		unittype 		=     JSONObjecthelper.getInt(json,"unit_type");		  	  //机构类型
    	
    }
    /**
     * 初始化unit
     * @param json
     */
    public void initJsonValue(JSONObject json){
    		// Flat keys. The user total comes from "usercount" and the parent from "parentId".
    		// unitmaster and classid keep their earlier values.
    		unitname = JSONObjecthelper.getString(json,"unitname");
    		unitid = JSONObjecthelper.getInt(json,"unitid");
    		unitcode = JSONObjecthelper.getString(json,"unitcode");
    		name  = JSONObjecthelper.getString(json,"name");
    		shortname  = JSONObjecthelper.getString(json,"shortname");
    		unittype  = JSONObjecthelper.getInt(json,"unittype");
    		updatetime = JSONObjecthelper.getString(json,"updatetime");
    		seq= JSONObjecthelper.getInt(json,"seq");
            countUser= JSONObjecthelper.getInt(json,"usercount");
    		parentId= JSONObjecthelper.getInt(json,"parentId");
    }
    
    /**
     * Variant for a payload whose code sits under "code" rather than "unitcode". seq, countUser
     * and parentId are left unchanged.
     */
    public void SetJsonValue(JSONObject json){
		unitname = JSONObjecthelper.getString(json,"unitname");
		unitid = JSONObjecthelper.getInt(json,"unitid");
		unitcode = JSONObjecthelper.getString(json,"code");
	
		shortname  = JSONObjecthelper.getString(json,"shortname");
		unittype  = JSONObjecthelper.getInt(json,"unittype");
		updatetime = JSONObjecthelper.getString(json,"updatetime");	
		// Runs after unitname is read, so name and unitname are equal once this returns.
		name  = unitname; 
	}
	
	/**
	 * 获取Uid
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}
	/**
	 * 设置Uid
	 * @param uid the uid to set
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * 获取机构主键
	 * @return the unitid
	 */
	public int getUnitid() {
		return unitid;
	}
	/**
	 * 设置机构主键
	 * @param unitid the unitid to set
	 */
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}
	/**
	 * 获取机构编码
	 * @return the unitcode
	 */
	public String getUnitcode() {
		return unitcode;
	}
	/**
	 * 设置机构编码
	 * @param unitcode the unitcode to set
	 */
	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}
	/**
	 * 获取机构名称名称
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * 设置机构名称名称
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 获取机构用户列表
	 * @return the subUserList
	 */
	public List<OapUser> getSubUserList() {
		return subUserList;
	}
	/**
	 * 设置机构用户列表
	 * @param subUserList the subUserList to set
	 */
	public void setSubUserList(List<OapUser> subUserList) {
		this.subUserList = subUserList;
	}
	/**
	 * 获取简称
	 * @return the shortname
	 */
	public String getShortname() {
		return shortname;
	}
	/**
	 *添加机构子单位
	 * @param unit the sub unit to add
	 */
	public void addSubUnit(OapUnit unit){
		// The list is created on the first add. getSubUnitList therefore returns null for a unit
		// that never got a child.
		if (this.subUnitList==null){
			this.subUnitList = new ArrayList<OapUnit>();
		}
		this.subUnitList.add(unit);
	}
	/**
	 * 是否为子节点
	 * @return the isleaf
	 */
	public int getIsleaf() {
		return isleaf;
	}
	/**
	 * 设置是否为子节点
	 * @param isleaf the isleaf to set
	 */
	public void setIsleaf(int isleaf) {
		this.isleaf = isleaf;
	}
	/**
	 * 设置简称
	 * @param shortname the shortname to set
	 */
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	/**
	 * 获取单位类型
	 * @return the unittype
	 */
	public int getUnittype() {
		return unittype;
	}
	/**
	 * 获取当前单位的层次
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * 设置unit层次
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * 获取最近父节点
	 * @return
	 */
	public int getParentId() {
		return parentId;
	}
	/**
	 * 设置最近父结点id
	 * @param parentId
	 */
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	/**
	 * 设置单位类型
	 * @param unittype the unittype to set
	 */
	public void setUnittype(int unittype) {
		this.unittype = unittype;
	}
	
	/**
	 * 获取部门列表
	 * @return
	 */
	public List<OapDepart> getSubDepartList() {
		return subDepartList;
	}
    /**
     * 获取下面人员总数
     * @return
     */ 
	public int getUserCount() {
		return countUser;
	}
    /**
     * 设置下面人员总数
     * @param countUser
     */ 
	public void setUserCount(int countUser) {
		this.countUser = countUser;
	}

	/**
	 * 设置部门列表
	 * @param subDepartList
	 */
	public void setSubDepartList(List<OapDepart> subDepartList) {
		this.subDepartList = subDepartList;
	}
	/**
	 * 获取机构描述
	 * 为空或为"null"时返回空串
	 * 
	 * */
	public String getUnitmaster() {
		// Both null and the literal text "null" read as "", so callers never get null here.
		return (unitmaster!=null && !unitmaster.equals("null")) ?unitmaster:"";
	}

	/**
	 * 设置机构描述
	 * @param unitmaster 
	 */
	public void setUnitmaster(String unitmaster) {
		this.unitmaster = unitmaster;
	}
	
	/**
	 * 获取字段更新时间
	 * @return the updatetime
	 */
	public String getUpdatetime() {
		return updatetime;
	}


	/**
	 * 设置字段更新时间
	 * @param updatetime the updatetime to set
	 */
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	/**
	 * 设置子机构列表
	 * @param subUnitList
	 */
	public void setSubUnitList(List<OapUnit> subUnitList) {
		this.subUnitList = subUnitList;
	}
	/**
	 * 获取子机构列表
	 * @return
	 */
	public List<OapUnit> getSubUnitList() {
		// May be null; see addSubUnit.
		return subUnitList;
	}
	/**
	 * 获取序号
	 * @return the seq
	 */
	public int getSeq() {
		return seq;
	}
	/**
	 * 设置序号
	 * @param seq the seq to set
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}
    public String toString(){
    	StringBuffer strbuf = new StringBuffer();
    	strbuf.append("[oapUnit]");
    	strbuf.append("unitid="+unitid);
    	strbuf.append(",unitcode="+unitcode);
    	strbuf.append(",uid="+uid);
    	strbuf.append(",levle"+level);
    	strbuf.append(",name="+name);
    	strbuf.append(",shortname="+shortname);
    	strbuf.append(",updatetime="+updatetime);
    	strbuf.append(",unittype="+unittype);
    	strbuf.append(",shortname="+shortname);
    	return strbuf.toString();
    }
	public int getClassid() {
		return classid;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public String getUnitname() {
		return unitname;
	}
	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}
	
	
	
}
