/*
 * Hands out one shared data-access object per kind of stored data from a single factory instance.
 * The factory is built when the class loads. Each getter creates its implementation with a
 * no-argument constructor on the first call, stores it in its field, and returns that same object
 * on every later call. Callers reach every DAO through getInstance(), so switching an
 * implementation class only means editing the matching getter. Nothing here resets a field, so
 * once created, a DAO stays cached for as long as the class is loaded.
 */
package com.nd.android.u.cloud.db;

import com.nd.android.u.cloud.dao.AlbumDao;
import com.nd.android.u.cloud.dao.CommonSettingConfigDao;
import com.nd.android.u.cloud.dao.DownloadInfoDao;
import com.nd.android.u.cloud.dao.FlowerDao;
import com.nd.android.u.cloud.dao.FriendRelationDao;
import com.nd.android.u.cloud.dao.GroupAlbumDao;
import com.nd.android.u.cloud.dao.HeadImageDao;
import com.nd.android.u.cloud.dao.MessageInfoDAO;
import com.nd.android.u.cloud.dao.OapAppDao;
import com.nd.android.u.cloud.dao.OapAppTypeDao;
import com.nd.android.u.cloud.dao.OapAppUpdateTimeDao;
import com.nd.android.u.cloud.dao.OapClassDao;
import com.nd.android.u.cloud.dao.OapClassRelationDao;
import com.nd.android.u.cloud.dao.OapDepartDao;
import com.nd.android.u.cloud.dao.OapFriendGroupDao;
import com.nd.android.u.cloud.dao.OapGroupDao;
import com.nd.android.u.cloud.dao.OapGroupRelationDao;
import com.nd.android.u.cloud.dao.OapUnitDao;
import com.nd.android.u.cloud.dao.OapUnitRelationDao;
import com.nd.android.u.cloud.dao.OapUserDao;
import com.nd.android.u.cloud.dao.PhoneInfoDAO;
import com.nd.android.u.cloud.dao.SmsQueryDetailDAO;
import com.nd.android.u.cloud.dao.TagDao;
import com.nd.android.u.cloud.dao.TrafficStaticDAO;
import com.nd.android.u.cloud.dao.TreeNodeNumberDao;
import com.nd.android.u.cloud.dao.UserInfoDao;
import com.nd.android.u.cloud.dao.VisitorDao;
import com.nd.android.u.cloud.dao.impl.AlbumDAOImpl;
import com.nd.android.u.cloud.dao.impl.CommonSettingConfigDAOImpl;
import com.nd.android.u.cloud.dao.impl.DownloadInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.FlowerDaoImpl;
import com.nd.android.u.cloud.dao.impl.FriendRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.GroupAlbumDAOImpl;
import com.nd.android.u.cloud.dao.impl.HeadImageDaoImpl;
import com.nd.android.u.cloud.dao.impl.MessageInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.OapAppDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapAppTypeDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapAppUpdateTimeDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapClassDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapClassRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapDepartDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapFriendGroupDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapGroupDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapGroupRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUnitDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUnitRelationDaoImpl;
import com.nd.android.u.cloud.dao.impl.OapUserDaoImpl;
import com.nd.android.u.cloud.dao.impl.PhoneInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.SmsQueryDetailDAOImpl;
import com.nd.android.u.cloud.dao.impl.TagDAOImpl;
import com.nd.android.u.cloud.dao.impl.TrafficStaticDAOImpl;
import com.nd.android.u.cloud.dao.impl.TreeNodeNumberDaoImpl;
import com.nd.android.u.cloud.dao.impl.UserInfoDAOImpl;
import com.nd.android.u.cloud.dao.impl.VisitorDAOImpl;

public class DaoFactory {
	
	/**
	 * Created eagerly during class initialization, so getInstance() never returns null and needs
	 * no check of its own.
	 */
	private static DaoFactory instance = new DaoFactory();
	
	/**
	 * Each field below stays null until its getter first runs, and is typed by the interface so
	 * callers never depend on the implementation class picked in the getter.
	 */
	private OapUserDao userDao;
	private OapUnitDao unitDao;
	private OapDepartDao departDao;
	private FriendRelationDao friendRelationDao;
	private OapFriendGroupDao friendGroupDao;
	private OapClassDao classDao;
	private HeadImageDao headImageDao;
	private TagDao tagdao;
	private VisitorDao visitordao;
	private DownloadInfoDao downloadinfo;
	private SmsQueryDetailDAO smsquerydetailDao;
	private OapAppTypeDao oapAppTypeDao;
	private OapAppDao oapAppDao;
	private OapAppUpdateTimeDao oapAppUpdateTimeDao;
	private OapGroupRelationDao oapGroupRelationDao;
	private OapClassRelationDao oapClassRelationDao;
	private OapUnitRelationDao oapUnitRelationDao;
	private OapGroupDao groupDao;
	private UserInfoDao userInfoDao;
	private PhoneInfoDAO phoneinfodao;
	private MessageInfoDAO messageinfo;
	private TrafficStaticDAO trafficStaticDAO;
	private GroupAlbumDao groupAlbumDao; 
	private AlbumDao albumdao;
	private FlowerDao mFlowerDao;
	private CommonSettingConfigDao commonsettingconfigdao;
	private TreeNodeNumberDao mTreeNodeNumberDao;
	
	/**
	 * Private, so getInstance() is the only way to reach the factory and the DAOs it caches.
	 */
	private DaoFactory () {
		
	}
	
	/**
	 * Getter and field names do not always match (commonsettingconfigdao here, mFlowerDao below),
	 * so find a getter by its return type when adding or renaming one.
	 */
	public CommonSettingConfigDao getCommonSettingConfigDao() {
		if (commonsettingconfigdao == null) {
			commonsettingconfigdao = new CommonSettingConfigDAOImpl();
		}
		return commonsettingconfigdao;
	}
	
	public FlowerDao getFlowerDao() {
		if (mFlowerDao == null) {
			mFlowerDao = new FlowerDaoImpl();
		}
		return mFlowerDao;
	}
	
	/**
	 * Builds AlbumDAOImpl only on the first call; every later call returns that same object.
	 */
	public AlbumDao getAlbumDao() {
	    if (albumdao == null) {
	        albumdao = new AlbumDAOImpl();
	    }
	    return albumdao;
	}

	/**
	 * GroupAlbumDao and AlbumDao are separate interfaces with separate cached objects, so asking
	 * for one never creates the other.
	 */
	public GroupAlbumDao getGroupAlbumDao() {
		if (groupAlbumDao == null) {
			groupAlbumDao = new GroupAlbumDAOImpl();
		}
		return groupAlbumDao;
	}

	public TagDao getTagDao() {
		if ( tagdao == null) {
			tagdao = new TagDAOImpl();
		}
		return tagdao;
	}
	/**
	 * Implementation class names vary between DAOImpl and DaoImpl spellings, so check the import
	 * when swapping one.
	 */
	public VisitorDao getVisitorDao(){
		if(visitordao == null){
			visitordao = new VisitorDAOImpl();
		}
		return visitordao;
	}

	public DownloadInfoDao getDownloadInfoDao(){
		if(downloadinfo == null){
			downloadinfo = new DownloadInfoDAOImpl();
		}
		return downloadinfo;
	}

	/**
	 * The method name keeps the DAO suffix of the SmsQueryDetailDAO type, while the field uses
	 * lower-case smsquerydetailDao.
	 */
	public SmsQueryDetailDAO getSmsQueryDetailDAO() {
		if (smsquerydetailDao == null) {
			smsquerydetailDao = new SmsQueryDetailDAOImpl();
		}
		return smsquerydetailDao;
	}
	
	/**
	 * The three app getters (app, app type, app update time) each keep their own field, and
	 * creating one never creates the others.
	 */
	public OapAppDao getOapAppDao(){
		if(oapAppDao==null){
			oapAppDao = new OapAppDaoImpl();
		}
		return oapAppDao;
	}
	
	public OapAppTypeDao getOapAppTypeDao(){
		if(oapAppTypeDao==null){
			oapAppTypeDao = new OapAppTypeDaoImpl();
		}
		return oapAppTypeDao;
	}
	
	public OapAppUpdateTimeDao getOapAppUpdateTimeDao(){
		if(oapAppUpdateTimeDao == null){
			oapAppUpdateTimeDao = new OapAppUpdateTimeDaoImpl();
		}
		return oapAppUpdateTimeDao;
	}
	
	/**
	 * The group, class and unit relation DAOs are cached independently of the group, class and
	 * unit DAOs they sit beside.
	 */
	public OapGroupRelationDao getOapGroupRelationDao(){
		if(oapGroupRelationDao == null){
			oapGroupRelationDao = new OapGroupRelationDaoImpl();
		}
		return oapGroupRelationDao;
	}
	
	public OapClassRelationDao getOapClassRelationDao(){
		if(oapClassRelationDao == null){
			oapClassRelationDao = new OapClassRelationDaoImpl();
		}
		return oapClassRelationDao;
	}
	
	public OapUnitRelationDao getOapUnitRelationDao(){
		if(oapUnitRelationDao == null){
			oapUnitRelationDao = new OapUnitRelationDaoImpl();
		}
		return oapUnitRelationDao;
	}
	
	/**
	 * Same null check, construct, store and return sequence. After the first call,
	 * HeadImageDaoImpl is never constructed again.
	 */
	public HeadImageDao getHeadImageDao() {
		if(headImageDao == null) {
			headImageDao = new HeadImageDaoImpl();
		}
		return headImageDao;
	}
	
	public OapClassDao getOapClassDao() {
		if(classDao == null) {
			classDao = new OapClassDaoImpl();
		}
		return classDao;
	}

	public FriendRelationDao getFriendRelationDao() {
		if(friendRelationDao == null) {
			friendRelationDao = new FriendRelationDaoImpl();
		}
		return friendRelationDao;
	}
	
	/**
	 * Field userDao is distinct from userInfoDao, which getUserInfoDAO() fills, and each has its
	 * own interface and implementation.
	 */
	public OapUserDao getOapUserDao() {
		if(userDao == null) {
			userDao = new OapUserDaoImpl();
		}
		return userDao;
	}
	
	public OapUnitDao getOapUnitDao() {
		if(unitDao == null) {
			unitDao = new OapUnitDaoImpl();
		}
		return unitDao;
	}

	/**
	 * OapDepartDaoImpl is created on demand like the unit DAO above, with no link between the two
	 * objects.
	 */
	public OapDepartDao getOapDepartDao() {
		if(departDao == null) {
			departDao = new OapDepartDaoImpl();
		}
		return departDao;
	}

	/**
	 * Get a single instance of the factory class
	 */
	public static DaoFactory getInstance() {
		// Returns the object built by the static field initializer, so every caller shares the
		// same DAO instances.
		return instance;
	}
	
	/**
	 * Get friend group dao.
	 * @return OapFriendGroupDao.
	 */
	public OapFriendGroupDao getOapFriendGroupDao() {
		// Constructs OapFriendGroupDaoImpl only while the field is null, then reuses it.
		if (friendGroupDao == null) {
			friendGroupDao = new OapFriendGroupDaoImpl();
		}
		return friendGroupDao;
	}
	
	/**
	 * Get UserInfo dao.
	 * @return UserInfoDao.
	 */
	public UserInfoDao getUserInfoDAO() {
		// The method name ends in DAO while the interface is UserInfoDao and the field is
		// userInfoDao.
		if (userInfoDao == null) {
			userInfoDao = new UserInfoDAOImpl();
		}
		return userInfoDao;
	}
	
	/**
	 * Caches OapGroupDaoImpl. This getter is separate from getOapGroupRelationDao(), which serves
	 * a different interface.
	 */
	public OapGroupDao getOapGroupDao() {
		if(groupDao == null) {
			groupDao = new OapGroupDaoImpl();
		}
		return groupDao;
	}

	/**
	 * Get TrafficStaticDAO .
	 * @return TrafficStaticDAO.
	 */
	public TrafficStaticDAO getTrafficStaticDAO() {
		// First call creates TrafficStaticDAOImpl, and later calls return the cached object.
		if (trafficStaticDAO == null) {
			trafficStaticDAO = new TrafficStaticDAOImpl();
		}
		return trafficStaticDAO;
	}
	/**
	 * Get PhoneInfoDAO.
	 * @return PhoneInfoDAO.
	 */
	public PhoneInfoDAO getPhoneinfodao() {
		// Named getPhoneinfodao after the field, though it returns the PhoneInfoDAO interface.
		if (phoneinfodao == null) {
			phoneinfodao = new PhoneInfoDAOImpl();
		}
		return phoneinfodao;
	}


	/**
	 * Backed by the field messageinfo, it returns the same MessageInfoDAOImpl on every call after
	 * the first.
	 */
	public MessageInfoDAO getMessageInfodao() {
		if (messageinfo == null) {
			messageinfo = new MessageInfoDAOImpl();
		}
		return messageinfo;
	}
	
	public TreeNodeNumberDao getTreeNodeNumberDao() {
	    // A DAO added to the factory follows this same shape: a nullable interface-typed field, a
	    // null check, construction, storing, and returning the field.
	    if(mTreeNodeNumberDao==null)
	    {
		mTreeNodeNumberDao = new TreeNodeNumberDaoImpl();
	    }
	    return mTreeNodeNumberDao;
	}
	
	
}
