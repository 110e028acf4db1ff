/*
 * Robolectric tests that drive the app through AppDriver and check the results against the backing
 * tables. They cover the Global Report list, the Feedback form (how the spinner position becomes a
 * topic in the stored comment), and direct calls to Menu, ProTip, RandomString and LiveReport.
 * Expected values are built from table scans rather than written in, so the tests follow whatever
 * rows are seeded. Tests that add or remove rows put them back in finally blocks, so later tests
 * see the same data even when an assertion fails. Results that load in the background are polled
 * with waitUntil.
 */
package com.cyrovik;

import static com.cyrovik.AppDriver.list;
import static com.cyrovik.AppDriver.mapper;
import static com.cyrovik.AppDriver.pickDrawerItem;
import static com.cyrovik.AppDriver.rows;
import static com.cyrovik.AppDriver.screen;
import static com.cyrovik.AppDriver.title;
import static com.cyrovik.AppDriver.waitMillis;
import static com.cyrovik.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.models.nosql.FeedbackDO;
import com.amazonaws.models.nosql.LiveReportsDO;
import com.amazonaws.models.nosql.TipsDO;
import com.cyrovik.demo.CountryFragment;
import com.cyrovik.demo.LiveReport;
import com.cyrovik.demo.Menu;
import com.cyrovik.demo.ProTip;
import com.cyrovik.demo.RandomString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalReportFeedbackTest {

    @Test
    public void globalReportListsEveryReportNewestFirst() {
        MainActivity activity = AppDriver.start();
        // The scan result is copied into an ArrayList so it can be sorted in place.
        List<LiveReportsDO> reports = new ArrayList<>(mapper().scan(LiveReportsDO.class, new DynamoDBScanExpression()));
        // The time strings are compared as text, newest first. A stored report with a null time
        // would make this comparator throw, so this test expects every row present to have a time.
        reports.sort(Comparator.comparing(LiveReportsDO::getTime).reversed());
        List<List<String>> expected = new ArrayList<>();
        for (LiveReportsDO report : reports) {
            // Each expected row is the name and the comment, the two texts that rows() reports for
            // a Global Report entry.
            expected.add(Arrays.asList(report.getUserName(), report.getComment()));
        }

        pickDrawerItem(activity, "Global Report");
        assertEquals("Global Report", title(activity));
        // The list fills in the background, so it is polled. List equality checks order as well as
        // content.
        waitUntil("every report", () -> rows(list(activity)).equals(expected));
    }

    /**
     * Starts a fresh activity, submits the form, and returns the stored row as "userName:
     * comment". The comment is stored as "<topic> ; <text>", so rows are matched on that suffix.
     * If several rows match, the last one scanned wins.
     */
    private static String submitFeedback(int topic, String text) {
        MainActivity activity = AppDriver.start();
        pickDrawerItem(activity, "Feedback");
        ((Spinner) activity.findViewById(R.id.firstQuestionSpinner)).setSelection(topic);
        ((EditText) activity.findViewById(R.id.answerText)).setText(text);
        activity.findViewById(R.id.submitButton).performClick();
        // After a submit, the app returns to the country screen.
        assertTrue(screen(activity) instanceof CountryFragment);
        // The lambda cannot assign a local variable, so a one-element array carries the match out
        // of it.
        String[] saved = new String[1];
        waitUntil("the feedback row", () -> {
            for (FeedbackDO feedback : mapper().scan(FeedbackDO.class, new DynamoDBScanExpression())) {
                if (feedback.getComment().endsWith(" ; " + text)) {
                    saved[0] = feedback.getUserName() + ": " + feedback.getComment();
                }
            }
            return saved[0] != null;
        });
        return saved[0];
    }

    @Test
    public void feedbackGreetsTheGuestAndSavesTopicAndText() {
        MainActivity activity = AppDriver.start();
        pickDrawerItem(activity, "Feedback");
        assertEquals("Hello, Guest\nHow can we help you?",
                ((TextView) activity.findViewById(R.id.startText)).getText().toString());

        // Spinner position 2 is stored as the topic "Idea", and the user with no login is named
        // "Guest".
        assertEquals("Guest: Idea ; more spots please", submitFeedback(2, "more spots please"));
        assertTrue(ShadowToast.showedToast("Thanks for the feedback!"));
    }

    @Test
    public void feedbackTopicFollowsTheSpinnerPosition() {
        // Positions 0 and 1 give "Others" and "Location". Together with position 2 in the test
        // above, three positions are covered.
        assertEquals("Guest: Others ; just saying hi", submitFeedback(0, "just saying hi"));
        assertEquals("Guest: Location ; add Uluwatu", submitFeedback(1, "add Uluwatu"));
    }

    @Test
    public void publicCallsThatNoScreenMakes() {
        AppDriver.start();
        assertEquals(Arrays.asList("Home", "Live"), Arrays.asList(
                Menu.getMenuInfoList().get(0).name, Menu.getMenuInfoList().get(1).name));
        // Lookups go by the short name ("Live") and return the entry holding the longer screen
        // title. An unknown name returns null, as the Settings check shows.
        assertEquals("Live Report", Menu.getMenuInfoByName("Live").menuTitle);
        assertEquals(R.mipmap.button_money, Menu.getMenuInfoByName("Home").menuIcon);
        assertNull(Menu.getMenuInfoByName("Settings"));

        List<String> tips = Arrays.asList("Paddle out through the channel, not the impact zone.",
                "Check the tide: many reefs only work at mid tide.", "Wax your board before every session.");
        ProTip proTip = new ProTip();
        // ProTip loads its tips in the background, so getTip() is polled until it returns one of
        // the three stored tips.
        waitUntil("a tip", () -> tips.contains(proTip.getTip()));

        // With no Tips rows there is no tip to give.
        List<TipsDO> stored = new ArrayList<>(mapper().scan(TipsDO.class, new DynamoDBScanExpression()));
        // The deleted rows are kept in stored so the finally block can save them back even if the
        // assertion fails.
        mapper().batchDelete(stored);
        try {
            ProTip noTips = new ProTip();
            noTips.getTip();
            // A fixed wait is used instead of waitUntil because success here means the tip stays
            // empty. The wait gives any load started by the first getTip() call time to finish.
            waitMillis(2000);
            assertEquals("", noTips.getTip());
        } finally {
            mapper().batchSave(stored);
        }

        // getRandomString returns exactly the requested number of ASCII letters and digits. A
        // length of 0 gives the empty string.
        assertTrue(new RandomString().getRandomString(20).matches("[a-zA-Z0-9]{20}"));
        assertEquals("", new RandomString().getRandomString(0));
    }

    @Test
    public void aSecondScanReloadsTheTableWithUndatedReportsLast() {
        AppDriver.start();
        LiveReport liveReport = new LiveReport();
        List<LiveReport.LiveInfo> infos = liveReport.getLiveInfoList();
        List<String> expected = new ArrayList<>();
        for (LiveReportsDO report : mapper().scan(LiveReportsDO.class, new DynamoDBScanExpression())) {
            expected.add(report.getUserId());
        }
        // The first scan is checked only by membership and size, not by order.
        waitUntil("the first scan", () -> ids(infos).containsAll(expected) && infos.size() == expected.size());

        // No time is set, so this row has a null time.
        LiveReportsDO undated = new LiveReportsDO();
        undated.setUserId("report-undated");
        undated.setUserName("Ivy");
        undated.setComment("No watch on me");
        mapper().save(undated);
        try {
            List<LiveReportsDO> reports = new ArrayList<>(mapper().scan(LiveReportsDO.class, new DynamoDBScanExpression()));
            // Expected order after the second scan: newest time first, and the null-time row last.
            reports.sort(Comparator.comparing(LiveReportsDO::getTime, Comparator.nullsLast(Comparator.reverseOrder())));
            List<String> newestFirst = new ArrayList<>();
            for (LiveReportsDO report : reports) {
                newestFirst.add(report.getUserId());
            }
            liveReport.getLiveInfoList();
            waitUntil("the second scan", () -> ids(infos).equals(newestFirst));
        } finally {
            mapper().delete(undated);
        }
    }

    /**
     * Collects each entry's name, which must equal the row's userId for the comparisons above to
     * hold. The loop walks an array copy, so the list the background scan is filling is never
     * walked by its own iterator.
     */
    private static List<String> ids(List<LiveReport.LiveInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (LiveReport.LiveInfo info : infos.toArray(new LiveReport.LiveInfo[0])) {
            ids.add(info.name);
        }
        return ids;
    }
}
