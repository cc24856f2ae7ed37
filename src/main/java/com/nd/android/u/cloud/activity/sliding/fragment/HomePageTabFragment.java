/*
 * Builds a scrollable profile page out of CommonView sections, choosing which sections appear from
 * the page type. It also answers those sections' callbacks for data and clicks. Each section gets
 * this fragment as both its data source and its click listener. Several getters try the network
 * first, store a non-empty result in the local database, and otherwise fall back to stored rows,
 * then reduce the records to ids or names. Click handlers start activities, and when they return
 * for the current user's own page, onActivityResult refreshes the matching section held in
 * viewMap.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.android.u.cloud.activity.AlbumBrowserActivity;
import com.nd.android.u.cloud.activity.BlackListActivity;
import com.nd.android.u.cloud.activity.ClubManageActivity;
import com.nd.android.u.cloud.activity.HiddenLoveManage;
import com.nd.android.u.cloud.activity.MyCoinActivity;
import com.nd.android.u.cloud.activity.MyContact;
import com.nd.android.u.cloud.activity.SchoolMateContact;
import com.nd.android.u.cloud.activity.SendFlowerManagerActivity;
import com.nd.android.u.cloud.activity.TagDetailActivity;
import com.nd.android.u.cloud.activity.VisitorsListActivity;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.ScoreCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.RequestCode;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.view.widge.CommonView;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.ui.RelationshipActivity;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.User;

import java.util.ArrayList;

import org.json.JSONException;

public class HomePageTabFragment extends Fragment implements CommonView.ProfileDataCall , CommonView.ProfileItemClickListener
{
	
	private User mUser;
	private Context mContext;
	/**
	 * Defaults to MY_HOMEPAGE (0) when no arguments were set.
	 */
	private int mPageType = 0;
	private Long uid; //当前的uid
	private boolean isClubManager = false;
	
	/**
	 * Sections are keyed by CommonView.ViewType, and only the types built for the current page
	 * type are present. Lookups for any other type return null, which update and onActivityResult
	 * check for before use.
	 */
	private SparseArray<CommonView> viewMap = new SparseArray<CommonView>();
	/**
	 * Values for mPageType, passed in as pageType to getInstance.
	 */
	public class HomePageType
	{
		public static final int MY_HOMEPAGE = 0; //自己主页
		public static final int VISTOR_HOMEPAGE = 1; //访问主页
		public static final int CLYB_HOMEPAGE = 2; //俱乐部管理界面
	}
	
	/**
	 * The arguments go in the Bundle so that onCreate can read them back whenever the fragment is
	 * created. putLong unboxes uid, so uid must not be null.
	 */
	public static HomePageTabFragment getInstance(Long uid, int pageType,User user,boolean isClubManager) {
		HomePageTabFragment fragment = new HomePageTabFragment();
		Bundle args = new Bundle();
		args.putLong("UID", uid);
		args.putInt("PAGE_TYPE", pageType);
		args.putBoolean("isClubManager", isClubManager);
		args.putSerializable("user",user);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults: own homepage, null uid and user, and
		// not a manager.
		Bundle args = getArguments();
		if(args!=null){
			mPageType = args.getInt("PAGE_TYPE");
			uid = args.getLong("UID");
			isClubManager = args.getBoolean("isClubManager");
			mUser = (User)args.getSerializable("user");
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		mContext = getActivity();
		// Sections are added to the LinearLayout with id root inside the inflated scroll layout.
		View v = LayoutInflater.from(mContext).inflate(R.layout.scroll, null);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout root = (LinearLayout)v.findViewById(R.id.root);
		// Sections appear in the order they are added. A club page shows the GROUPMEMBER section in
		// place of the FOLLOWING and FOLLOWER sections.
		if(mPageType == HomePageType.CLYB_HOMEPAGE)
		{
			CommonView temp = new CommonView(mContext, CommonView.ViewType.GROUPMEMBER, uid, this,this);
			// The manager flag is passed only to the GROUPMEMBER section.
			temp.setIsClubManager(isClubManager);
			viewMap.put(CommonView.ViewType.GROUPMEMBER, temp);
			root.addView(viewMap.get(CommonView.ViewType.GROUPMEMBER), param);
		}
		else
		{
			CommonView temp = new CommonView(mContext, CommonView.ViewType.FOLLOWING, uid, this,this);
			// Counts from the passed user are shown at once. Without a user, the sections get no
			// preset count.
			if(mUser != null){
				temp.updateNum(mUser.getFollowingCount());
			}
			viewMap.put(CommonView.ViewType.FOLLOWING, temp);
			root.addView(viewMap.get(CommonView.ViewType.FOLLOWING), param);
			CommonView temp1 = new CommonView(mContext, CommonView.ViewType.FOLLOWER, uid, this,this);
			if(mUser != null){
				temp1.updateNum(mUser.getFollowerCount());
			}
			viewMap.put(CommonView.ViewType.FOLLOWER, temp1);
			root.addView(viewMap.get(CommonView.ViewType.FOLLOWER), param);
		}
		CommonView temp = new CommonView(mContext, CommonView.ViewType.PHOTO, uid, this,this);
		viewMap.put(CommonView.ViewType.PHOTO, temp);
		root.addView(viewMap.get(CommonView.ViewType.PHOTO), param);
		// The PERSONALITYTAG section is left out of club pages.
		if(mPageType != HomePageType.CLYB_HOMEPAGE)
		{
			CommonView temp1 = new CommonView(mContext, CommonView.ViewType.PERSONALITYTAG, uid, this,this);
			viewMap.put(CommonView.ViewType.PERSONALITYTAG, temp1);
			root.addView(viewMap.get(CommonView.ViewType.PERSONALITYTAG), param);
		}
		
		// The BLACKLIST section appears on the own page and the club page, not when visiting someone
		// else.
		if(mPageType == HomePageType.CLYB_HOMEPAGE || mPageType == HomePageType.MY_HOMEPAGE)
		{
			CommonView temp1 = new CommonView(mContext, CommonView.ViewType.BLACKLIST, uid, this,this);
			viewMap.put(CommonView.ViewType.BLACKLIST, temp1);
			root.addView(viewMap.get(CommonView.ViewType.BLACKLIST), param);
		}
		
		// The own page ends with the FLOWERMANAGE and XYMONEY sections, and every other page with
		// PERSONALINFO.
		if(mPageType == HomePageType.MY_HOMEPAGE)
		{
			CommonView temp1 = new CommonView(mContext, CommonView.ViewType.FLOWERMANAGE, uid, this,this);
			viewMap.put(CommonView.ViewType.FLOWERMANAGE, temp1);
			root.addView(viewMap.get(CommonView.ViewType.FLOWERMANAGE), param);
			CommonView temp2 = new CommonView(mContext, CommonView.ViewType.XYMONEY, uid, this,this);
			viewMap.put(CommonView.ViewType.XYMONEY, temp2);
			root.addView(viewMap.get(CommonView.ViewType.XYMONEY), param);
		}
		else
		{
			CommonView temp1 = new CommonView(mContext, CommonView.ViewType.PERSONALINFO, uid, this,this);
			viewMap.put(CommonView.ViewType.PERSONALINFO, temp1);
			root.addView(viewMap.get(CommonView.ViewType.PERSONALINFO), param);
		}

		return v;
	}
	/**
	 * The XYMONEY key takes the money value directly, and other keys reload themselves. Keys with no
	 * section are ignored.
	 */
	public void update(int key,float money)
	{
		if(viewMap != null && viewMap.get(key) != null)
		{
			if(key == CommonView.ViewType.XYMONEY){
				viewMap.get(key).setXYMoney(money);
			}
			else{
				viewMap.get(key).updateView();
			}
			
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each section that was built gets onDestory. Iterating over keyAt covers whatever mix of
		// section types this page type produced.
		if(viewMap != null && viewMap.size() != 0){
			for(int i=0;i<viewMap.size();i++){
				viewMap.get(viewMap.keyAt(i)).onDestory();
			}
			
		}
	}
	@Override
	public ArrayList<Long> getVistor() {//getInterviewList
		ArrayList<VisitorInfo> visitorsList = null;
		ArrayList<Long> vistors = null;
		// The network call needs the system configuration for the viewer's own uid. If that
		// configuration is missing or the call throws, only stored visitors are used.
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			try {
				visitorsList = OapComFactory.getInstance().getHomeInterviewCom().getinterViewList(uid, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A non-empty fetch replaces all stored visitors for uid, while an empty or failed one
		// reads the stored rows back instead. Example: the server returns 3 visitors, so the old
		// rows are deleted, 3 are inserted and 3 fids are returned.
		if(visitorsList != null && visitorsList.size() > 0){
			DaoFactory.getInstance().getVisitorDao().deleteVisitor(uid);
			DaoFactory.getInstance().getVisitorDao().insertVisitorList(visitorsList);
		}
		else{
			visitorsList = (ArrayList<VisitorInfo>) DaoFactory.getInstance().getVisitorDao().findVisitor(uid);
		}
		// Null, not an empty list, is returned when no visitors are found.
		if(visitorsList != null && visitorsList.size() != 0){
			vistors = new ArrayList<Long>();
			for(VisitorInfo info:visitorsList){
				vistors.add(info.getFid());
			}
		}
		return vistors;
	}
	@Override
	public Long getPersonalInfo() {
		return uid;
	}
	@Override
	public ArrayList<String> getPersonalityTag() {
		ArrayList<TagInfo> tagInfos = null;
		ArrayList<String> tags = null;
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			try {
				tagInfos = OapComFactory.getInstance().getTagCom().getTagUserlist(uid, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(tagInfos != null && tagInfos.size() > 0){
			DaoFactory.getInstance().getTagDao().deleteTag(uid);
			DaoFactory.getInstance().getTagDao().insertTagList(tagInfos);
		}
		else{
			// The stored fallback is capped at 4 tags, while a network result is passed through in
			// full.
			tagInfos = (ArrayList<TagInfo>) DaoFactory.getInstance().getTagDao().findTagByLimit(uid,4);
		}
		
		if(tagInfos != null && tagInfos.size() != 0){
			tags = new ArrayList<String>();
			for(TagInfo tag:tagInfos){
				tags.add(tag.getTagname());
			}
		}
		return tags;
	}
	@Override
	public ArrayList<Long> getClubMember() {
		ArrayList<MemberInfo> memberInfos = null;
		ArrayList<Long> members = null;
		// Club members come straight from NdWeiboManager with no local storage step here, and an
		// empty result gives null.
		memberInfos = NdWeiboManager.getInstance(mContext).getSocietyMembers(uid);
		if(memberInfos != null && memberInfos.size() != 0){
			members = new ArrayList<Long>();
			for(MemberInfo info:memberInfos){
				members.add(info.getuid());
			}
		}
		return members;
	}
	@Override
	public ArrayList<Long> getBlackList() {
		ArrayList<BlackListPerson> blackperson = null;
		ArrayList<Long> blacks = null;
		// Read only from the local black list, so uid plays no part here.
		blackperson = NdWeiboManager.getInstance(mContext).getMyBlackListFromLocal();
		if(blackperson != null && blackperson.size() != 0){
			blacks = new ArrayList<Long>();
			for(BlackListPerson person:blackperson){
				blacks.add(person.uid);
			}
		}
		return blacks;
	}
	@Override
	public ArrayList<Image> getPhoto() {
		ArrayList<Image> mAlbumList= null;
		// Albums are keyed by the cached user's Uap uid, not by uid. If the user is not in
		// UserCacheManager, null is returned and nothing is fetched.
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if(user != null)
		{
			try {
				mAlbumList = AlbumCom.getInstance().getAllPhoto(user.getUap_uid());
			} catch (HttpException e) {
				e.printStackTrace();
			}
			if(mAlbumList != null && mAlbumList.size() > 0)
			{
				DaoFactory.getInstance().getAlbumDao().deleteAlbum(user.getUap_uid());
				if(mAlbumList != null){
					DaoFactory.getInstance().getAlbumDao().insertAlbum(mAlbumList);
				}
			}
			else
			{
				mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(user.getUap_uid());
			}

		}
		return mAlbumList;
	}
	@Override
	public void doVistor() {
		Intent intent = new Intent(mContext, VisitorsListActivity.class);
		intent.putExtra("UID", uid);
		mContext.startActivity(intent);
	}
	@Override
	public void doPersonalInfo() {
		
		Intent intent = null;
		// The own page opens MyContact with no extras. Other pages open SchoolMateContact with uid
		// under lUid.
		if(mPageType == HomePageType.MY_HOMEPAGE)
		{
			intent = new Intent(mContext, MyContact.class);
		}
		else
		{
			intent = new Intent(mContext, SchoolMateContact.class);
			intent.putExtra("lUid", uid);
		}
		mContext.startActivity(intent);
	
	}
	@Override
	public void doPhoto() {
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		Intent intent = new Intent(mContext, AlbumBrowserActivity.class);
		if(user != null)
		{
			// UAP_ID is added only when the user is cached, while OAP_ID is always added.
			intent.putExtra("UAP_ID", user.getUap_uid());
		}
		intent.putExtra("OAP_ID", uid);
		// Started from the fragment, so the result reaches this fragment's onActivityResult under
		// REQUEST_ALBUM.
		startActivityForResult(intent, RequestCode.REQUEST_ALBUM);
	}
	@Override
	public void doPersonalityTag() {
		Intent intent = new Intent(mContext, TagDetailActivity.class);
		intent.putExtra("OAP_ID", uid);
		startActivityForResult(intent, RequestCode.REQUEST_PERSONALITYTAG);
	}
	@Override
	public void doBlackList() {
		startActivityForResult(new Intent(mContext, BlackListActivity.class), RequestCode.REQUEST_BLACKLIST);
	}
	@Override
	public void doSendFlowerManage() {
		startActivityForResult(new Intent(mContext,SendFlowerManagerActivity.class),RequestCode.REQUEST_FLOWER);
	}
	@Override
	public void doXYMoney() {
		startActivityForResult(new Intent(mContext,MyCoinActivity.class),RequestCode.REQUEST_COIN);
		
	}
	@Override
	public void doClubMember() {
		// Started without a request code, so no result comes back to refresh the club section.
		startActivity(new Intent(mContext,ClubManageActivity.class));
	}
	@Override
	public void doFollower() {
		Intent intent = new Intent(mContext, RelationshipActivity.class);
		// doFollower and doFollowing differ only in pos (1 here, 0 there) and in their request
		// code.
		intent.putExtra("pos", 1);
		intent.putExtra("uid", uid);
		startActivityForResult(intent,RequestCode.REQUEST_FOLLOWER);
	}
	@Override
	public void doFollowing() {
		Intent intent = new Intent(mContext, RelationshipActivity.class);
		intent.putExtra("pos", 0);
		intent.putExtra("uid", uid);
		startActivityForResult(intent,RequestCode.REQUEST_FOLLOWING);
	}
	@Override
	public ArrayList<Long> getFollower() {
		// getFollower passes 0 and getFollowing passes 1. Type 1 combined with the current user's
		// own uid takes the getFollowingList path.
		return getUserList(0);
	}
	@Override
	public ArrayList<Long> getFollowing() {
		return getUserList(1);
	}
	
	private ArrayList<Long> getUserList(int type)
	{
		ArrayList<AttentionUserInfo> userlist = null;
		ArrayList<Long> lists = null;
		// Only the current user's own type-1 list comes from getFollowingList. Every other case
		// queries getAttentionListFromNet with type and uid.
		if (uid.equals(GlobalVariable.getInstance().getUid()) && type == 1) {
			userlist = NdWeiboManager.getInstance(mContext).getFollowingList();
		} else {
			userlist = NdWeiboManager.getInstance(mContext).getAttentionListFromNet(
					type, uid, 6, 0, 0);
		}
		// A null or empty result gives null, matching the other getters.
		if(userlist != null && userlist.size() != 0){
			lists = new ArrayList<Long>();
			for(AttentionUserInfo info:userlist){
				lists.add(info.uid);
			}
		}
		return lists;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless they are OK and the page shows the current user, so a visited
		// page is never refreshed from here.
		if (resultCode != Activity.RESULT_OK || !uid.equals(GlobalVariable.getInstance().getUid()))
			return;
		switch (requestCode) {
		case RequestCode.REQUEST_COIN:
			// -1 is the default when KEYMYCOIN is missing, and a value of -1 leaves the XYMONEY
			// section unchanged.
			float money = data.getFloatExtra("KEYMYCOIN", -1);
			if(money != -1 && viewMap != null && viewMap.get(CommonView.ViewType.XYMONEY) != null)
			{
				viewMap.get(CommonView.ViewType.XYMONEY).setXYMoney(money);
			}
			break;
		// Returning from the following list reloads the FOLLOWING section so its count follows
		// changes made there.
		case RequestCode.REQUEST_FOLLOWING:
			if(viewMap != null && viewMap.get(CommonView.ViewType.FOLLOWING) != null)
			{
				viewMap.get(CommonView.ViewType.FOLLOWING).updateView();
			}
			break;
		case RequestCode.REQUEST_ALBUM:
			@SuppressWarnings("unchecked")
			ArrayList<Image> images = (ArrayList<Image>)data.getSerializableExtra("albumlist");
			if(viewMap != null && viewMap.get(CommonView.ViewType.PHOTO) != null)
			{
				viewMap.get(CommonView.ViewType.PHOTO).updataImage(images);
			}
			break;
		case RequestCode.REQUEST_BLACKLIST:
			@SuppressWarnings("unchecked")
			ArrayList<BlackListPerson> tempBlack = (ArrayList<BlackListPerson>)data.getSerializableExtra("blackList");
			ArrayList<Long> nBlack = null;
			// Persons are reduced to uids, and an empty list becomes null before it reaches the
			// BLACKLIST section.
			if(tempBlack != null && tempBlack.size() != 0){
				nBlack = new ArrayList<Long>();
				for(BlackListPerson person:tempBlack){
					nBlack.add(person.uid);
				}
			}
			if(viewMap != null && viewMap.get(CommonView.ViewType.BLACKLIST) != null)
			{
				viewMap.get(CommonView.ViewType.BLACKLIST).updateHeaderData(nBlack);
			}
		break;
		case RequestCode.REQUEST_PERSONALITYTAG:
			@SuppressWarnings("unchecked")
			ArrayList<TagInfo> taginfos = (ArrayList<TagInfo>)data.getSerializableExtra("taglist");
			ArrayList<String> tags = null;
			// Tags are reduced to names in the same way, and an empty list becomes null.
			if(taginfos != null && taginfos.size() != 0){
				tags = new ArrayList<String>();
				for(TagInfo tag:taginfos){
					tags.add(tag.getTagname());
				}
			}
			if(viewMap != null && viewMap.get(CommonView.ViewType.PERSONALITYTAG) != null)
			{
				viewMap.get(CommonView.ViewType.PERSONALITYTAG).updateTag(tags);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void doHiddenLoveManage() {
		startActivity(new Intent(mContext,HiddenLoveManage.class));
	}
	@Override
	public float getXYMoney() {
		// A new ScoreCom reads the money on each call, rather than a stored value being used.
		return new ScoreCom().getUserMoney();
	}
}
