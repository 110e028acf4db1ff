/*
 * Maps one feedback entry to the DynamoDB Feedback table, with userName and comment as plain
 * string attributes and userId as the sole hash key.
 */
package com.amazonaws.models.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the Feedback table, keyed by its userId.
 */
@DynamoDBTable(tableName = "Feedback")
public class FeedbackDO {
    private String _userId;
    private String _userName;
    private String _comment;

    /**
     * Being the only key, a second feedback item saved under the same userId lands on the same
     * table item as the first.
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

    @DynamoDBAttribute(attributeName = "comment")
    public String getComment() {
        return _comment;
    }

    public void setComment(final String _comment) {
        this._comment = _comment;
    }
}
