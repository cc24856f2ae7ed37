package com.nd.android.u.cloud.bean;

import android.text.TextUtils;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.helper.RegexUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Person record filled from several payload shapes. Each init method reads its own key set and
 * leaves all other fields as they were. The JSON key "uid" always fills fid; the uid field is only
 * set through setUid.
 */
public class OapUser implements Serializable{
	private static final String TAG = "OapUser";

	private String  imageUrl = null; // 用户头像url
	private long		uid;                  //关联账号UID
	private long   fid;                   //用户ID
	private int 	uap_uid;               //UAP用户ID
	private String 		username; 			  //用户名称
	private String 		unitName;           //用户所在单位
	private int			usercount;               //用户数
	private String 	nickname;             //用户昵称
	private int			gender;                 //用户性别
	private String 		signature;                 //个性签名
	private String		mobilephone;                 //移动联系电话
	private String 		joindate;             //注册时间
	private String 		telephone;            //电话
	private String 		email;                //邮箱
	private String 		workid;               //工号
	private String 		duty;                 //头衔
	private String 		depts;                //所属部门
	private String      studentid;
	private int 		unitid ;             //单位id
	private String 		updatetime;           //好友修改时间
	private String 		spell1 = "";               //中文简拼
	private String 		spell2 = "";               //中文全拼
	private String 		note;                 //备注
	private int 		isactive=0 ;           //是否是用户
	private int  		sysavatar  ;          //系统头像
	private String 		address;              //家庭地址
	private String 		fax;                  //传真
	private String 		birthday;             //生日	
	private String 		blood;                //血型
	private String 		site;                 //个人主页
	private String 		description;          //个人简介
	private String 		postcode;             //邮政编码
	private int			type;              	  //用户身份
	private List<OapUser> guardians;			//监护人列表
	private String course_name;
	private int courseid;
	/**
	 * initValue runs first, so the listed string fields start as "" rather than null.
	 */
	public OapUser(){
		this.initValue();
	}
    
	/**
	 * Reads the organization-member key set; see initValueByUnit.
	 */
	public OapUser(JSONObject json){
    	this.initValue();
    	initValueByUnit(json);
    	  
    }
    /**
     * 初始化用户值为空
     */
    public void initValue(){
    	username    = "";                 //用户名称
    	nickname 	= "";                 //用户昵称
    	signature 	= "";                 //个性签名
    	joindate    = "";                 //注册时间
    	telephone       = "";              //电话
    	mobilephone 	= "";                 //移动联系电话
    	email       = "";                //邮箱
        updatetime 	= "";         //更新时间
        depts     	= "";                 //所属部门
        unitName    = "";
        note        = "";                 //备注
        address   	= "";                //家庭地址
        fax   		= "";                //传真
        birthday 	= "";  				//生日
        blood    	= "";
        site     	= "";		
        description = "";
        postcode 	= "";
        workid     	= "";             //工号
        duty       	= "";                 //头衔
        studentid 	= "";
        course_name = "";
    }
    /**
     * 
     * @return 用户头像url
     */
    public String getImageUrl() {
    	// Built once from fid and cached. It is recomputed only while the cache is null or "", so
    	// a later setFid does not refresh an already cached url.
    	if (imageUrl == null || "".equals(imageUrl)) {
    		String strImageUrl = OapImageSupportCom.getFaceurl(fid);
    		imageUrl = strImageUrl;
    	}
        return imageUrl;
    }
    public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
    /**
     * 初始化学生值
     * @param json
     */
    public void initValueByStudent(JSONObject json){
    
    	// A missing "guardians" array returns early and leaves guardians as it was, which may be
    	// null.
    	JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "guardians");
    	if (jsonarray==null){
    		return;
    	}
    	// Existing entries are kept, so calling this twice appends every guardian again.
    	if (guardians==null){
    		guardians = new ArrayList<OapUser>();
    	}
    	for (int i = 0; i<jsonarray.length(); i++){
    		JSONObject jsontemp =JSONObjecthelper.getJSONObject(jsonarray, i);
    		// Array entries that are not objects are skipped.
    		if (null == jsontemp){
    			continue;
    		}
    		OapUser oapUser = new OapUser();
    		// setType runs after initBaseInfo, which reads "type". Every guardian therefore ends
    		// with type 3, whatever the payload says.
    		oapUser.initBaseInfo(jsontemp);
    		oapUser.setType(UserInfo.PARENT);
    		if (guardians==null){
    			guardians = new ArrayList<OapUser>();
    		}
    		guardians.add(oapUser);
    	}
    }
    /**
     * 初始化用户
     * @param json
     */
    public void initValueByUnit(JSONObject json){
    		// The payload "uid" is stored as fid, not uid.
    		fid 			=     JSONObjecthelper.getLong(json,"uid");
    		uap_uid			=     JSONObjecthelper.getInt(json,"uap_uid");
    		username 		=     JSONObjecthelper.getString(json,"username");
    		nickname 		=     JSONObjecthelper.getString(json,"nickname");
    		signature 		=     JSONObjecthelper.getString(json,"signature");
    		joindate 		=     JSONObjecthelper.getString(json,"joindate");
    		gender 			=     JSONObjecthelper.getInt(json,"gender");
    		telephone 		=     JSONObjecthelper.getString(json,"telephone");
    		mobilephone 	=     JSONObjecthelper.getString(json,"mobilephone");
    		email 			=     JSONObjecthelper.getString(json,"email");
    		updatetime 		=     JSONObjecthelper.getString(json,"updatetime");
    		workid 			=     JSONObjecthelper.getString(json,"workid"); 
    		depts 			=     JSONObjecthelper.getString(json,"depts");
    		//防止字段depts，带有引号 
    		if (!TextUtils.isEmpty(depts))
    			 depts= depts.replace("\"", "");
    		unitName	=	  JSONObjecthelper.getString(json,"unitname"); 
    		sysavatar		=     JSONObjecthelper.getInt(json,"sysavatar");
    		studentid   	=     JSONObjecthelper.getString(json,"studentid");
    		spell1			=     JSONObjecthelper.getString(json,"spell1");
    		spell2			=     JSONObjecthelper.getString(json,"spell2");
    		birthday 			=     JSONObjecthelper.getString(json,"birthday");
    		unitid =       JSONObjecthelper.getInt(json,"unitid");

    }
    /**
     * 初始化好友信息
     * @param json
     */
    public void initValueByFriend(JSONObject json){
    		// Friend payload. It adds note and isactive but reads no unit, department or contact
    		// fields.
    		fid 			=     JSONObjecthelper.getLong(json,"uid");
    		uap_uid			=     JSONObjecthelper.getInt(json,"uap_uid");
    		username 		=     JSONObjecthelper.getString(json,"username");
    		nickname 		=     JSONObjecthelper.getString(json,"nickname");
    		signature 		=     JSONObjecthelper.getString(json,"signature");
    		note 			=     JSONObjecthelper.getString(json,"note");
    		updatetime =     JSONObjecthelper.getString(json,"updatetime");
    		sysavatar		=     JSONObjecthelper.getInt(json,"sysavatar");
    		isactive		=     JSONObjecthelper.getInt(json,"isactive");
    		spell1			=     JSONObjecthelper.getString(json,"spell1");
    		spell2			=     JSONObjecthelper.getString(json,"spell2");
    		birthday 			=     JSONObjecthelper.getString(json,"birthday");

    }
    /** 
     * 初始化用户基本信息
     * @param json
     */
    public void initBaseInfo(JSONObject json){
		// Base key set, also used for guardians. Unlike the unit reader it also reads type, duty
		// and isactive.
		fid 			=     JSONObjecthelper.getLong(json,"uid");
		uap_uid			=     JSONObjecthelper.getInt(json,"uap_uid");
		username 		=     JSONObjecthelper.getString(json,"username");
		nickname 		=     JSONObjecthelper.getString(json,"nickname");
		
		workid 			=     JSONObjecthelper.getString(json,"workid"); 		 //工号
		type 			=     JSONObjecthelper.getInt(json,"type");		 //用户类型
		joindate 		=     JSONObjecthelper.getString(json,"joindate"); //加入日期
		duty 			=     JSONObjecthelper.getString(json,"duty"); //职务
		telephone 		=     JSONObjecthelper.getString(json,"telephone");
		mobilephone 	=     JSONObjecthelper.getString(json,"mobilephone");
		email 			=     JSONObjecthelper.getString(json,"email");
		signature 		=     JSONObjecthelper.getString(json,"signature");
		updatetime 		=     JSONObjecthelper.getString(json,"updatetime");
		isactive		=     JSONObjecthelper.getInt(json,"isactive");
		sysavatar		=     JSONObjecthelper.getInt(json,"sysavatar");
		unitid =       JSONObjecthelper.getInt(json,"unitid");
		
		unitName =     JSONObjecthelper.getString(json,"unitname");
		studentid   	=     JSONObjecthelper.getString(json,"studentid");
		birthday 			=     JSONObjecthelper.getString(json,"birthday");
    }
    /**
     * 初始化扩展信息
     * @param json
     */
    public void initExtInfo(JSONObject json){
		// Extended profile fields. The home address comes from the key "addr", not "address".
		gender   		=     JSONObjecthelper.getInt(json,"gender");
		fax  			=	  JSONObjecthelper.getString(json,"fax"); 
		birthday	 	=	  JSONObjecthelper.getString(json,"birthday"); 
		blood  			=     JSONObjecthelper.getString(json,"blood"); 
		site  	    	=     JSONObjecthelper.getString(json,"site"); 
		description  	=     JSONObjecthelper.getString(json,"description"); 
		postcode  		=     JSONObjecthelper.getString(json,"postcode"); 
		address   		=     JSONObjecthelper.getString(json,"addr");
		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "emails");
		if (jsonarray != null){
			jsonarray.length();
		}
    }


	/**
	 * 获取Unit名称
	 * @return the unitName
	 */
	public String getUnitName() {
		return unitName;
	}
	/**
	 * 设置unit名称
	 * @param unitName the unitname to set
	 */
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	/**
	 * 获取fid
	 * @return the fid
	 */
	public long getFid() {
		return fid;
	}
	/**
	 * 设置fid
	 * @param fid the fid to set
	 */
	public void setFid(long fid) {
		this.fid = fid;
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
	 * 获取UAPuid
	 * @return the uap_uid
	 */
	public int getUap_uid() {
		return uap_uid;
	}
	/**
	 * 设置UapUid
	 * @param uap_uid the uap_uid to set
	 */
	public void setUap_uid(int uap_uid) {
		this.uap_uid = uap_uid;
	}

	/**
	 * 获取用户名称
	 * @return the username
	 */
	public String getUserName() {
		return username;
	}
	/**
	 * 设置用户名称
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * 获取用户昵称
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}
	/**
	 * 设置用户昵称
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * 获取签名
	 * @return the signature
	 */
	public String getSignature() {
		// The signature goes through TextHelper.getFliteStr on every read; the stored value is
		// unchanged.
		return TextHelper.getFliteStr(signature) ;
	}

	/**
	 * 设置签名
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * 获取加入日期
	 * @return the joindate
	 */
	public String getJoindate() {
		return joindate;
	}

	/**
	 * 设置加入日期
	 * @param joindate the joindate to set
	 */
	public void setJoindate(String joindate) {
		this.joindate = joindate;	
	}
	/**
	 * 获取性别
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}
	/**
	 * 设置性别
	 * @param gender the gender to set
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}
	/**
	 *获取固定电话
	 * @return the telephone
	 */
	public String getTelephone() 
	{
		return telephone;
	}
	/**
	 * 设置固定电话
	 * @param telephone the telephone to set
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	/**
	 *获取移动电话
	 * @return the mobilephone
	 */
	public String getMobilehone() {
		return mobilephone;
	}

	/**
	 * 获取监护人列表
	 * @return the guardians
	 */
	public List<OapUser> getGuardians() {
		return guardians;
	}
	/**
	 * 设置监护人列表
	 * @param guardians the guardians to set
	 */
	public void setGuardians(List<OapUser> guardians) {
		this.guardians = guardians;
	}
	public String getSpell1() {
		return spell1;
	}
	public String getSpell2() {
		return spell2;
	}
	
	public String getStudentid() {
		return studentid;
	}
	public void setStudentid(String studentid) {
		this.studentid = studentid;
	}
	
	
	/**
	 * @param spell2 the spell2 to set
	 */
	public void setSpell2(String spell2) {
		this.spell2 = spell2;
	}
	/**
	 * @param spell1 the spell1 to set
	 */
	public void setSpell1(String spell1) {
		this.spell1 = spell1;
	}

	/**
	 * @param mobilehone the mobilehone to set
	 */
	public void setMobilehone(String mobilehone) {
		this.mobilephone = mobilehone;
	}
	/**
	 * @return the unitid
	 */
	public int getUnitid() {
		return unitid;
	}
	/**
	 * @param unitid the unitid to set
	 */
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}
	
	/**
	 *获取电子邮件
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 *获取用户数
	 * @return the usercount
	 */
	public int getUsercount() {
		return usercount;
	}
	/**
	 * 设置用户数
	 * @param usercount the usercount to set
	 */
	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}
		/**
	 *获取用户类型
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * 设置用户类型
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	// 性别
	public String getSex() {
		// Only 1 maps to 男. The values 0 and 2, and any other value, give 女.
		String osex = "";
		switch (gender) {
			case 0:
				osex = "女";
				break;
			case 1:
				osex = "男";
				break;
			case 2:
				osex = "女";
				break;
			default:
				osex = "女";
		}
		return osex;
	}
	/**
	 * 获取啟用狀態
	 * @return the isactive
	 */
	public int getIsactive() {
		// Any non-zero uap_uid reports 1, regardless of the stored flag.
		if (uap_uid ==0){
			 return isactive;
		}else {
			 return 1;			
		}

	}
	/**
	 * 设置啟用狀態
	 * @param isactive the isactive to set
	 */
	public void setIsactive(int isactive) {
		this.isactive = isactive;
	}
	/**
	 * 获取系统头像
	 * @return the sysavatar
	 */
	public int getSysavatar() {
		return sysavatar;
	}
	/**
	 * 设置系统头像
	 * @param sysavatar the sysavatar to set
	 */
	public void setSysavatar(int sysavatar) {
		this.sysavatar = sysavatar;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * 获取更新日期
	 * @return the updatetime
	 */
	public String getUpdatetime() {
		return updatetime;
	}
	/**
	 * 设置更新日期
	 * @param updatetime the updatetime to set
	 */
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * 获取家庭地址
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * 设置家庭地址
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * 获取传真
	 * @return the fax
	 */
	public String getFax() {
		return fax;
	}
	/**
	 * 设置传真
	 * @param fax the fax to set
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}
	/**
	 * 获取生日
	 * @return the birthday
	 */
	public String getBirthday() {
        // Null, "" and the text "null" all read as "". The zero date "0000-00-00" reads as "-".
        if (birthday==null||"null".equals(birthday)||"".equals(birthday)){
        	return "";
        }
        if (birthday.equals("0000-00-00")){
        	return "-";
        }
		return birthday;
	}
	/**
	 * 获取生日
	 * @return the birthday
	 */
	public Date getBirthdayToDate() {
		// A null or empty birthday gives null.
		if (birthday==null||"".equals(birthday)){
        	return null;
        }
		Pattern p = Pattern.compile("^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$");  
		if (!p.matcher(birthday).matches() || "0000-00-00".equals(birthday)){
			return null;
		}
		try{
			// Dashes become slashes for the legacy Date(String) parser, e.g. "1990-05-01" becomes
			// "1990/05/01". Any RuntimeException or Error from parsing is swallowed, and null is
			// returned.
			Date date = new Date(birthday.replace("-", "/"));
			return date;
		}
		catch (RuntimeException ex){
			
		}
		catch (Error ex){
			
		}
		return null;
	}
	/**
	 * 获取年龄
	 * @return the age
	 */
	public String getAge(){
		return Utils.getAgeByBirthday(birthday);
	}
	/**
	 * 设置生日
	 * @param birthday the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * 获取血型
	 * @return the blood
	 */
	public String getBlood() {
		return blood;
	}

	/**
	 * 设置血型
	 * @param blood the blood to set
	 */
	public void setBlood(String blood) {
		this.blood = blood;
	}
	/**
	 * 获取个人网站
	 * @return the site
	 */
	public String getSite() {
		return site;
	}
	/**
	 * 设置个人网站
	 * @param site the site to set
	 */
	public void setSite(String site) {
		this.site = site;
	}
	/**
	 * 获取自我介绍
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/*
	 * 设置自我介绍
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 获取邮政编码
	 * @return the postcode
	 */
	public String getPostcode() {
		return postcode;
	}
	/**
	 * 设置邮政编码
	 * @param postcode the postcode to set
	 */
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	
	/**
	 * 获取工号
	 * @return the workid
	 */
	public String getWorkid() {
		return workid;
	}
	/**
	 * 设置工号
	 * @param workid the workid to set
	 */
	public void setWorkid(String workid) {
		this.workid = workid;
	}
	/**
	 * 获取头衔
	 * @return the duty
	 */
	public String getDuty() {
		return duty;
	}
	/**
	 * 设置头衔
	 * @param duty the duty to set
	 */
	public void setDuty(String duty) {
		this.duty = duty;
	}
	/**
	 * 获取备注
	 * @return the note
	 */
	public String getNote() {
		return note;
	}
	/**
	 * 获取用户部门信息
	 * @return 用户所在单位部门关系列表
	 */
	
	public List<OapUnitRelation> getOapUnitRelations(){
		// depts is expected as a bracketed comma list, e.g. "[3,5,7]". Every relation copies uid,
		// fid, unitid and updatetime. A piece that is not numeric gets deptid 0.
		List<OapUnitRelation> OapUnitRelationList = new ArrayList<OapUnitRelation>();
		OapUnitRelation oapUnitRelation=null;
		String[] strarray = null;     
		// With no departments the method still returns one relation, with deptid 0.
		if (depts ==null||"".equals(depts)){
		   oapUnitRelation = new OapUnitRelation();
		   oapUnitRelation.setUid(this.getUid());
		   oapUnitRelation.setFid(fid);
		   oapUnitRelation.setUnitid(unitid);
		   oapUnitRelation.setDeptid(0);
		   oapUnitRelation.setUpdatetime(updatetime);
		   OapUnitRelationList.add(oapUnitRelation);
		   return OapUnitRelationList;
		}else {
			// Splitting keeps the brackets on the outer pieces: "[3,5,7]" gives "[3", "5" and
			// "7]".
			strarray = depts.split(",");
		}
		if (strarray !=null){
			int arrlen = strarray.length;
			if (arrlen==1){
			   oapUnitRelation = new OapUnitRelation();
			   oapUnitRelation.setUid(this.getUid());
			   oapUnitRelation.setFid(fid);
			   oapUnitRelation.setUnitid(unitid);
			   oapUnitRelation.setUpdatetime(updatetime);
			   try {
				   // Drops the first and last characters, e.g. "[12]" becomes "12". A
				   // one-character piece makes substring throw; it is then logged and left out, so
				   // the list comes back empty.
				   String deptidStr = strarray[0].substring(1, strarray[0].length()-1);
				   if (RegexUtils.isNumeric(deptidStr)){
					   oapUnitRelation.setDeptid(Integer.valueOf(deptidStr));
				   }else {
					   oapUnitRelation.setDeptid(0);
				   }
				   OapUnitRelationList.add(oapUnitRelation);
			   }
			   catch(RuntimeException ex){
				   ex.printStackTrace();
			   }

			   
			}
			else {
				for (int i=0;i<arrlen;i++){
					oapUnitRelation = new OapUnitRelation();
					oapUnitRelation.setUid(this.getUid());
					oapUnitRelation.setFid(fid);
					oapUnitRelation.setUnitid(unitid);
					oapUnitRelation.setUpdatetime(updatetime);
				    try{
				    	String deptidStr=null;
					    // The first piece loses its opening bracket and the last loses its closing
					    // one. Middle pieces are used as they are, so "[3,5,7]" yields 3, 5 and 7.
					    if (i==0)
					    {
					    	deptidStr = strarray[i].substring(1, strarray[i].length());
					    }
					    else if (i==arrlen-1){
					    	deptidStr =strarray[i].substring(0, strarray[i].length()-1);
					    }
					    else {
					    	deptidStr =strarray[i];
					    }
					    if (RegexUtils.isNumeric(deptidStr)){
						   oapUnitRelation.setDeptid(Integer.valueOf(deptidStr));
				   	    }
				   	    else {
						   oapUnitRelation.setDeptid(0);
					    }
					   OapUnitRelationList.add(oapUnitRelation);
				    }
				    catch(RuntimeException ex){
					   // A piece that throws is logged and skipped, and the loop goes on with the
					   // rest.
					   ex.printStackTrace();
				    }
					
				}
				
			}
		}
		
		return OapUnitRelationList;
	}
	/**
	 * 设置备注
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * 获取部门
	 * @return the depts
	 */
	public String getDepts() {
		return depts;
	}
	/**
	 * 设置所要部门id列表
	 * @param depts the depts to set
	 */
	public void setDepts(String depts) {
		this.depts = depts;
	}
	/**
	 * 获取通信名称，username为空时返回fid
	 * @return 通信名称
	 */
	public String getComment() {
		String ret2 = null;
		if (username!=null&&!"".equals(username)){
			ret2 = username;
		}else {
			// Falls back to fid as text, e.g. fid 10086 gives "10086".
			ret2 = fid+"";
		}
		return ret2;
	}
	/**
	 * 获取联系电话，如果telephone为空，返回mobil
	 * @return 联系电话
	 */
	public String getPhone() {
		// A null or empty telephone falls back to mobilephone, which may itself be "" or null.
		if (telephone!=null&&!telephone.equals("")){
			return telephone;
		}else {	
			return mobilephone;		
		}
	
	}

    /**
     * Only uid and username are printed.
     */
    public String toString(){
    	StringBuffer strbuf = new StringBuffer();
    	strbuf.append("[oapuser]");
    	strbuf.append(",uid="+uid);
    	strbuf.append(",username="+username);
    	return strbuf.toString();
    }
    /**
     * 设置courseid
     */
    public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	/**
	 * 获取courseid
	 */
	public int getCourseid() {
		return courseid;
	}
}
