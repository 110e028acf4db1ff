package com.cyrovik.demo;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.models.nosql.LiveReportsDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Loads live reports from a DynamoDB scan on a background thread and keeps them as LiveInfo
 * entries, newest first.
 */
public class LiveReport {
    private PaginatedScanList<LiveReportsDO> results;
    private Iterator<LiveReportsDO> resultsIterator;
    // Synchronized, so callers can copy it while the scan thread fills and sorts it.
    private final List<LiveInfo> liveInfos = Collections.synchronizedList(new ArrayList<LiveInfo>());
    private int counter = 0;
    private final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    /**
     * Returns at once. liveInfos is filled and then sorted later, on the new thread.
     */
    public void getLiveReport() {
        Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {
                // One scan at a time fills the list, and each fills it afresh from the first row.
                synchronized (LiveReport.this) {
                    counter = 0;
                    liveInfos.clear();
                    try {
                        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

                        // A PaginatedScanList fetches pages as it is read, so size() and get()
                        // below can make network calls. That is why this runs off the main thread.
                        results = mapper.scan(LiveReportsDO.class, scanExpression);

                        if (results != null) {
                            resultsIterator = results.iterator();
                            if (resultsIterator.hasNext()) {
                                while (counter < results.size()) {
                                    // Field mapping: userId goes to name, imageUrl to liveImage,
                                    // userName to liveName, time to liveDate, and comment to
                                    // liveComment.
                                    addLiveInfo(results.get(counter).getUserId(), results.get(counter).getImageUrl(),
                                            results.get(counter).getUserName(), results.get(counter).getTime(),
                                            results.get(counter).getComment());
                                    counter++;
                                }
                            }
                        }
                    } catch (AmazonClientException e) {
                        // With no network, or when the scan fails, the list keeps what it has; an
                        // exception left uncaught on this thread would end the app.
                        Log.e("LiveReport", e.toString());
                    }

                    // Newest reports first.
                    Collections.sort(liveInfos, new Comparator<LiveInfo>() {
                        @Override
                        public int compare(LiveInfo o1, LiveInfo o2) {
                            // Reports without a date go last. Dates compare as text, so the order
                            // is by time only if the text order matches time order.
                            if(o1.liveDate != null && o2.liveDate != null) {
                                return o2.liveDate.compareTo(o1.liveDate);
                            }
                            else
                                return o1.liveDate == null ? (o2.liveDate == null ? 0 : 1) : -1;
                        }
                    });
                }
            }
        };

        new Thread(scanRunnable).start();
    }

    /**
     * Starts a new scan and returns a read-only view straight away. The view shows the rows that
     * the latest scan has added so far.
     */
    public List<LiveInfo> getLiveInfoList() {
        getLiveReport();
        return Collections.unmodifiableList(liveInfos);
    }

    private void addLiveInfo(String name,String liveImage,String liveName,String liveDate,String liveComment) {
        LiveInfo liveInfo = new LiveInfo(name, liveImage, liveName, liveDate,liveComment);
        liveInfos.add(liveInfo);
    }

    public static class LiveInfo {
        public String name;
        public String liveImage;
        public String liveName;
        public String liveDate;
        public String liveComment;

        public LiveInfo() {

        }

        public LiveInfo(String name, String liveImage,String liveName,String liveDate,String liveComment) {
            this.name = name;
            this.liveImage = liveImage;
            this.liveName = liveName;
            this.liveDate = liveDate;
            this.liveComment = liveComment;

        }
    }
}
