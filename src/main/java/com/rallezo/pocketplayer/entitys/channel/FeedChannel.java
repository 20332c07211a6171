/*
 * Holds one channel's data as a plain bean extending BaseData: channel identity and counters,
 * subscription state, descriptive detail fields for a title, and the channel's list of FeedVideo
 * items, which fastjson reads and writes under the JSON key resourceList. Most members are paired
 * getters and setters with no logic. The few derived accessors convert stored codes to enums
 * (videoClass through VideoClass, subcribedStatus through the nested SubChannelStatus), join the
 * leading-role and category arrays into one string, and pick the first video. Subscription state
 * is kept as an int, so the int accessors and the enum accessors read and write the same field.
 */
package com.rallezo.pocketplayer.entitys.channel;

import com.alibaba.fastjson.annotation.JSONField;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.util.StringUtils;
import com.rallezo.pocketplayer.entitys.video.FeedType;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.List;

public class FeedChannel extends BaseData{
    private static final long serialVersionUID = -4332661149785402630L;
    private String id;
    private long channelId;
    private String channelName;
    private String channelDescription;
    private String sourceWebsite;
    /**
     * The annotation binds this field to the JSON name resourceList instead of videos, so renaming
     * the field leaves the JSON key unchanged. The list starts empty rather than null, but
     * setVideos can still store null.
     */
    @JSONField(name = "resourceList")
    private List<FeedVideo> videos = new ArrayList<FeedVideo>();
    private String subtitle;
    private String poster;
    private String detaildoubanScore;
    private String detailTrailerUrl;
    /**
     * Raw int code with no conversion in this class, unlike videoClass.
     */
    private int categoryType;
    /**
     * Stored as the enum itself, with no int code or parse step, unlike videoClass and
     * subcribedStatus.
     */
    private FeedType feedTypeEnum;

    /** 订阅数  */
    private int subscribeNum;
    /** 更新时间  */
    private String updateTime;
    /** 更新周期  */
    private String modifyTime;
    /** 已更新集数 */
    private String tvNumber;
    private int detailTotalTvNumber;

    /**
     * Under JavaBean naming the accessors isNewest and setNewest expose this as a property named
     * newest, not isNewest; isRecommend with setRecommend works the same way.
     */
    private boolean isNewest;

    private String channelImageUrl;
    private String role;
    private boolean processed;
    private String detailLanguage;
    /**
     * Starts as an empty array so getDetailLeadingRoleArrayStr gets a non-null array unless a
     * setter stores null; detailMovieCategory starts the same way.
     */
    private String[] detailLeadingRole = new String[0];
    private String detailReleaseDate;
    private String detailDescription;
    private String detailDoubanUrl;
    private String resourceImageUrl;
    private String detailDirecter;
    private String detailDistrict;
    private String[] detailMovieCategory = new String[0];
    private String detailDuration;
    /**
     * Stored as an int code; getVideoClassEmun turns it into a VideoClass through
     * VideoClass.parseVideoClass on each call.
     */
    private int videoClass;
    private String channelType;

    private boolean autoSub;
    private String createTime;

    private boolean onSquare;

    private int starLevel;

    private boolean isRecommend;

    private int unreadNum;
    private int limit;

    /**
     * Holds a SubChannelStatus value, 0 for NOSUB and 1 for SUBED, written directly by
     * setSubcribedStatus or through setSubsribedStatusEnum; any other int is read back as NOSUB by
     * the enum getter.
     */
    private int subcribedStatus;

    /**
     * Starts null, unlike videos and the arrays, so callers of getTagList must handle null.
     */
    private List<String> tagList;

    public String getRecReason() {
        return recReason;
    }

    public void setRecReason(String recReason) {
        this.recReason = recReason;
    }

    private String recReason;

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it alter this channel's
     * data.
     */
    public String[] getDetailLeadingRole() {
        return detailLeadingRole;
    }

    public void setDetailLeadingRole(String[] detailLeadingRole) {
        this.detailLeadingRole = detailLeadingRole;
    }

    /**
     * Passes the leading-role array and the caller's separator to StringUtils.getMergeArrayStr and
     * returns its result unchanged; nothing is cached, so the result reflects the array held at
     * call time.
     */
    public String getDetailLeadingRoleArrayStr(String split){
        return StringUtils.getMergeArrayStr(detailLeadingRole, split);
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public String[] getDetailMovieCategory() {
        return detailMovieCategory;
    }

    /**
     * Same as the leading-role variant, applied to detailMovieCategory.
     */
    public String getDetailMovieCategoryArrayStr(String split){
        return StringUtils.getMergeArrayStr(detailMovieCategory, split);
    }

    public void setDetailMovieCategory(String[] detailMovieCategory) {
        this.detailMovieCategory = detailMovieCategory;
    }

    public String getDetailTrailerUrl() {
        return detailTrailerUrl;
    }

    public void setDetailTrailerUrl(String detailTrailerUrl) {
        this.detailTrailerUrl = detailTrailerUrl;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getDetailDuration() {
        return detailDuration;
    }

    public void setDetailDuration(String detailDuration) {
        this.detailDuration = detailDuration;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getSourceWebsite() {
        return sourceWebsite;
    }

    public void setSourceWebsite(String sourceWebsite) {
        this.sourceWebsite = sourceWebsite;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDetaildoubanScore() {
        return detaildoubanScore;
    }

    public void setDetaildoubanScore(String detaildoubanScore) {
        this.detaildoubanScore = detaildoubanScore;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public void setSubscribeNum(int subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTvNumber() {
        return tvNumber;
    }

    public void setTvNumber(String tvNumber) {
        this.tvNumber = tvNumber;
    }

    public int getDetailTotalTvNumber() {
        return detailTotalTvNumber;
    }

    public void setDetailTotalTvNumber(int detailTotalTvNumber) {
        this.detailTotalTvNumber = detailTotalTvNumber;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDetailLanguage() {
        return detailLanguage;
    }

    public void setDetailLanguage(String detailLanguage) {
        this.detailLanguage = detailLanguage;
    }

    public String getChannelImageUrl() {
        return channelImageUrl;
    }

    public void setChannelImageUrl(String channelImageUrl) {
        this.channelImageUrl = channelImageUrl;
    }

    public int getDaysAhead() {
        return daysAhead;
    }

    public void setDaysAhead(int daysAhead) {
        this.daysAhead = daysAhead;
    }

    private int daysAhead;

    public boolean isNewest() {
        return isNewest;
    }

    public void setNewest(boolean isNewest) {
        this.isNewest = isNewest;
    }

    public String getDetailReleaseDate() {
        return detailReleaseDate;
    }

    public void setDetailReleaseDate(String detailReleaseDate) {
        this.detailReleaseDate = detailReleaseDate;
    }

    public String getDetailDescription() {
        return detailDescription;
    }

    public void setDetailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }

    public String getDetailDoubanUrl() {
        return detailDoubanUrl;
    }

    public void setDetailDoubanUrl(String detailDoubanUrl) {
        this.detailDoubanUrl = detailDoubanUrl;
    }

    public String getResourceImageUrl() {
        return resourceImageUrl;
    }

    public void setResourceImageUrl(String resourceImageUrl) {
        this.resourceImageUrl = resourceImageUrl;
    }

    public String getDetailDistrict() {
        return detailDistrict;
    }

    public void setDetailDistrict(String detailDistrict) {
        this.detailDistrict = detailDistrict;
    }

    public int getVideoClass() {
        return videoClass;
    }
    
    /**
     * Converts on every call, so the stored int stays the source of truth; what an unknown code
     * yields is decided by VideoClass.parseVideoClass.
     */
    public VideoClass getVideoClassEmun(){
        return VideoClass.parseVideoClass(videoClass);
    }

    public void setVideoClass(int videoClass) {
        this.videoClass = videoClass;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public boolean isAutoSub() {
        return autoSub;
    }

    public void setAutoSub(boolean autoSub) {
        this.autoSub = autoSub;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isOnSquare() {
        return onSquare;
    }

    public void setOnSquare(boolean onSquare) {
        this.onSquare = onSquare;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes what getFirstVideo returns.
     */
    public List<FeedVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<FeedVideo> videos) {
        this.videos = videos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public FeedType getFeedTypeEnum() {
        return feedTypeEnum;
    }

    public void setFeedTypeEnum(FeedType feedTypeEnum) {
        this.feedTypeEnum = feedTypeEnum;
    }

    /**
     * Maps subscription state to the int stored in subcribedStatus: NOSUB is 0 and SUBED is 1.
     */
    public enum SubChannelStatus{
        /** 未订阅*/NOSUB(0),
        /** 已订阅*/ SUBED(1);

        SubChannelStatus(int val){
            value = val;
        }

        /**
         * Package-visible and final, set only by the enum constructor.
         */
        final int value;

        public int getValue(){
            return value;
        }

        /**
         * Scans values() in order and returns the constant whose value matches; an unmatched int
         * falls through to NOSUB, so parserSubChannelStatus(1) gives SUBED while
         * parserSubChannelStatus(5) or parserSubChannelStatus(-1) gives NOSUB.
         */
        public static SubChannelStatus parserSubChannelStatus(int val){
            for(SubChannelStatus status : SubChannelStatus.values()){
                if(val == status.getValue()){
                    return status;
                }
            }
            return NOSUB;
        }
    }

    public int getSubcribedStatus() {
        return subcribedStatus;
    }

    public String getDetailDirecter() {
        return detailDirecter;
    }

    public void setDetailDirecter(String detailDirecter) {
        this.detailDirecter = detailDirecter;
    }

    public void setSubcribedStatus(int subcribedStatus) {
        this.subcribedStatus = subcribedStatus;
    }

    /**
     * Delegates to parserSubChannelStatus, so a stored value other than 0 or 1 reads back as
     * NOSUB.
     */
    public SubChannelStatus getSubsribedStatusEnum(){
        return SubChannelStatus.parserSubChannelStatus(subcribedStatus);
    }

    /**
     * Writes the literal 1 or 0 rather than status.getValue(); SUBED gives 1, while NOSUB and null
     * both give 0, so a null argument does not throw.
     */
    public void setSubsribedStatusEnum(SubChannelStatus status){
        if(status == SubChannelStatus.SUBED){
            subcribedStatus = 1;
        }else{
            subcribedStatus = 0;
        }
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    /**
     * Reads the list through getVideos and returns element 0, or null when the list is null or
     * empty, so callers must check for null. For a list of three videos it returns the first one
     * without removing it.
     */
    public FeedVideo getFirstVideo(){
        List<FeedVideo> videos = getVideos();
        if(videos != null && !videos.isEmpty()){
            return videos.get(0);
        }
        return null;
    }

}
