/*
 * Maps one live report to the DynamoDB LiveReports table. CommentFragment loads a single instance
 * through the mapper by key and shows its userName and comment; the remaining fields carry the
 * report's time, media links and place name. Because userId is the only hash key, each userId
 * value has at most one report item.
 */
package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the LiveReports table, keyed by its userId.
 */
@DynamoDBTable(tableName = "LiveReports")
public class LiveReportsDO {
    private String _userId;
    private String _userName;
    /**
     * Stored as a string attribute, so any ordering by this value compares text, not a date or
     * number type.
     */
    private String _time;
    private String _comment;
    private String _imageUrl;
    private String _videoUrl;
    /**
     * Boxed Boolean, so an item saved without it loads back as null rather than false.
     */
    private Boolean _isVideo;
    private String _locationName;

    /**
     * The "reportId" argument that CommentFragment passes to mapper.load must equal this
     * attribute's value.
     */
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    @DynamoDBAttribute(attributeName = "userName")
    public String getUserName() {
        return _userName;
    }

    public void setUserName(final String _userName) {
        this._userName = _userName;
    }

    @DynamoDBAttribute(attributeName = "time")
    public String getTime() {
        return _time;
    }

    public void setTime(final String _time) {
        this._time = _time;
    }

    @DynamoDBAttribute(attributeName = "comment")
    public String getComment() {
        return _comment;
    }

    public void setComment(final String _comment) {
        this._comment = _comment;
    }

    @DynamoDBAttribute(attributeName = "imageUrl")
    public String getImageUrl() {
        return _imageUrl;
    }

    public void setImageUrl(final String _imageUrl) {
        this._imageUrl = _imageUrl;
    }

    @DynamoDBAttribute(attributeName = "videoUrl")
    public String getVideoUrl() {
        return _videoUrl;
    }

    public void setVideoUrl(final String _videoUrl) {
        this._videoUrl = _videoUrl;
    }

    @DynamoDBAttribute(attributeName = "isVideo")
    public Boolean getIsVideo() {
        return _isVideo;
    }

    public void setIsVideo(final Boolean _isVideo) {
        this._isVideo = _isVideo;
    }

    @DynamoDBAttribute(attributeName = "locationName")
    public String getLocationName() {
        return _locationName;
    }

    public void setLocationName(final String _locationName) {
        this._locationName = _locationName;
    }
}
