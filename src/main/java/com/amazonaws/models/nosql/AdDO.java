/*
 * Maps one ad to and from the DynamoDB Ads table: DynamoDBMapper reads the annotations on the
 * getters to name each attribute and treats the userId getter as the hash key, calling the setters
 * to fill an instance it loads and the getters to build an item it saves. Every field is a boxed
 * type whose default is null, so a getter returns null until its setter has been called or a
 * loaded item supplied that attribute.
 */
package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the Ads table, keyed by its userId (DynamoDB table names have at least three
 * characters).
 */
@DynamoDBTable(tableName = "Ads")
public class AdDO {
    /**
     * The only key, so the table holds at most one ad per userId value.
     */
    private String _userId;
    private String _adName;
    private String _webUrl;
    /**
     * Declared as Double, so the mapper stores the phone number as a DynamoDB number attribute
     * rather than a string.
     */
    private Double _phoneNumber;
    private String _email;
    private String _statement;
    private String _imageUrl;
    private String _videoUrl;
    /**
     * Boolean, not boolean, so null stays distinct from false for both flags.
     */
    private Boolean _isVideo;
    private Boolean _isWebsite;

    /**
     * The mapper reads this annotation on the getter, not on the field; moving it to another
     * getter changes which attribute is the table's key.
     */
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    /**
     * Attribute names here must match the stored items' names exactly; an item without a matching
     * attribute leaves that field null after a load.
     */
    @DynamoDBAttribute(attributeName = "adName")
    public String getAdName() {
        return _adName;
    }

    public void setAdName(final String _adName) {
        this._adName = _adName;
    }

    @DynamoDBAttribute(attributeName = "webUrl")
    public String getWebUrl() {
        return _webUrl;
    }

    public void setWebUrl(final String _webUrl) {
        this._webUrl = _webUrl;
    }

    @DynamoDBAttribute(attributeName = "phoneNumber")
    public Double getPhoneNumber() {
        return _phoneNumber;
    }

    public void setPhoneNumber(final Double _phoneNumber) {
        this._phoneNumber = _phoneNumber;
    }

    @DynamoDBAttribute(attributeName = "email")
    public String getEmail() {
        return _email;
    }

    public void setEmail(final String _email) {
        this._email = _email;
    }

    @DynamoDBAttribute(attributeName = "statement")
    public String getStatement() {
        return _statement;
    }

    public void setStatement(final String _statement) {
        this._statement = _statement;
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

    @DynamoDBAttribute(attributeName = "isWebsite")
    public Boolean getIsWebsite() {
        return _isWebsite;
    }

    public void setIsWebsite(final Boolean _isWebsite) {
        this._isWebsite = _isWebsite;
    }
}
