/*
 * Robolectric tests of navigation. They cover the drawer and its guest header, how back behaves,
 * the country to region to spot drill-down with search, the forecast screen and its timed switch
 * to °F, that screens the user has left stop changing, and leaving a spot before its data has
 * loaded. Lists fill in the background, so each step waits on the row titles with waitUntil.
 * Helper methods start the activity and wait for the two seeded countries before a test drills
 * down.
 */
package com.cyrovik;

import static com.cyrovik.AppDriver.list;
import static com.cyrovik.AppDriver.pickDrawerItem;
import static com.cyrovik.AppDriver.pickRow;
import static com.cyrovik.AppDriver.rows;
import static com.cyrovik.AppDriver.screen;
import static com.cyrovik.AppDriver.title;
import static com.cyrovik.AppDriver.waitMillis;
import static com.cyrovik.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrovik.demo.CountryFragment;
import com.cyrovik.demo.FeedbackFragment;
import com.cyrovik.demo.ForecastFragment;
import com.cyrovik.demo.LiveReportFragment;
import com.cyrovik.demo.Location;
import com.cyrovik.demo.LocationFragment;
import com.cyrovik.demo.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void startShowsDrawerAndHomeCountryList() {
        MainActivity activity = AppDriver.start();

        ListView drawer = activity.findViewById(R.id.nav_drawer_items);
        assertEquals(Arrays.asList("Countries", "Live Report", "Global Report", "Feedback"),
                Arrays.asList(drawer.getItemAtPosition(0), drawer.getItemAtPosition(1),
                        drawer.getItemAtPosition(2), drawer.getItemAtPosition(3)));
        TextView userName = activity.findViewById(R.id.userName);
        assertEquals("Guest", userName.getText().toString());
        // With no user signed in, the header background is the nav_drawer_no_user_background
        // color.
        assertEquals(activity.getColor(R.color.nav_drawer_no_user_background), ((ColorDrawable) userName.getBackground()).getColor());
        assertNotNull(((ImageView) activity.findViewById(R.id.userImage)).getDrawable());
        assertTrue(screen(activity) instanceof CountryFragment);
        assertEquals("Select Country", title(activity));
    }

    @Test
    public void backClosesAnOpenDrawerElseReturnsToThePreviousScreen() {
        MainActivity activity = AppDriver.start();
        pickDrawerItem(activity, "Feedback");
        assertTrue(screen(activity) instanceof FeedbackFragment);

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer's state changes at once. With the
        // drawer open, back only closes it and the screen stays. With it closed, back returns to
        // the country list.
        drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof FeedbackFragment);

        drawerLayout.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof CountryFragment);
    }

    @Test
    public void countryRowsShowNameAndDetail() {
        MainActivity activity = AppDriver.start();
        // The seeded data holds two countries.
        waitUntil("the countries", () -> rows(list(activity)).size() == 2);
        assertTrue(rows(list(activity)).contains(Arrays.asList("Australia", "East coast beaches and reef breaks")));
        assertTrue(rows(list(activity)).contains(Arrays.asList("United States", "Pacific point breaks")));
    }

    /**
     * The first text of each row is its title.
     */
    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (List<String> row : rows(list(activity))) {
            titles.add(row.get(0));
        }
        return titles;
    }

    /**
     * Polls until the titles match the expected names in any order, by equal size plus
     * containsAll. With no names given, it waits for an empty list.
     */
    private static void search(MainActivity activity, String query, String... expected) {
        ((EditText) activity.findViewById(R.id.edit_search)).setText(query);
        waitUntil("countries for " + query, () -> titles(activity).size() == expected.length
                && titles(activity).containsAll(Arrays.asList(expected)));
    }

    private static MainActivity startWithCountries() {
        MainActivity activity = AppDriver.start();
        waitUntil("the countries", () -> rows(list(activity)).size() == 2);
        return activity;
    }

    @Test
    public void searchFiltersCountriesCaseInsensitively() {
        // The upper-case query still matches "United States".
        search(startWithCountries(), "STATES", "United States");
    }

    @Test
    public void searchMatchesDetailAndEmptyOrUnmatchedQueries() {
        MainActivity activity = startWithCountries();
        // "reef" appears only in Australia's detail text, "zzz" matches nothing, and an empty
        // query shows both countries again.
        search(activity, "reef", "Australia");
        search(activity, "zzz");
        search(activity, "", "Australia", "United States");
    }

    @Test
    public void pickingACountryListsOnlyItsRegions() {
        MainActivity activity = startWithCountries();
        pickRow(activity, "Australia");
        assertEquals("Select Region", title(activity));
        waitUntil("the regions", () -> titles(activity).size() == 2);
        assertTrue(titles(activity).containsAll(Arrays.asList("New South Wales", "Queensland")));
    }

    @Test
    public void pickingARegionListsOnlyItsSpots() {
        MainActivity activity = startWithCountries();
        pickRow(activity, "Australia");
        pickRow(activity, "New South Wales");
        assertEquals("Select Location", title(activity));
        waitUntil("the spots", () -> titles(activity).size() == 2);
        assertTrue(titles(activity).containsAll(Arrays.asList("Bondi Beach", "Manly")));
    }

    @Test
    public void regionAndSpotMatchingIsExactAndCaseSensitive() {
        AppDriver.start();
        // The first call polls until the data has loaded. After that, a lower-case country or
        // region, or a region under the wrong country, gives an empty list.
        waitUntil("the regions", () -> Region.getRegionInfoList("Australia").size() == 2);
        assertEquals(0, Region.getRegionInfoList("australia").size());
        waitUntil("the spots", () -> Location.getLocationInfoList("Australia", "New South Wales").size() == 2);
        assertEquals(0, Location.getLocationInfoList("Australia", "new south wales").size());
        assertEquals(0, Location.getLocationInfoList("United States", "New South Wales").size());
    }

    @Test
    public void forecastShowsTheSpotTipAdMapAndLive() {
        MainActivity activity = startWithCountries();
        pickRow(activity, "Australia");
        pickRow(activity, "New South Wales");
        pickRow(activity, "Bondi Beach");
        assertTrue(screen(activity) instanceof ForecastFragment);
        assertEquals("Bondi Beach", title(activity));

        TextView waterTemp = activity.findViewById(R.id.waterTempText);
        waitUntil("the forecast", () -> waterTemp.getText().toString().equals("20°C"));
        // The rating must be exactly 3.0 (delta 0).
        assertEquals(3.0f, ((RatingBar) activity.findViewById(R.id.rateBar)).getRating(), 0);
        assertEquals("1.5 m SE", ((TextView) activity.findViewById(R.id.swellText)).getText().toString());
        assertEquals("10 s", ((TextView) activity.findViewById(R.id.periodText)).getText().toString());
        assertEquals("W offshore", ((TextView) activity.findViewById(R.id.windDirectionText)).getText().toString());
        TextView tip = activity.findViewById(R.id.proTipText);
        TextView ad = activity.findViewById(R.id.adText);
        waitUntil("the tip and ad", () -> tip.getText().length() > 0 && ad.getText().length() > 0);
        assertTrue(tip.getText().toString().matches("Pro Tip: (Paddle out|Check the tide|Wax your board).*"));
        assertTrue(ad.getText().toString().matches("Ad: (Boards and wetsuits for hire|Watch the best waves of the season)"));
        // Five seconds after load, the temperature switches to Fahrenheit: 20 × 9 / 5 + 32 = 68.0.
        waitUntil("°F after 5 s", () -> waterTemp.getText().toString().equals("68.0°F"));

        activity.findViewById(R.id.mapButton).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The map intent carries the spot's coordinates as a geo URI and names the maps app
        // package.
        assertEquals("geo:-33.8904,151.2743", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        activity.findViewById(R.id.liveButton).performClick();
        assertTrue(screen(activity) instanceof LiveReportFragment);
    }

    @Test
    public void leftScreensStopTheirWorkAndTheForecastStartsAgainOnReturn() {
        MainActivity activity = startWithCountries();
        // The adapters of the three list screens are kept so observers can be attached after the
        // user has left them.
        List<ListAdapter> left = new ArrayList<>();
        left.add(list(activity).getAdapter());
        pickRow(activity, "Australia");
        left.add(list(activity).getAdapter());
        pickRow(activity, "New South Wales");
        left.add(list(activity).getAdapter());
        pickRow(activity, "Bondi Beach");
        TextView waterTemp = activity.findViewById(R.id.waterTempText);
        waitUntil("the forecast", () -> waterTemp.getText().toString().equals("20°C"));

        activity.findViewById(R.id.liveButton).performClick();
        int[] changes = {0};
        DataSetObserver counter = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        for (ListAdapter adapter : left) {
            adapter.registerDataSetObserver(counter);
        }
        // 5.5 s is longer than the 5 s switch above. A forecast that was still running would have
        // shown °F, and a list that was still loading would have notified the counter.
        waitMillis(5500);
        assertEquals(0, changes[0]);
        assertEquals("20°C", waterTemp.getText().toString());

        activity.onBackPressed();
        // The view is looked up again because returning rebuilds the forecast screen, which starts
        // over at 20°C.
        TextView shownAgain = activity.findViewById(R.id.waterTempText);
        waitUntil("the forecast again", () -> shownAgain.getText().toString().equals("20°C"));
    }

    @Test
    public void theMapWaitsForTheSpotAndLeavingBeforeItLoadsIsSafe() {
        MainActivity activity = startWithCountries();
        pickRow(activity, "Australia");
        pickRow(activity, "New South Wales");
        waitUntil("the spot", () -> titles(activity).contains("Bondi Beach"));
        int position = titles(activity).indexOf("Bondi Beach");
        // Clicks the spot row and commits the screen change directly, without waiting for the
        // forecast to load.
        list(activity).performItemClick(null, position, position);
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.findViewById(R.id.mapButton).performClick();
        // Before the spot has loaded, the map button starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        // The wait gives the pending load time to finish after back is pressed. The spot list must
        // still be on screen afterwards.
        waitMillis(2000);
        assertTrue(screen(activity) instanceof LocationFragment);
    }
}
