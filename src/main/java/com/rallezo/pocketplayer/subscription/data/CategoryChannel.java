package com.rallezo.pocketplayer.subscription.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * 应用ormlite 存储数据库
 * 参考规则1：@DatabaseTable(tableName = "CategoryChannel")
 * 参考规则2：@DatabaseField(columnName = "identifier")
 */
@DatabaseTable(tableName = "CategoryChannel")
public class CategoryChannel extends BaseData {

	
	private static final long serialVersionUID = 9169130640444469653L;

	/**
	 * 第一个item
	 */
	public static final int IDENTIFIER_FIRST = 1;
	
	/**
	 * 未订阅
	 */
	public static final int NOSUB = 0;

	/**
	 * 已订阅
	 */
	public static final int SUBED = 1;
	
	/**
	 * 图片url
	 */
	@DatabaseField(columnName = "imageUrl")
	private String imageUrl;
	/**
	 * 顶部标题
	 */
	@DatabaseField(columnName = "name")
	private String name;
	
	private String resourceName;
	
	@DatabaseField(columnName = "subtitle")
	private String subtitle;
	
	/**
	 * 订阅状态
	 */
	@DatabaseField(columnName = "subsribeStatus")
	private int subsribeStatus;

	/**
	 * 如果identifier是1表示第一个
	 */
	@DatabaseField(columnName = "identifier")
	private int identifier;

	@DatabaseField(columnName = "source")
	private String source;
	
	/**
	 * 更新时间
	 */
	@DatabaseField(columnName = "updatedTime")
	private long updatedTime;
	
	/**
	 * 频道id，主键
	 */
	@DatabaseField(canBeNull = false, columnName = "channelId", id = true, indexName = "index_channelId")
	private long channelId;
	
	private String number;

	private String tvNumber;

	/**
	 * Stays 0 when the parsed data gives no value.
	 */
	private int fasterIdentifier = 0;
	
	/**
	 * 豆瓣评分
	 */
	private float detaildoubanScore;
	
	/**
	 * 视频播放时长
	 */
	private String duration;

	/**
	 * Stays -1 when the parsed data gives no value, so -1 tells "not set" apart from a real 0.
	 */
	private int videoClass = -1;
	
	/**
	 * Uses the same -1 default as videoClass.
	 */
	private int categoryAttribute = -1;
		
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the subsribeStatus
	 */
	public int getSubsribeStatus() {
		return subsribeStatus;
	}

	/**
	 * @param subsribeStatus the subsribeStatus to set
	 */
	public void setSubsribeStatus(int subsribeStatus) {
		this.subsribeStatus = subsribeStatus;
	}

	/**
	 * @return the updatedTime
	 */
	public long getUpdatedTime() {
		return updatedTime;
	}

	/**
	 * @param updatedTime the updatedTime to set
	 */
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	/**
	 * @return the channelId
	 */
	public long getChannelId() {
		return channelId;
	}

	/**
	 * @param channelId the channelId to set
	 */
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	/**
	 * @return the identifier
	 */
	public int getIdentifier() {
		return identifier;
	}

	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return the fasterIdentifier
	 */
	public int getFasterIdentifier() {
		return fasterIdentifier;
	}

	public void setFasterIdentifier(int fasterIdentifier) {
		this.fasterIdentifier = fasterIdentifier;
	}

	/**
	 * @return the detaildoubanScore
	 */
	public float getDetaildoubanScore() {
		return detaildoubanScore;
	}

	/**
	 * @param detaildoubanScore the detaildoubanScore to set
	 */
	public void setDetaildoubanScore(float detaildoubanScore) {
		this.detaildoubanScore = detaildoubanScore;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getTvNumber() {
		return tvNumber;
	}

	public void setTvNumber(String tvNumber) {
		this.tvNumber = tvNumber;
	}

	public int getVideoClass() {
		return videoClass;
	}

	public void setVideoClass(int videoClass) {
		this.videoClass = videoClass;
	}

	public int getCategoryAttribute() {
		return categoryAttribute;
	}

	public void setCategoryAttribute(int categoryAttribute) {
		this.categoryAttribute = categoryAttribute;
	}

}
