/*
 * Serializable record of one activity between two users, userByAid and userByBid. It also holds
 * the time, the text, and a target given by type, id, picture url and content. The int constants
 * fall into ranges of ten: likes 0 to 5, follows 10 to 12, notes and comments 20 to 22, gifts 30
 * to 31, reports 40 to 41, account lock 50 to 51, notices 60 to 61, shielding 70 to 71 and views
 * 80 to 81. getUserByHeadImg picks one of the two users by comparing head-image strings.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Event entity.
 * <p/>
 * 行为activity 关注别人USER_ATT 粉丝USER_BEATT
 */
public class Event implements Serializable {

	// 点赞
	public static final int LIKE_USER = 0;

	public static final int LIKE_NOTE = 1;

	public static final int LIKE_REPLY = 2;

	/**
	 * Each BELIKE value is its LIKE counterpart plus 3: USER 0 and 3, NOTE 1 and 4, REPLY 2 and 5.
	 */
	public static final int BELIKE_USER = 3;

	public static final int BELIKE_NOTE = 4;

	public static final int BELIKE_REPLY = 5;

	// 关注和粉丝
	public static final int USER_ATT = 10;

	public static final int USER_BEATT = 11;

	public static final int USER_ATT_POSTNOTE = 12;

	// 我给别人礼物
	public static final int GIFT_GIVE = 30;

	// 别人给我礼物
	public static final int GIFT_BEGIVE = 31;

	// 帖子是否评论，需要建议（帖子作者点击评论后广播一条给自己，点击后弹至评论中）
	public static final int NOTE_COMMENT = 20;

	public static final int NOTE_BECOMMENT = 21;

	// 我的帖子超时未回复，自动下架
	public static final int NOTE_NOPASS = 22;

	// 举报
	public static final int REPORT_POST = 40;

	public static final int REPORT_REPLY = 41;

	// 账户禁封和解封
	public static final int ACOUNT_LOCK = 50;

	public static final int ACOUNT_UNLOCK = 51;

	// 公告，全体用户（广播）和自己
	public static final int NOTICE_ALL = 60;

	public static final int NOTICE_SINGLE = 61;

	// 屏蔽和解蔽
	public static final int SHIELDING_POST = 70;

	public static final int SHIELDING_DELETE = 71;

	// 浏览和被浏览
	public static final int USER_VIEW = 80;

	public static final int USER_BEVIEW = 81;

	/**
	 * The full constructor does not set id, so it stays null until setId.
	 */
	private String id;
	private User userByAid;
	private User userByBid;
	private String activity;
	private Date time;
	private String evenContent;
	private Integer targetType;
	private String targetId;
	private String targetPicUrl;
	private String targetContent;
	// 默认false
	private Boolean receiverIsRead = false;

	// Constructors

	/** default constructor */
	public Event() {
	}

	/** full constructor */
	public Event(User userByAid, User userByBid, String activity, Date time, String evenContent, Integer targetType,
				 String targetId, String targetPicUrl, String targetContent, Boolean receiverIsRead) {
		// Copies every field except id, and stores receiverIsRead as given, so passing null
		// replaces the false default with null.
		this.userByAid = userByAid;
		this.userByBid = userByBid;
		this.activity = activity;
		this.time = time;
		this.evenContent = evenContent;
		this.targetType = targetType;
		this.targetId = targetId;
		this.targetPicUrl = targetPicUrl;
		this.targetContent = targetContent;
		this.receiverIsRead = receiverIsRead;
	}

	// Property accessors

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUserByAid() {
		return this.userByAid;
	}

	public void setUserByAid(User userByAid) {
		this.userByAid = userByAid;
	}

	public User getUserByBid() {
		return this.userByBid;
	}

	public void setUserByBid(User userByBid) {
		this.userByBid = userByBid;
	}

	public String getActivity() {
		return this.activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public Date getTime() {
		return this.time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getEvenContent() {
		return this.evenContent;
	}

	public void setEvenContent(String evenContent) {
		this.evenContent = evenContent;
	}

	public Integer getTargetType() {
		return this.targetType;
	}

	public void setTargetType(Integer targetType) {
		this.targetType = targetType;
	}

	public String getTargetId() {
		return this.targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetPicUrl() {
		return this.targetPicUrl;
	}

	public void setTargetPicUrl(String targetPicUrl) {
		this.targetPicUrl = targetPicUrl;
	}

	public String getTargetContent() {
		return this.targetContent;
	}

	public void setTargetContent(String targetContent) {
		this.targetContent = targetContent;
	}

	public Boolean getReceiverIsRead() {
		return this.receiverIsRead;
	}

	public void setReceiverIsRead(Boolean receiverIsRead) {
		this.receiverIsRead = receiverIsRead;
	}

	/**
	 * Returns userByAid when its head image equals headImg, and otherwise userByBid even if that
	 * user does not match either; a null headImg returns null. Example: if A's image is "a.png"
	 * and the argument is "b.png", the result is userByBid.
	 */
	public User getUserByHeadImg(String headImg) {
		if (headImg != null) {
			if (userByAid.getHeadImg().equals(headImg))
				return userByAid;
			else
				return userByBid;
		}
		return null;
	}
}
