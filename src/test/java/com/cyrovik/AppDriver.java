/*
 * Test helpers that run the app under Robolectric and work it as a user would. start launches
 * MainActivity through the package's launch intent; screen, list, rows and title read what the
 * current fragment shows, and pickDrawerItem and pickRow click items found by their visible text.
 * Waiting idles the main looper in 100 ms slices of simulated time while real time passes for
 * background threads, and fails the test after 20 real seconds.
 */
package com.cyrovik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would, against the stand-in services: starts MainActivity from its
 * launcher intent, picks drawer items and list rows, and waits for the app's background work.
 */
final class AppDriver {
    /**
     * Static helpers only; no instances.
     */
    private AppDriver() {
    }

    static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyrovik");
        // setup drives the activity through create, start and resume, so onCreate has run and the
        // home screen is requested before this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static DynamoDBMapper mapper() {
        // Meaningful only after start, because MainActivity.onCreate creates the client; before
        // that, defaultMobileClient returns null.
        return AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    }

    /** Runs the main looper and lets background threads work until the condition holds (20 s). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round advances the looper's clock by 100 ms and runs the work that falls due,
            // so about ten rounds reach the first one-second refresh in GlobalReportFragment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that turns true on the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives background threads such as mapper loads time to run, since
                // idling only runs the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper and lets background threads work for the given real time. */
    static void waitMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Goes through waitUntil so the looper keeps being idled; waitMillis(500) returns on the
        // first round after 500 ms of real time, with roughly 100 ms of simulated time added per
        // round meanwhile.
        waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    static Fragment screen(MainActivity activity) {
        // Idles first so that fragment transactions queued by a click are committed before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static void pickDrawerItem(MainActivity activity, String label) {
        ListView drawer = activity.findViewById(R.id.nav_drawer_items);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Compares the adapter item itself with the label, so this matches only when the
            // drawer's items are strings equal to the label.
            if (drawer.getItemAtPosition(i).equals(label)) {
                // With a null view, performItemClick still calls the list's item click listener
                // with that position and id.
                drawer.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer item " + label);
    }

    static ListView list(MainActivity activity) {
        return screen(activity).getView().findViewById(android.R.id.list);
    }

    /** Waits for the screen's list to show a row with the text, and picks that row. */
    static void pickRow(MainActivity activity, String text) {
        // The list is fetched again on each check because the screen may be replaced while
        // waiting.
        waitUntil("a row " + text, () -> rowIndex(list(activity), text) >= 0);
        ListView list = list(activity);
        int position = rowIndex(list, text);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rowIndex(ListView list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // contains matches a whole text, not a substring: "Bali" does not match a row that
            // reads "Bali, Indonesia".
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of each row that the list's adapter makes. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // The adapter is checked on every round; with no adapter the result is empty, and rowIndex
        // then returns -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a new row view (null convertView), so the texts come from the data
        // even for rows scrolled off screen.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth first, in child order, so a row with a title view before a subtitle view gives
        // [title, subtitle].
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static String title(MainActivity activity) {
        // Reads the title that each fragment sets in onViewCreated, for example "Comment" on
        // CommentFragment.
        return activity.getSupportActionBar().getTitle().toString();
    }
}
