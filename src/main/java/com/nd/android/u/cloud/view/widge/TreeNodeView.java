package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.cache.ClassRelationCache;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.event.CheckBoxOnClickListener;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.cloud.ui.event.UserInfoOnClickListeren;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

public class TreeNodeView extends LinearLayout implements
		View.OnClickListener {
	public static final int CHECKBOXMODULE_NONE = 0; // 0表示无Checbox控件
	public static final int CHECKBOXMODULE_USER = 1; // 1表示单人Checbox控件
	public static final int CHECKBOXMODULE_DEPART = 2; // 2表示组织Checbox控件
	private TextView usernameText, activeText; // 用户名称、描述
	private TextView titleText, onLineText, groupPromptText;// 分组名称、在线人数
	private ImageView faceImg; // 用户头像
	private ViewGroup faceLayout, groupLayout, userLayout;
	private ImageView expandView; // 分组展开
	private TextView msgCountText; // 消息数量
	private TreeNode node;
	private CheckBoxOnClickListener onClickListener;
	private CheckBox groupCheckBox;
	public CheckBox userCheckBox;
	private OapDepart depart;
	private int paddingleft = 0; // 缩进长度
	private final int PADDINGLEFT = 20; // 缩进标准长度
	private boolean loaderFlag=false;
	private UserInfoOnClickListeren userInfnOnClickListerer;
	private MyOnCheckBoxOnClickListener checkBoxOnClickListener;
	private int mPosition;
	private Context mContext;
	private int module = 0; // 0表示无Checbox控件，1表示单人Checbox控件，2表示组织Checbox控件
	private boolean ischeck = false;
	private boolean mDisplay = true;

	public TreeNodeView(Context context, int checkBoxModule,
			BaseAdapter adapter) {
		super(context);
		this.mContext = context;
		this.module = checkBoxModule;
		getView();
	}

	public TreeNodeView(Context context, int checkBoxModule) {
		super(context);
		this.mContext = context;
		this.module = checkBoxModule;
		getView();
	}

	public TreeNodeView(Context context, AttributeSet attrs,
			ProfileImageCacheCallback callback, int checkBoxModule) {
		super(context, attrs);
		this.mContext = context;
		this.module = checkBoxModule;
		getView();
	}

	public TreeNodeView(Context context, ProfileImageCacheCallback callback,
			int checkBoxModule) {
		super(context);
		this.mContext = context;
		this.module = checkBoxModule;
		getView();
	}

	public void setCheckOnClickListener(CheckBoxOnClickListener click) {
		this.onClickListener = click;
	}

	private void getView() {
		LayoutInflater lit = LayoutInflater.from(mContext);
		lit.inflate(R.layout.treenode, this, true);
		groupLayout = (ViewGroup) findViewById(R.id.treenode_item_group);
		titleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		onLineText = (TextView) findViewById(R.id.treenode_group_item_text_count);
		expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
		userLayout = (ViewGroup) findViewById(R.id.user_item_layout);
		usernameText = (TextView) findViewById(R.id.user_item_tx_name);
		activeText = (TextView) findViewById(R.id.user_item_tx_description);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		faceLayout = (ViewGroup)findViewById(R.id.user_img_layout);
		userInfnOnClickListerer=new UserInfoOnClickListeren(mContext);
		faceImg.setOnClickListener(userInfnOnClickListerer);
		faceLayout.setOnClickListener(userInfnOnClickListerer);
		msgCountText = (TextView) findViewById(R.id.user_item_tx_msgcount);
		groupPromptText=(TextView) findViewById(R.id.treenode_group_tx_prompt);
		groupCheckBox = (CheckBox) findViewById(R.id.treenode_group_item_cb);
		userCheckBox = (CheckBox) findViewById(R.id.treenode_user_item_cb);
		if (this.module == CHECKBOXMODULE_DEPART) {
			groupCheckBox.setVisibility(View.VISIBLE);
			userCheckBox.setVisibility(View.VISIBLE);
			checkBoxOnClickListener = new MyOnCheckBoxOnClickListener();
			groupCheckBox.setOnClickListener(checkBoxOnClickListener);
			userCheckBox.setOnClickListener(checkBoxOnClickListener);
		} else if (this.module == CHECKBOXMODULE_USER) {
			groupCheckBox.setVisibility(View.GONE);
			userCheckBox.setVisibility(View.VISIBLE);
			userCheckBox.setOnClickListener(this);
		} else {
			groupCheckBox.setVisibility(View.GONE);
			userCheckBox.setVisibility(View.GONE);
		}

	}

	/**
	 * 组节点-展开
	 */
	public void setExpand() {
		if (node.isExpanded()) {
			expandView.setBackgroundResource(R.drawable.expand);
		} else {
			expandView.setBackgroundResource(R.drawable.normal);
		}
	}

	public void setNode(TreeNode node) {
		setNode(node,true);
	}
	/**
	 * @param bDisplay 当bDisplay 为false时头像使用默认头像。 为true时使用真实头像（网络获取或缓存的头像，如无则为默认头像）
	 **/
	public void setNode(TreeNode node,boolean bDisplay) {
		mDisplay = bDisplay;
		if(node==null){
			groupLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			groupPromptText.setVisibility(View.GONE);
			return;
		}
		this.node = node;
		loaderFlag=node.isLoaderFlag();
		if (checkBoxOnClickListener != null) {
			checkBoxOnClickListener.setTreeNode(node);
		}
		switch (node.getType()) {
		case TreeNode.VIRTUALTYPE: // 虚拟节点
			paddingleft = node.getLevel()
			* PADDINGLEFT;
			setExpand();
			setVirtualNode(node.getVirtualNode());
			break;
		case TreeNode.OAPUNITNODETYPE:// 组织
			paddingleft = node.getLevel()
					* PADDINGLEFT;
			setExpand();
			setOapUnit(node.getUnit());
			break;
		case TreeNode.OAPDEPARTNODETYPE: // 部门
			paddingleft = node.getLevel()
					* PADDINGLEFT;
			setOapDept(node.getDepart());
			setExpand();
			break;
		case TreeNode.OAPUSERNODETYPE: // 人员
			paddingleft = (node.getLevel() - 1)
					* PADDINGLEFT;
			setUser(node.getFid(),node.getClassid());
			break;
		case TreeNode.OAPCLASSTYPE: // 班级
			paddingleft= node.getLevel() * PADDINGLEFT;
			setExpand();
			setOapClass(node.getOapClass());
			break;
		default: // 未知
			groupLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
		}
	}

	private void setVirtualNode(VirtualNode vnode){
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		titleText.setText(TextHelper.getFliteStr(vnode.getName()));
		onLineText.setText("[" + node.getCount() + "]");
		if (node.getNodeStatus() == 1) { // 全部选中
			groupCheckBox.setChecked(true);
		} else {
			groupCheckBox.setChecked(false);
		}
		showLoading();
	}

	/**
	 * 加载中
	 */
	private void showLoading(){
		if(this.loaderFlag){
			if(this.node.isExpanded()){
				groupPromptText.setVisibility(View.VISIBLE);
			}else{
				groupPromptText.setVisibility(View.GONE);
			}
		}else{
			groupPromptText.setVisibility(View.GONE);
		}
	}
	/**
	 * 组织
	 */
	private void setOapUnit(OapUnit oapunit) {
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		titleText.setText(TextHelper.getFliteStr(oapunit.getName()));
		onLineText.setText("[" + node.getCount() + "]");
		if (node.getNodeStatus() == 1) {
			groupCheckBox.setChecked(true);
		} else {
			groupCheckBox.setChecked(false);
		}
		showLoading();
	}

	/**
	 * 班级
	 */

	private void setOapClass(OapClass oapClass) {
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		titleText.setText(TextHelper.getFliteStr(oapClass.getClassname()));
		onLineText.setText("[" + node.getCount() + "]");
		if (node.getNodeStatus() == 1) {
			groupCheckBox.setChecked(true);
		} else {
			groupCheckBox.setChecked(false);
		}
		showLoading();
	}

	/**
	 * 部门
	 */
	private void setOapDept(OapDepart odepart) {
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		depart = odepart;
		onLineText.setText("[" + node.getCount() + "]");
		titleText.setText(TextHelper.getFliteStr(depart.getDeptname()));
		if (node.getNodeStatus() == 1) {
			groupCheckBox.setChecked(true);
		} else {
			groupCheckBox.setChecked(false);
		}
		showLoading();
	}

	/**
	 * 人员
	 */
	private void setUser(long fid,int classid) {
		groupLayout.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		faceLayout.setPadding(paddingleft, 0, 0, 0);
		userInfnOnClickListerer.setFid(fid);

		if (fid == GlobalVariable.getInstance().getUid()) {
			if (GlobalVariable.getInstance().getCurrentUser() != null) {
				String course_name = ClassRelationCache.getInstance().get(fid, classid);
				if(classid==0 || course_name==null || "".equals(course_name)|| "null".equals(course_name)){
					usernameText.setText(TextHelper.getFliteStr(GlobalVariable.getInstance().getCurrentUser().getUsername()));
				}else{
					usernameText.setText(TextHelper.getFliteStr(GlobalVariable.getInstance().getCurrentUser().getUsername()) + "["+course_name+"]");
				}
				activeText.setText(TextHelper.getFliteStr(GlobalVariable.getInstance().getCurrentUser().getSignature()));
				activeText.setVisibility(View.VISIBLE);
				if (mDisplay) {
					SimpleHeadImageLoader.display(faceImg, fid);
				} else {
					faceImg.setImageResource(R.drawable.face);
				}
				msgCountText.setVisibility(View.GONE);
			}
		} else {
			OapUser ouser = UserCacheManager.getInstance().getUser(fid);
			if (ouser == null) {
				ouser = DaoFactory.getInstance().getOapUserDao()
						.findOapUser(GlobalVariable.getInstance().getUid(), fid);
				if (ouser != null) {
					UserCacheManager.getInstance().putCache(fid, ouser);
				}
			}
			if (ouser != null) {
				String course_name = ClassRelationCache.getInstance().get(fid, classid);
				if(classid==0 || course_name==null || "".equals(course_name)|| "null".equals(course_name)){
					usernameText.setText(TextHelper.getFliteStr(ouser.getUserName()));
				}else{
					usernameText.setText(TextHelper.getFliteStr(ouser.getUserName()) + "["+course_name+"]");
				}
				if (mDisplay) {
					SimpleHeadImageLoader.display(faceImg, fid);
				} else {
					faceImg.setImageResource(R.drawable.face);
				}
				if (ouser.getIsactive() == 1) {
					activeText.setText(TextHelper.getFliteStr(ouser.getSignature()));
					activeText.setVisibility(View.VISIBLE);
				} else {
					activeText.setVisibility(View.GONE);
				}
				if (this.module == TreeNodeView.CHECKBOXMODULE_NONE) {
					int msgcount = MessageQueue.getInstance()
							.getMessageCountByFid(fid, 0);
					if (msgcount == 0) {
						msgCountText.setVisibility(View.GONE);
					} else {
						msgCountText.setVisibility(View.VISIBLE);
						msgCountText.setText(msgcount + "");
					}
				} else {
					msgCountText.setVisibility(View.GONE);
				}
			} else { // 未找到用户信息
				usernameText.setText(fid + "");
				activeText.setText("");
				faceImg.setImageBitmap(
						OapApplication.getmProfileHeadImageCacheManager().getByCache(fid, 1, OapImageSupportCom.getFaceurl(fid), false));
				activeText.setVisibility(View.GONE);
				msgCountText.setVisibility(View.GONE);
			}
		}

		if (this.module == TreeNodeView.CHECKBOXMODULE_DEPART) { // 每次更新用户节点时检查改用户节点状态是否为选中状态。
			if (TreeNodeStatusObserverListeren.contains(node.getFid())) {
				userCheckBox.setChecked(true);
			} else {
				userCheckBox.setChecked(false);
			}
		} else if (this.module == TreeNodeView.CHECKBOXMODULE_USER) {
			userCheckBox.setTag(fid);
			if (SelectedMemberQueue.getInstance().isContians(node.getFid())) {
				userCheckBox.setChecked(true);
			} else {
				userCheckBox.setChecked(false);
			}
		}
		showLoading();
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}
	public int getPosition() {
		return mPosition;
	}

	public int getCheckBoxModule() {
		return module;
	}

	public void setCheckBoxModule(int checkBoxModule) {
		this.module = checkBoxModule;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.treenode_user_item_cb:
			if (onClickListener != null) {
				onClickListener.onClick(node.getFid(), userCheckBox);
			}
			break;

		default:
			break;
		}
	}

	class MyOnCheckBoxOnClickListener implements View.OnClickListener {
		TreeNode treeNode;

		public MyOnCheckBoxOnClickListener() {

		}

		public MyOnCheckBoxOnClickListener(TreeNode treeNode) {
			this.treeNode = treeNode;
		}

		public void setTreeNode(TreeNode treeNode) {
			this.treeNode = treeNode;
		}

		@Override
		public void onClick(View v) {
			treeNode.toggleChecked();
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(
					635);
		}

	}
}
