/*
 * Maps one country record to the DynamoDB Countries table; the mapper takes the attribute names
 * from the getter annotations and uses userId as the sole hash key, so the table holds one item
 * per userId value.
 */
package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the Countries table, keyed by its userId.
 */
@DynamoDBTable(tableName = "Countries")
public class CountriesDO {
    private String _userId;
    private String _icon;
    private String _detail;

    /**
     * A load by key must pass this userId value; icon and detail stay null when the stored item
     * lacks them.
     */
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    @DynamoDBAttribute(attributeName = "icon")
    public String getIcon() {
        return _icon;
    }

    public void setIcon(final String _icon) {
        this._icon = _icon;
    }

    @DynamoDBAttribute(attributeName = "detail")
    public String getDetail() {
        return _detail;
    }

    public void setDetail(final String _detail) {
        this._detail = _detail;
    }
}
