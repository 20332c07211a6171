/*
 * Keeps one ORMLite row per video in the FeedPlayedViewed table, counting how often it was played
 * and viewed.
 */
package com.rallezo.pocketplayer.entitys.log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;

@DatabaseTable(tableName = "FeedPlayedViewed")
public class FeedPlayedViewed extends BaseData{

    /**
     * id = true makes videoId the primary key supplied by the caller rather than generated, so
     * each video has at most one row; index adds an index on it.
     */
    @DatabaseField(canBeNull = false, id = true, index = true, columnName="videoId")
    private long videoId;

    @DatabaseField(columnName="playedCount")
    private int playedCount;

    @DatabaseField(columnName="viewedCount")
    private int viewedCount;

    public int getPlayedCount() {
        return playedCount;
    }

    public void setPlayedCount(int playedCount) {
        this.playedCount = playedCount;
    }

    public int getViewedCount() {
        return viewedCount;
    }

    public void setViewedCount(int viewedCount) {
        this.viewedCount = viewedCount;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

}
