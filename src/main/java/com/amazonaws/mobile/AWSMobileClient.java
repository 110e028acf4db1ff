package com.amazonaws.mobile;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobilehelper.auth.IdentityManager;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

/**
 * The app's AWS glue: one instance, created by the start with the app's Context, holds the
 * identity manager and the DynamoDB mapper that the screens use. The endpoints come from the
 * SDK's region data.
 */
public class AWSMobileClient {
    private static final String LOG_TAG = AWSMobileClient.class.getSimpleName();

    /** The app's Cognito identity pool. */
    private static final String AMAZON_COGNITO_IDENTITY_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /** The region of the identity pool and of the DynamoDB tables. */
    private static final Regions AMAZON_REGION = Regions.US_EAST_1;

    private static AWSMobileClient instance;

    private final IdentityManager identityManager;
    private final DynamoDBMapper dynamoDBMapper;

    private AWSMobileClient(final Context context) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context, AMAZON_COGNITO_IDENTITY_POOL_ID, AMAZON_REGION);
        this.identityManager = new IdentityManager();

        AmazonDynamoDBClient dynamoDBClient = new AmazonDynamoDBClient(credentialsProvider);
        dynamoDBClient.setRegion(Region.getRegion(AMAZON_REGION));
        this.dynamoDBMapper = new DynamoDBMapper(dynamoDBClient);
    }

    /**
     * Creates the instance once; later calls keep the first one.
     */
    public static synchronized void initializeMobileClientIfNecessary(final Context context) {
        if (instance == null) {
            Log.d(LOG_TAG, "Initializing AWS Mobile Client...");
            instance = new AWSMobileClient(context.getApplicationContext());
        }
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public DynamoDBMapper getDynamoDBMapper() {
        return dynamoDBMapper;
    }
}
