/*
 * Loads every row of the LocationsDO table once per process into a static cache of regions and
 * serves per-country views of it. The static block starts a background scan on first use of the
 * class, so early calls see only the rows added so far; RegionFragment rebuilds its list every
 * second to pick up later rows. Reads use the copy-on-write cache without locking.
 */
package com.cyrovik.demo;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.models.nosql.LocationsDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Region {

    private static PaginatedScanList<LocationsDO> results;
    private static Iterator<LocationsDO> resultsIterator;
    /**
     * Index of the next row to copy, starting at 0; only the scan thread advances it.
     */
    private static int counter;
    // Copy-on-write, so the screens can read it while the scan thread adds to it.
    private static final List<RegionInfo> regionInfos = new CopyOnWriteArrayList<>();
    /**
     * Reused buffer: each getRegionInfoList call clears and refills it, so a view returned earlier
     * shows the newest filter.
     */
    private static final List<RegionInfo> returnRegion = new ArrayList<>();
    private final static DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();

    static {
        Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

                    // The mapper returns the rows as a list that loads its pages from the table
                    // while it is read, here on the background thread.
                    results = mapper.scan(LocationsDO.class, scanExpression);

                    if (results != null) {
                        resultsIterator = results.iterator();
                        if (resultsIterator.hasNext()) {
                            while (counter < results.size()) {
                                // Each row's user id fills both name and regionName, icon becomes
                                // regionIcon, detail becomes regionDetail, and country name
                                // becomes regionCountryName, the field the country filter matches.
                                addRegionInfo(results.get(counter).getUserId(), results.get(counter).getIcon(),
                                        results.get(counter).getUserId(), results.get(counter).getDetail(),
                                        results.get(counter).getCountryName());
                                counter++;
                            }
                        }
                    }
                } catch (AmazonClientException e) {
                    // With no network, or when the scan fails, the list keeps what it has; an
                    // exception left uncaught on this thread would end the app.
                    Log.e("Region", e.toString());
                }
            }
        };

        // The scan runs once per process; a failed scan leaves the cache as far as it got, with no
        // retry.
        new Thread(scanRunnable).start();
    }

    public static List<RegionInfo> getRegionInfoList(String country) {
        returnRegion.clear();
        // A loop counter of its own: the static one belongs to the scan thread.
        for(int counter=0;counter<regionInfos.size();counter++) {
           // Exact, case-sensitive match, keeping scan order.
           if (regionInfos.get(counter).regionCountryName.equals(country)) {
                returnRegion.add(regionInfos.get(counter));
            }
        }
        return Collections.unmodifiableList(returnRegion);
    }

    public static RegionInfo getRegionInfoByName(String name) {
        for (RegionInfo regionInfo : regionInfos) {
            // Matches on name, which holds the row's user id; the first match in scan order wins,
            // and null means none has loaded.
            if (regionInfo.name.equals(name)) {
                return regionInfo;
            }
        }

        return null;
    }

    private static void addRegionInfo(String name, String regionIcon, String regionName, String regionDetail, String regionCountryName) {
        RegionInfo regionInfo = new RegionInfo(name, regionIcon, regionName, regionDetail,regionCountryName);
        regionInfos.add(regionInfo);
    }

    public static class RegionInfo {
        public String name;
        public String regionIcon;
        public String regionName;
        public String regionDetail;
        public String regionCountryName;

        public RegionInfo() {

        }

        public RegionInfo(String name, String regionIcon,String regionName,String regionDetail,String regionCountryName) {
            this.name = name;
            this.regionIcon = regionIcon;
            this.regionName = regionName;
            this.regionDetail = regionDetail;
            this.regionCountryName = regionCountryName;

        }
    }
}
