package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类功能：  分组用户管理类
 */
public class OapFriendGroupManager {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static OapFriendGroupManager instance = new OapFriendGroupManager();
	
	private OapFriendGroupManager(){}
	
	/**
	 * 获取 OapFriendGroupManager 类的实例对象
	 * @return OapFriendGroupManager：OapFriendGroupManager 类的静态实例对象
	 * 可能抛出的异常与原因：无
	 */
	public static OapFriendGroupManager getInstance(){
 		return instance;
 	}
	
	/**
	 * 持久化好友分组信息到数据库
	 * @param List<OapFriendGroup>: 好友分组信息集合
	 * @return 无
	 * 可能抛出的异常与原因：无
	 */
	public void saveFriendGroupsToDB(List<OapFriendGroup> list){
		// A null list is ignored; groups are inserted one at a time in list order.
		if(list!=null){
			for(OapFriendGroup friendGroup:list){
				DaoFactory.getInstance().getOapFriendGroupDao().insertFriendGroup(friendGroup);
			}
		}
	}
	
	/**
	 * 查询好友列表id
	 * @param uid： 用户id
	 * @return ArrayList<Long> ：好友id集合
	 * 可能抛出的异常与原因：无
	 */
	public ArrayList<Long> searchFriend(long uid){
		// Never returns null. A missing relation list gives an empty list, null entries are
		// skipped and duplicate ids are kept.
		ArrayList<Long> list=new ArrayList<Long>();
		List<FriendRelation> listTemp=DaoFactory.getInstance().getFriendRelationDao().searchFriendRelation(uid);
		if(listTemp!=null){
			for(FriendRelation fr:listTemp){
				if(fr!=null)
					list.add(fr.getFid());
			}
		}
		else{
			return list;
		}
		return list;
	}
	
	/**
	 * 根据性别获得friend id 列表
	 * @param uid： 用户id
	 * @param gender：性别  1 男   0 女   -1 全部
	 * @return ArrayList<Long>：根据性别获得friend id 列表集合
	 * 可能抛出的异常与原因：无
	 */
	public ArrayList<Long> searchFriendByGender(long uid,int gender){
		// 如果性别为-1返回全部好友id列表
		ArrayList<Long> listTemp;
		// -1 returns every friend id as found, duplicates included. Any other value keeps only
		// friends whose cached gender equals it, each id once.
		if(gender==-1){
			listTemp=searchFriend(uid);
		}
		else{
			// 获得好友id列表
			ArrayList<Long> list=searchFriend(uid);
			listTemp=new ArrayList<Long>();
			// 如果好友id列表为空返回一个空列表
			if(list==null||list.size()==0){
				return listTemp;
			}
			// 筛选出性别相符的好友id
			for(long fid:list){
				// Every friend id must resolve to a user in the cache here, or this call throws.
				if(UserCacheManager.getInstance().getUser(fid).getGender()==gender){
					if(!listTemp.contains(fid)){
						listTemp.add(fid);
					}
				}
			}
		}
		return listTemp;
	}
}
