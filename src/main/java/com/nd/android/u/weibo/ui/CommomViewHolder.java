package com.nd.android.u.weibo.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.news.ScrollLayoutFlip;

/**
 * 活动公共界面 holder: 个人动态、 评论、 频道     
 *
 */

public class CommomViewHolder {
	//头像
	ImageView imgAvatar;
	// 覆盖在头像上，用于子贴在楼层、回复之上
	ImageView imgOverlay;
	// 分享 转发
	Button btnForward;
	// 点评
	Button btnReply;
	// 姓名/昵称
	TextView txtName;
	// 时间/日期
	TextView txtTime;
	// 微博/活动 内容 title
	TextView txtContent;
	//图片
	ImageView ivImg;
	// 存放原微博
	CommomViewHolder sourceViewHolder;
	/**
	 * Package-private with no accessors, so only classes in this package fill or read them. tvTime
	 * is separate from txtTime.
	 */
	ScrollLayoutFlip scroll;
	TextView tvTime;
	TextView tvNewTitle;
	ImageView imgCover;
}
