/*
 * Maps one tip to the DynamoDB Tips table: a statement string keyed only by userId, with names
 * taken from the getter annotations.
 */
package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the Tips table, keyed by its userId.
 */
@DynamoDBTable(tableName = "Tips")
public class TipsDO {
    private String _userId;
    private String _statement;

    /**
     * Only key, so there is at most one tip item per userId value.
     */
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    @DynamoDBAttribute(attributeName = "statement")
    public String getStatement() {
        return _statement;
    }

    public void setStatement(final String _statement) {
        this._statement = _statement;
    }
}
