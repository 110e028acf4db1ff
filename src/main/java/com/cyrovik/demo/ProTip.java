/*
 * Picks a random tip statement from the TipsDO table. Each getTip call starts a scan on a new
 * thread and returns the tip chosen so far at once, so the result of that scan appears only on a
 * later call. The worker thread loads the rows, then hands them to the UI thread, which copies
 * them into tipList and picks one; counter, tipList and tipString are changed only there.
 */
package com.cyrovik.demo;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.mobilehelper.util.ThreadUtils;
import com.amazonaws.models.nosql.TipsDO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ProTip{

    private static PaginatedScanList<TipsDO> results;
    private static Iterator<TipsDO> resultsIterator;
    private final static DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();

    ArrayList<String> tipList=new ArrayList<>();

    private int counter=0;

    private String tipString="";

    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
    final PaginatedScanList<TipsDO> result = mapper.scan(TipsDO.class, scanExpression);

    public void scanTips() {
        Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {

                DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

                final PaginatedScanList<TipsDO> result = mapper.scan(TipsDO.class, scanExpression);
                // size() loads every page here, off the main thread, so reading the list below
                // makes no network call.
                result.size();

                // Statements are appended, so tipList keeps those of earlier scans and each pick
                // draws from all of them.
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        counter = 0;
                        while (counter < result.size()) {
                            tipList.add(result.get(counter).getStatement());
                            counter++;
                        }
                        // Pick a random tip from the list. nextInt needs a positive bound, so with no
                        // tips the tip stays as it is.
                        if (tipList.isEmpty())
                            return;
                        Random random = new Random();
                        // nextInt gives 0 up to size minus 1; with 3 tips, i is 0, 1 or 2.
                        int i = random.nextInt(tipList.size());
                        tipString = tipList.get(i);
                    }
                });
            }
        };
        new Thread(scanRunnable).start();
    }

    /**
     * Returns at once, before the scan it starts finishes; the first call gives the initial value.
     */
    public String getTip() {
        scanTips();
        return tipString;
    }
}
