/*
 * Holds one social-feed post tied to a video as a plain mutable bean, and each field has a getter
 * and setter that read or overwrite it with no checks or conversion. The data falls into a few
 * groups: the posting friend's profile, a parallel set for a retweeted friend, engagement
 * counters, timestamps, and links to a video resource and its screenshot. Nothing in the class
 * derives one field from another, so every value is exactly what the last setter call stored.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.rallezo.pocketplayer.common.base.BaseData;

public class FeedWeibo extends BaseData {

	/**
	 * Version stamp that Java serialization compares when reading an instance back; changing it
	 * makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -8417859219397252858L;

	/**
	 * Kept as text, while friendId, retweetedFriendId and weiboId are longs; nothing here links
	 * this id to those.
	 */
	private String id;
	/**
	 * Timestamps (this one, modifyTime and updateTime) are raw strings; no format is parsed or
	 * checked, so ordering them depends entirely on the format the setter received.
	 */
	private String createTime;
	/**
	 * The retweetedFriend fields mirror the friend fields but are set independently of them; they
	 * stay null, or 0 for retweetedFriendId, until a setter is called.
	 */
	private String retweetedFriendProfileImageUrl;
	/**
	 * Counters are primitive ints that default to 0, so an unset count looks the same as a real
	 * zero.
	 */
	private int repostsCount;
	private String sinaName;
	private int attitudesCount;
	/**
	 * Stored as a String even though the other ids are longs, so callers comparing it to friendId
	 * or weiboId must convert it first.
	 */
	private String sinaId;
	private int commentsCount;
	private String retweetedFriendGender;
	/**
	 * The friend fields describe the posting account; like all the other fields here, they are
	 * never checked for consistency with one another.
	 */
	private String friendCoverImageUrl;
	private String retweetedFriendName;
	private String friendScreenName;
	/**
	 * Primitive long, so 0 means both unset and a literal zero id.
	 */
	private long friendId;
	private String friendName;
	private long retweetedFriendId;
	/**
	 * resourceId, title and videoScreenshotUrl describe the linked video; none is validated and
	 * the URL is kept as a plain string.
	 */
	private String resourceId;
	private String title;
	private String friendProfileImageUrl;
	private String comment;
	private String videoScreenshotUrl;
	private String retweetedFriendCoverImageUrl;
	private String friendGender;
	private String modifyTime;
	private String updateTime;
	private String retweetedFriendScreenName;
	/**
	 * Numeric post id; it defaults to 0 until setWeiboId is called.
	 */
	private long weiboId;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRetweetedFriendProfileImageUrl() {
		return retweetedFriendProfileImageUrl;
	}

	public void setRetweetedFriendProfileImageUrl(
			String retweetedFriendProfileImageUrl) {
		this.retweetedFriendProfileImageUrl = retweetedFriendProfileImageUrl;
	}

	public int getRepostsCount() {
		return repostsCount;
	}

	public void setRepostsCount(int repostsCount) {
		this.repostsCount = repostsCount;
	}

	public String getSinaName() {
		return sinaName;
	}

	public void setSinaName(String sinaName) {
		this.sinaName = sinaName;
	}

	public int getAttitudesCount() {
		return attitudesCount;
	}

	public void setAttitudesCount(int attitudesCount) {
		this.attitudesCount = attitudesCount;
	}

	public String getSinaId() {
		return sinaId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getRetweetedFriendGender() {
		return retweetedFriendGender;
	}

	public void setRetweetedFriendGender(String retweetedFriendGender) {
		this.retweetedFriendGender = retweetedFriendGender;
	}

	public String getFriendCoverImageUrl() {
		return friendCoverImageUrl;
	}

	public void setFriendCoverImageUrl(String friendCoverImageUrl) {
		this.friendCoverImageUrl = friendCoverImageUrl;
	}

	public String getRetweetedFriendName() {
		return retweetedFriendName;
	}

	public void setRetweetedFriendName(String retweetedFriendName) {
		this.retweetedFriendName = retweetedFriendName;
	}

	public String getFriendScreenName() {
		return friendScreenName;
	}

	public void setFriendScreenName(String friendScreenName) {
		this.friendScreenName = friendScreenName;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public long getRetweetedFriendId() {
		return retweetedFriendId;
	}

	public void setRetweetedFriendId(long retweetedFriendId) {
		this.retweetedFriendId = retweetedFriendId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFriendProfileImageUrl() {
		return friendProfileImageUrl;
	}

	public void setFriendProfileImageUrl(String friendProfileImageUrl) {
		this.friendProfileImageUrl = friendProfileImageUrl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVideoScreenshotUrl() {
		return videoScreenshotUrl;
	}

	public void setVideoScreenshotUrl(String videoScreenshotUrl) {
		this.videoScreenshotUrl = videoScreenshotUrl;
	}

	public String getRetweetedFriendCoverImageUrl() {
		return retweetedFriendCoverImageUrl;
	}

	public void setRetweetedFriendCoverImageUrl(
			String retweetedFriendCoverImageUrl) {
		this.retweetedFriendCoverImageUrl = retweetedFriendCoverImageUrl;
	}

	public String getFriendGender() {
		return friendGender;
	}

	public void setFriendGender(String friendGender) {
		this.friendGender = friendGender;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getRetweetedFriendScreenName() {
		return retweetedFriendScreenName;
	}

	public void setRetweetedFriendScreenName(String retweetedFriendScreenName) {
		this.retweetedFriendScreenName = retweetedFriendScreenName;
	}

	public long getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(long weiboId) {
		this.weiboId = weiboId;
	}

}
