/*
 * Maps one surf spot to the DynamoDB Spot table, keyed only by userId. Every attribute, including
 * the rating, the swell and weather figures and the coordinates, is declared as a String, so the
 * mapper stores each of them as a string attribute and any arithmetic must parse it first.
 * countryName and locationName are plain text with no key role, so spots cannot be looked up by
 * them through a key load.
 */
package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the Spot table, keyed by its userId.
 */
@DynamoDBTable(tableName = "Spot")
public class SpotDO {
    private String _userId;
    private String _countryName;
    private String _locationName;
    /**
     * Rating and the wave and weather readings that follow are strings; a value such as "3" loads
     * back as the text "3", not a number.
     */
    private String _rate;
    private String _swell;
    private String _period;
    private String _windDirection;
    private String _waterTemp;
    private String _imageUrl;
    /**
     * Coordinates kept as text; a caller must parse them, for example Double.parseDouble("12.5")
     * gives 12.5, and parsing throws on null or non-numeric text.
     */
    private String _latitude;
    private String _longitude;

    /**
     * Sole hash key: one spot item per userId value.
     */
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    @DynamoDBAttribute(attributeName = "countryName")
    public String getCountryName() {
        return _countryName;
    }

    public void setCountryName(final String _countryName) {
        this._countryName = _countryName;
    }

    @DynamoDBAttribute(attributeName = "locationName")
    public String getLocationName() {
        return _locationName;
    }

    public void setLocationName(final String _locationName) {
        this._locationName = _locationName;
    }

    @DynamoDBAttribute(attributeName = "rate")
    public String getRate() {
        return _rate;
    }

    public void setRate(final String _rate) {
        this._rate = _rate;
    }

    @DynamoDBAttribute(attributeName = "swell")
    public String getSwell() {
        return _swell;
    }

    public void setSwell(final String _swell) {
        this._swell = _swell;
    }

    @DynamoDBAttribute(attributeName = "period")
    public String getPeriod() {
        return _period;
    }

    public void setPeriod(final String _period) {
        this._period = _period;
    }

    @DynamoDBAttribute(attributeName = "windDirection")
    public String getWindDirection() {
        return _windDirection;
    }

    public void setWindDirection(final String _windDirection) {
        this._windDirection = _windDirection;
    }

    @DynamoDBAttribute(attributeName = "waterTemp")
    public String getWaterTemp() {
        return _waterTemp;
    }

    public void setWaterTemp(final String _waterTemp) {
        this._waterTemp = _waterTemp;
    }

    @DynamoDBAttribute(attributeName = "imageUrl")
    public String getImageUrl() {
        return _imageUrl;
    }

    public void setImageUrl(final String _imageUrl) {
        this._imageUrl = _imageUrl;
    }

    @DynamoDBAttribute(attributeName = "latitude")
    public String getLatitude() {
        return _latitude;
    }

    public void setLatitude(final String _latitude) {
        this._latitude = _latitude;
    }

    @DynamoDBAttribute(attributeName = "longitude")
    public String getLongitude() {
        return _longitude;
    }

    public void setLongitude(final String _longitude) {
        this._longitude = _longitude;
    }
}
