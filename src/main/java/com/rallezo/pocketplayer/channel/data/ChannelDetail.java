/*
 * Holds one channel's descriptive and playback fields as an ORMLite row of the ChannelDetail
 * table, keyed by channelId. Every instance field except type and resourceList carries a
 * @DatabaseField, so a DAO reads and writes those columns. The other two live only on the
 * in-memory object and are null on any instance a DAO loads. The class does no validation or
 * conversion: values such as the score, release date and duration stay text exactly as set, and
 * the getters hand back whatever was last stored.
 */
package com.rallezo.pocketplayer.channel.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.util.List;

/**
 * ORMLite builds loaded rows through the implicit no-argument constructor, so adding a constructor
 * with parameters also requires declaring an empty one.
 */
@DatabaseTable(tableName = "ChannelDetail")
public class ChannelDetail extends BaseData {

	private static final long serialVersionUID = -8683479323636665759L;

	/**
	 * Plain string constants; nothing in this class compares type against them or otherwise reads
	 * them.
	 */
	public static final String CHANNEL_TYPE_VIDEO = "video";
	
	public static final String CHANNEL_TYPE_GIF = "gif";
	
	/**
	 * Primary key that is not generated, so the caller must set channelId before creating the row;
	 * with canBeNull false a null id fails at insert, and two objects sharing one channelId
	 * address the same row.
	 */
	@DatabaseField(generatedId = false, id = true, columnName = "channelId", canBeNull = false, indexName = "index_premiere_categoryId")
	private String channelId;

	@DatabaseField(columnName = "name")
	private String name;

	private String type;

	@DatabaseField(columnName = "channelAttribute")
	private int channelAttribute;

	@DatabaseField(columnName = "gameUrl")
	private String gameUrl;

	@DatabaseField(columnName = "gameName")
	private String gameName;

	/**
	 * An int column, so an object whose status was never set saves 0.
	 */
	@DatabaseField(columnName = "subsribeStatus")
	private int subsribeStatus;

	@DatabaseField(columnName = "subtitle")
	private String subtitle;

	@DatabaseField(columnName = "imageUrl")
	private String imageUrl;

	@DatabaseField(columnName = "detailDescription")
	private String detailDescription;

	/**
	 * Kept as text, so the score is neither parsed nor range-checked here.
	 */
	@DatabaseField(columnName = "detaildoubanScore")
	private String detaildoubanScore;

	/**
	 * Integer episode count, while tvNumber below is free text that may hold non-digit content.
	 */
	@DatabaseField(columnName = "detailTotalTvNumber")
	private int detailTotalTvNumber;

	@DatabaseField(columnName = "detailDirecter")
	private String detailDirecter;

	@DatabaseField(columnName = "detailDistrict")
	private String detailDistrict;

	@DatabaseField(columnName = "detailLanguage")
	private String detailLanguage;

	@DatabaseField(columnName = "detailReleaseDate")
	private String detailReleaseDate;

	@DatabaseField(columnName = "detailDoubanUrl")
	private String detailDoubanUrl;

	@DatabaseField(columnName = "detailLeadingRole")
	private String detailLeadingRole;

	@DatabaseField(columnName = "detailDuration")
	private String detailDuration;

	@DatabaseField(columnName = "detailMovieCategory")
	private String detailMovieCategory;

	@DatabaseField(columnName = "detailTrailerVideoId")
	private String detailTrailerVideoId;

	@DatabaseField(columnName = "detailTrailerVideoType")
	private String detailTrailerVideoType;

	/**
	 * The three cur* columns are independent strings; nothing here keeps them consistent with each
	 * other or with resourceList.
	 */
	@DatabaseField(columnName = "curVideoId")
	private String curVideoId;

	@DatabaseField(columnName = "curResourceId")
	private String curResourceId;

	@DatabaseField(columnName = "curVideoType")
	private String curVideoType;
	
	@DatabaseField(columnName = "tvNumber")
	private String tvNumber;

	/**
	 * Not a column: a list cannot be stored in one, and VideoResource rows hold no reference back
	 * to this table.
	 */
	private List<VideoResource> resourceList;

	public String getDetailDirecter() {
		return detailDirecter;
	}

	public void setDetailDirecter(String detailDirecter) {
		this.detailDirecter = detailDirecter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Changing the id of an object already saved makes the next DAO write target a different row
	 * and leaves the old row in place.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetailTrailerVideoType() {
		return detailTrailerVideoType;
	}

	public void setDetailTrailerVideoType(String detailTrailerVideoType) {
		this.detailTrailerVideoType = detailTrailerVideoType;
	}

	public int getChannelAttribute() {
		return channelAttribute;
	}

	public void setChannelAttribute(int channelAttribute) {
		this.channelAttribute = channelAttribute;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDetailLeadingRole() {
		return detailLeadingRole;
	}

	public void setDetailLeadingRole(String detailLeadingRole) {
		this.detailLeadingRole = detailLeadingRole;
	}

	public String getDetailDistrict() {
		return detailDistrict;
	}

	public void setDetailDistrict(String detailDistrict) {
		this.detailDistrict = detailDistrict;
	}

	public String getDetailTrailerVideoId() {
		return detailTrailerVideoId;
	}

	public void setDetailTrailerVideoId(String detailTrailerVideoId) {
		this.detailTrailerVideoId = detailTrailerVideoId;
	}

	public String getDetailMovieCategory() {
		return detailMovieCategory;
	}

	public void setDetailMovieCategory(String detailMovieCategory) {
		this.detailMovieCategory = detailMovieCategory;
	}

	public String getDetailDoubanUrl() {
		return detailDoubanUrl;
	}

	public void setDetailDoubanUrl(String detailDoubanUrl) {
		this.detailDoubanUrl = detailDoubanUrl;
	}

	public String getCurVideoId() {
		return curVideoId;
	}

	public void setCurVideoId(String curVideoId) {
		this.curVideoId = curVideoId;
	}

	public String getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	public String getDetailReleaseDate() {
		return detailReleaseDate;
	}

	public void setDetailReleaseDate(String detailReleaseDate) {
		this.detailReleaseDate = detailReleaseDate;
	}

	public int getDetailTotalTvNumber() {
		return detailTotalTvNumber;
	}

	public void setDetailTotalTvNumber(int detailTotalTvNumber) {
		this.detailTotalTvNumber = detailTotalTvNumber;
	}

	public int getSubsribeStatus() {
		return subsribeStatus;
	}

	public void setSubsribeStatus(int subsribeStatus) {
		this.subsribeStatus = subsribeStatus;
	}

	public String getDetailDuration() {
		return detailDuration;
	}

	public void setDetailDuration(String detailDuration) {
		this.detailDuration = detailDuration;
	}

	public List<VideoResource> getResourceList() {
		return resourceList;
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to that list
	 * show through getResourceList.
	 */
	public void setResourceList(List<VideoResource> resourceList) {
		this.resourceList = resourceList;
	}

	public String getDetailLanguage() {
		return detailLanguage;
	}

	public void setDetailLanguage(String detailLanguage) {
		this.detailLanguage = detailLanguage;
	}

	public String getDetaildoubanScore() {
		return detaildoubanScore;
	}

	public void setDetaildoubanScore(String detaildoubanScore) {
		this.detaildoubanScore = detaildoubanScore;
	}

	public String getCurResourceId() {
		return curResourceId;
	}

	public void setCurResourceId(String curResourceId) {
		this.curResourceId = curResourceId;
	}

	public String getCurVideoType() {
		return curVideoType;
	}

	public void setCurVideoType(String curVideoType) {
		this.curVideoType = curVideoType;
	}

	public String getTvNumber() {
		return tvNumber;
	}

	public void setTvNumber(String tvNumber) {
		this.tvNumber = tvNumber;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameUrl() {
		return gameUrl;
	}

	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}
}
