/*
 * Loads every row of the Countries table once and exposes the rows as CountryInfo records for the
 * screens. The load runs on a background thread that the static initializer starts the first time
 * the class is used. That thread runs a DynamoDB scan and appends one CountryInfo per row to a
 * shared copy-on-write list. Readers get an unmodifiable view of that same list, so they see rows
 * as they arrive rather than a snapshot, and an early read may find it empty or partial.
 */
package com.cyrovik.demo;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.models.nosql.CountriesDO;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Country {

    // Copy-on-write, so the screens can read it while the scan thread adds to it.
    private static final List<CountryInfo> countryInfos = new CopyOnWriteArrayList<Country.CountryInfo>();
    /**
     * Created during class initialization, before the scan thread that uses it is started.
     */
    private static final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    private static PaginatedScanList<CountriesDO> results;
    private static Iterator<CountriesDO> resultsIterator;
    /**
     * Index into results for the loading loop; it only grows, so each row is added once.
     */
    private static int counter = 0;

    CountryFragment countryFragment = new CountryFragment();

    static {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
                    // The scan returns a lazily paged list, so size() and get() below may fetch
                    // further pages, and that network work stays on this thread.
                    results = mapper.scan(CountriesDO.class, scanExpression);
                    if (results != null) {
                        resultsIterator = results.iterator();
                        if (resultsIterator.hasNext()) {
                            while(counter < results.size()) {
                                // The user id is passed twice, becoming both name and countryName;
                                // icon and detail fill countryIcon and countryDetail.
                                addCountryInfo(results.get(counter).getUserId(), results.get(counter).getIcon(), results.get(counter).getUserId(), results.get(counter).getDetail());
                                counter++;
                            }
                        }
                    }
                } catch (AmazonClientException e) {
                    // With no network, or when the scan fails, the list keeps what it has; an
                    // exception left uncaught on this thread would end the app.
                    Log.e("Country", e.toString());
                }
            }
        };
        new Thread(runnable).start();
    }

    public static List<CountryInfo> getCountryInfoList() {
        return Collections.unmodifiableList(countryInfos);
    }

    /**
     * Compares case-sensitively and returns the first match, or null when none matches, which is
     * also the result before the background scan has added that row.
     */
    public static CountryInfo getCountryInfoByName(String countryName){
        for (CountryInfo countryInfo : countryInfos) {
            if(countryInfo.name.equals(countryName))
                return countryInfo;
        }
        return null;
    }

    private static void addCountryInfo(String countryName, String iconName, String regionName, String desc){
        CountryInfo cInfo = new CountryInfo(countryName,iconName,regionName,desc);
        countryInfos.add(cInfo);
    }

    /**
     * Holder for one country row: name is the key searched by getCountryInfoByName, while
     * countryName, countryIcon and countryDetail feed the list rows.
     */
    public static class CountryInfo {

        public String name;
        public String countryIcon;
        public String countryName;
        public String countryDetail;

        public CountryInfo(){ }

        public CountryInfo(String name, String countryIcon, String countryName, String countryDetail){
            this.name = name;
            this.countryIcon = countryIcon;
            this.countryName = countryName;
            this.countryDetail = countryDetail;
        }
    }
}
