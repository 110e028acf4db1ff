/*
 * Loads every row of the SpotDO table once per process into a static cache of places and serves
 * filtered views of it. The static block starts a background scan on first use of the class, so
 * early calls see only the rows added so far; LocationFragment rebuilds its list every second to
 * pick up later rows.
 */
package com.cyrovik.demo;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.models.nosql.SpotDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Location {

    /**
     * Holds the latest scan result; resultsIterator below serves only to test that it has a first
     * row.
     */
    private static PaginatedScanList<SpotDO> results;
    private static Iterator<SpotDO> resultsIterator;
    /**
     * Index of the next row to copy, starting at 0; only the scan thread advances it.
     */
    private static int counter;
    // Copy-on-write, so the screens can read it while the scan thread adds to it.
    private static final List<LocationInfo> locationInfos = new CopyOnWriteArrayList<>();
    /**
     * Reused output buffer: each getLocationInfoList call clears and refills it, so a view
     * returned earlier shows the newest filter.
     */
    private static final List<LocationInfo> returnLocation = new ArrayList<>();
    private final static DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();

    static {
        Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

                    results = mapper.scan(SpotDO.class, scanExpression);

                    if (results != null) {
                        resultsIterator = results.iterator();
                        if (resultsIterator.hasNext()) {
                            while (counter < results.size()) {
                               // Each row's user id fills both name and locationName, its country
                               // name fills both locationIcon and locationCountryName, and its
                               // location name becomes locationRegionName, the field the region
                               // filter matches.
                               addLocationInfo(results.get(counter).getUserId(), results.get(counter).getCountryName(),
                                        results.get(counter).getUserId(), results.get(counter).getCountryName(),
                                        results.get(counter).getLocationName());
                                counter++;
                            }
                        }
                    }
                } catch (AmazonClientException e) {
                    // With no network, or when the scan fails, the list keeps what it has; an
                    // exception left uncaught on this thread would end the app.
                    Log.e("Location", e.toString());
                }
            }
        };

        // The scan runs once per process; a failed scan leaves the cache as far as it got, with no
        // retry.
        new Thread(scanRunnable).start();
    }

    public static List<LocationInfo> getLocationInfoList(String country,String region) {
        returnLocation.clear();
        // A loop counter of its own: the static one belongs to the scan thread.
        for(int counter=0;counter<locationInfos.size();counter++) {
            // Exact, case-sensitive match on both fields, keeping scan order.
            if ((locationInfos.get(counter).locationCountryName.equals(country)) && (locationInfos.get(counter).locationRegionName.equals(region))) {
                returnLocation.add(locationInfos.get(counter));
            }
        }
        return Collections.unmodifiableList(returnLocation);
    }

    public static LocationInfo getLocationInfoByName(String name) {
        for (LocationInfo locationInfo : locationInfos) {
            // Matches on name, which holds the row's user id; the first match in scan order wins,
            // and null means none has loaded.
            if (locationInfo.name.equals(name)) {
                return locationInfo;
            }
        }

        return null;
    }

    private static void addLocationInfo(String name, String locationIcon, String locationName, String locationCountryName, String locationRegionName) {
        LocationInfo locationInfo = new LocationInfo(name, locationIcon, locationName, locationCountryName,locationRegionName);
        locationInfos.add(locationInfo);
    }

    public static class LocationInfo {
        public String name;
        public String locationIcon;
        public String locationName;
        public String locationCountryName;
        public String locationRegionName;

        public LocationInfo() {

        }

        public LocationInfo(String name, String locationIcon,String locationName,String locationCountryName,String locationRegionName) {
            this.name = name;
            this.locationIcon = locationIcon;
            this.locationName = locationName;
            this.locationCountryName = locationCountryName;
            this.locationRegionName = locationRegionName;

        }
    }
}
