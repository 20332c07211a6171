/*
 * Carries one Weibo post as plain fields. These include the post's ids and timestamps, its repost,
 * attitude and comment counts, two parallel groups of profile fields (friend and retweetedFriend),
 * and the video it shares, as both a FeedVideo object and a separate resourceId string. No method
 * here derives or checks a value; each getter returns its field and each setter overwrites it.
 * Times and genders stay as received strings, and numeric fields default to 0 when they are never
 * set.
 */
package com.rallezo.pocketplayer.me.data;

import com.rallezo.pocketplayer.common.base.BaseData;

public class FeedWeibo extends BaseData {
	/**
	 * Changing this fixed value stops instances serialized under the old one from deserializing.
	 */
	private static final long serialVersionUID = -8417859219397252858L;

	/**
	 * A string id held next to the numeric weiboId; nothing here keeps the two in step.
	 */
	private String id;
	private long weiboId;
	/**
	 * createTime, modifyTime and updateTime are three separate strings, stored unparsed and in
	 * whatever format they arrive.
	 */
	private String createTime;
	private String modifyTime;
	private String updateTime;
	/**
	 * A FeedVideo can point back to a FeedWeibo through userWeibo, so code that walks both links
	 * should expect nesting in either direction.
	 */
	private FeedVideo resource;
	private String retweetedFriendProfileImageUrl;
	/**
	 * repostsCount, attitudesCount and commentsCount are plain ints; a count that is absent reads
	 * as 0, the same as a real zero.
	 */
	private int repostsCount;
	private String sinaName;
	private int attitudesCount;
	private String sinaId;
	private int commentsCount;
	/**
	 * Each gender is a free string with no parsing or allowed set here.
	 */
	private String friendGender;
	private String retweetedFriendGender;
	private String videoScreenshotUrl;
	private String friendProfileImageUrl;
	/**
	 * The friend and retweetedFriend ids are longs, so an unset id reads as 0.
	 */
	private long retweetedFriendId;
	private String retweetedFriendScreenName;
	/**
	 * Set independently of resource; setResource does not update this id, and setResourceId does
	 * not update resource.
	 */
	private String resourceId;
	private String friendCoverImageUrl;
	private String title;
	private String comment;
	private String friendName;
	private String retweetedFriendName;
	private String friendScreenName;
	private String retweetedFriendCoverImageUrl;
	private long friendId;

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

	/**
	 * This signature is wrapped only for line length; it is an ordinary setter.
	 */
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

	public FeedVideo getResource() {
		return resource;
	}

	/**
	 * Stores the given reference as it is, so later changes made through the caller's FeedVideo
	 * show up here too.
	 */
	public void setResource(FeedVideo resource) {
		this.resource = resource;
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
