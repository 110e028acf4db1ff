package com.cyrovik;

import static com.cyrovik.AppDriver.list;
import static com.cyrovik.AppDriver.pickRow;
import static com.cyrovik.AppDriver.rows;
import static com.cyrovik.AppDriver.screen;
import static com.cyrovik.AppDriver.texts;
import static com.cyrovik.AppDriver.title;
import static com.cyrovik.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cyrovik.demo.CountryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void startShowsDrawerAndHomeCountryList() {
        MainActivity activity = AppDriver.start();

        ListView drawer = activity.findViewById(R.id.nav_drawer_items);
        assertEquals(Arrays.asList("Countries", "Live Report", "Global Report", "Feedback"),
                Arrays.asList(drawer.getItemAtPosition(0), drawer.getItemAtPosition(1),
                        drawer.getItemAtPosition(2), drawer.getItemAtPosition(3)));
        assertEquals("Guest", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertTrue(screen(activity) instanceof CountryFragment);
        assertEquals("Select Country", title(activity));
    }

    @Test
    public void countryRowsShowNameAndDetail() {
        MainActivity activity = AppDriver.start();
        waitUntil("the countries", () -> rows(list(activity)).size() == 2);
        assertTrue(rows(list(activity)).contains(Arrays.asList("Australia", "East coast beaches and reef breaks")));
        assertTrue(rows(list(activity)).contains(Arrays.asList("United States", "Pacific point breaks")));
    }
}
