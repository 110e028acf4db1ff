/*
 * Robolectric tests of the Live Report feed. They cover ordering, the ad row, the share, comment
 * and video actions, ad buttons, undated reports, photo and video posting with uploads to the
 * bucket, deleting one's own report, pull to refresh, and the storage permission request. Extra
 * rows are saved through the mapper before the feed opens and deleted in finally blocks. Where
 * Android itself would act (the camera writing its output, starting TransferService, the user
 * granting a permission), the test does that step by hand. Uploaded objects are checked with a
 * separate S3 client from bucket().
 */
package com.cyrovik;

import static com.cyrovik.AppDriver.list;
import static com.cyrovik.AppDriver.mapper;
import static com.cyrovik.AppDriver.pickDrawerItem;
import static com.cyrovik.AppDriver.row;
import static com.cyrovik.AppDriver.rowIndex;
import static com.cyrovik.AppDriver.rows;
import static com.cyrovik.AppDriver.screen;
import static com.cyrovik.AppDriver.texts;
import static com.cyrovik.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.models.nosql.AdDO;
import com.amazonaws.models.nosql.LiveReportsDO;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.cyrovik.demo.CommentFragment;
import com.cyrovik.demo.LiveReportFragment;
import com.cyrovik.demo.VideoFragment;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LiveReportTest {

    private static MainActivity openFeed() {
        // The one-argument overload lets a test start the activity, save its own rows, and only
        // then open the feed.
        return openFeed(AppDriver.start());
    }

    private static MainActivity openFeed(MainActivity activity) {
        pickDrawerItem(activity, "Live Report");
        // The feed counts as loaded once the row with this seeded comment is present.
        waitUntil("the feed", () -> rowIndex(list(activity), "Dawn patrol, clean lines") >= 0);
        return activity;
    }

    private static LiveReportsDO report(String id, String name, String time, String comment) {
        LiveReportsDO report = new LiveReportsDO();
        report.setUserId(id);
        report.setUserName(name);
        report.setTime(time);
        report.setComment(comment);
        report.setImageUrl("https://media-cdn.example/" + id);
        report.setVideoUrl("null");
        report.setIsVideo(false);
        return report;
    }

    private static View find(ListView list, int id, String comment) {
        // Returns the view with the given id inside the first row whose texts include the comment.
        return row(list, rowIndex(list, comment)).findViewById(id);
    }

    private static AlertDialog latestDialog() {
        // The cast expects the app to show support-library AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedShowsReportsNewestFirstWithAdAndOpensShareCommentAndVideo() {
        // The displayed times depend on the default time zone. Fixing it to UTC makes "Dec 14,
        // 5:50 AM" below the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MainActivity activity = openFeed();
        ListView list = list(activity);

        List<String> order = new ArrayList<>();
        for (List<String> row : rows(list)) {
            // Keeps only rows with more than two texts whose first text is one of the five seeded
            // names, so the order of just those reports can be compared.
            if (row.size() > 2 && row.get(0).matches("Tom|Ana|Leo|Mia|Kai")) {
                order.add(row.get(0));
            }
        }
        assertEquals(List.of("Tom", "Ana", "Leo", "Mia", "Kai"), order);
        assertTrue(list.getAdapter().getCount() > 5);
        // Position 5, right after the first five reports, holds the ad.
        assertNotNull(row(list, 5).findViewById(R.id.adImageView));
        // The second text of a report row is its formatted time.
        assertEquals("Dec 14, 5:50 AM", texts(row(list, rowIndex(list, "Tom"))).get(1));

        View video = find(list, R.id.reportImageView, "Watch the set at the point");
        find(list, R.id.shareButton, "Dawn patrol, clean lines").performClick();
        // Share starts a chooser. The wrapped intent's text is the report's image URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://media-cdn.example/report-5",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        find(list, R.id.commentButton, "Dawn patrol, clean lines").performClick();
        assertTrue(screen(activity) instanceof CommentFragment);
        // The comment screen loads its data in the background, so its texts are polled.
        waitUntil("the comment", () -> texts(screen(activity).getView()).contains("Dawn patrol, clean lines"));
        assertTrue(texts(screen(activity).getView()).contains("Tom"));

        video.performClick();
        Fragment videoScreen = screen(activity);
        assertTrue(videoScreen instanceof VideoFragment);
        // The clicked report's video URL reaches VideoFragment as the "videoUrl" argument.
        assertEquals("https://media-cdn.example/report-3.mp4", videoScreen.getArguments().getString("videoUrl"));
    }

    @Test
    public void adButtonsNeedAnEmailOrPhoneNumber() {
        // An ad stored with a video URL but with no video flag and no phone number.
        AdDO partial = new AdDO();
        partial.setUserId("ad-partial");
        partial.setAdName("Tide Charts");
        partial.setStatement("Tides for every break");
        partial.setEmail("tides@charts.example");
        partial.setVideoUrl("https://media-cdn.example/tides.mp4");
        MainActivity activity = AppDriver.start();
        mapper().save(partial);
        try {
            ListView list = list(openFeed(activity));
            Map<String, List<Boolean>> seen = new HashMap<>();
            // The ad at position 5 changes between polls. Each distinct ad name is recorded with
            // the enabled state of its text, email and call buttons until three ads have been
            // seen.
            waitUntil("each ad", () -> {
                View ad = row(list, 5);
                seen.put(texts(ad).get(0), List.of(ad.findViewById(R.id.textButton).isEnabled(),
                        ad.findViewById(R.id.emailButton).isEnabled(), ad.findViewById(R.id.callButton).isEnabled()));
                return seen.size() == 3;
            });
            assertEquals(List.of(true, true, true), seen.get("Beach Surf Shop"));
            assertEquals(List.of(false, false, false), seen.get("Wave Films"));
            // With an email but no phone number, only the email button is enabled, so text and
            // call both depend on the phone number.
            assertEquals(List.of(false, true, false), seen.get("Tide Charts"));
        } finally {
            mapper().delete(partial);
        }
    }

    @Test
    public void aReportWithoutATimeShowsLastWithoutADate() {
        MainActivity activity = AppDriver.start();
        LiveReportsDO undated = report("report-undated", "Ivy", null, "No watch on me");
        mapper().save(undated);
        try {
            ListView list = list(openFeed(activity));
            waitUntil("the undated report", () -> rowIndex(list, "No watch on me") >= 0);
            int position = rowIndex(list, "No watch on me");
            // A report with no time shows an empty time text.
            assertEquals("", texts(row(list, position)).get(1));
            // Every row after the undated report is an ad, so it sorts after all dated reports.
            for (int i = position + 1; i < list.getAdapter().getCount(); i++) {
                assertNotNull(row(list, i).findViewById(R.id.adImageView));
            }
        } finally {
            mapper().delete(undated);
        }
    }

    @Test
    public void postingAPhotoStoresTheReportAndUploadsTheImage() {
        // With the permission already granted, the picker goes straight to the camera. The last
        // test covers the case where it is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openFeed();

        activity.findViewById(R.id.cameraButton).performClick();
        // Picker item 0 takes a photo. Item 2, used below, records a video.
        latestDialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera result returns a 40 by 30 bitmap in the "data" extra.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

        // A photo needs one upload. A video needs two: the thumbnail and the video.
        postWithComment("Posted from the beach", 1);

        LiveReportsDO saved = saved("Posted from the beach");
        assertEquals("Guest", saved.getUserName());
        // The saved time must begin with the current date and hour in yyyy-MM-dd'T'HH form, using
        // the local zone.
        assertTrue(saved.getTime().startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH").format(new java.util.Date())));
        // The image is stored in the bucket under the report's userId.
        assertTrue(bucket().getObjectMetadata("live-reports-images", saved.getUserId()).getContentLength() > 0);
    }

    @Test
    public void recordingAVideoStoresAVideoReportAndUploadsThumbnailAndVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openFeed();

        activity.findViewById(R.id.cameraButton).performClick();
        latestDialog().getListView().performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

        // The device's part: the camera app records the video where the intent asks for it.
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Files.write(Paths.get(path), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Gives the file metadata and a 320 by 240 frame at 2,000,000 microseconds (2 s into the
        // 4000 ms duration) so a thumbnail can be read from it.
        ShadowMediaMetadataRetriever.addFrame(path, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The result intent is empty because the video was written to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        postWithComment("Recorded at the point", 2);

        LiveReportsDO saved = saved("Recorded at the point");
        assertTrue(saved.getIsVideo());
        assertTrue(saved.getVideoUrl().endsWith(".mp4"));
        AmazonS3Client s3 = bucket();
        String key = saved.getUserId();
        // Uploads finish in the background. The prefix listing must show two objects: the
        // thumbnail under key and the video under key + ".mp4".
        waitUntil("the video in the bucket", () -> s3.listObjects("live-reports-images", key).getObjectSummaries().size() == 2);
        assertTrue(s3.getObjectMetadata("live-reports-images", key).getContentLength() > 0);
        assertEquals(12, s3.getObjectMetadata("live-reports-images", key + ".mp4").getContentLength());
    }

    /**
     * Enters the comment and posts; then plays the host's part: Android starts TransferService
     * once for each upload that the app asks for. Waits until the image upload completes.
     */
    private static void postWithComment(String comment, int uploads) {
        AlertDialog commentDialog = latestDialog();
        ((EditText) findEditText(commentDialog.getWindow().getDecorView())).setText(comment);
        commentDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Started services are read from the shadow of the application context held by
        // FacebookSdk.
        Application uploader = (Application) FacebookSdk.getApplicationContext();
        int[] started = new int[1];
        waitUntil("the transfer service", () -> {
            // Each poll takes at most one started intent. Intents that are not for TransferService
            // are dropped.
            Intent next = shadowOf(uploader).getNextStartedService();
            if (next != null && next.getComponent() != null
                    && TransferService.class.getName().equals(next.getComponent().getClassName())) {
                // Each upload gets a newly built service. The start ids run 1, 2 and so on.
                Robolectric.buildService(TransferService.class, next).create().startCommand(0, ++started[0]);
            }
            // Polling stops once the number of services started equals uploads: 1 for a photo, 2
            // for a video.
            return started[0] == uploads;
        });
        waitUntil("the upload", () -> ShadowToast.showedToast("File Upload Complete"));
    }

    private static LiveReportsDO saved(String comment) {
        // If several rows carry the comment, the last one scanned is returned. If none does, the
        // assertion fails.
        LiveReportsDO saved = null;
        for (LiveReportsDO report : mapper().scan(LiveReportsDO.class, new DynamoDBScanExpression())) {
            if (comment.equals(report.getComment())) {
                saved = report;
            }
        }
        assertNotNull(saved);
        return saved;
    }

    private static AmazonS3Client bucket() {
        // The client and its credentials both use US_EAST_1, the region the upload checks read
        // from.
        AmazonS3Client s3 = new AmazonS3Client(new CognitoCachingCredentialsProvider(
                RuntimeEnvironment.getApplication(), "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1));
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));
        return s3;
    }

    /**
     * A depth-first search that returns the first EditText under view, or null if there is none.
     * The loop condition checks for ViewGroup on every pass, so a plain view ends the loop at
     * once.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void onlyOwnReportsCanBeDeletedAndCancelKeepsThem() {
        MainActivity activity = AppDriver.start();
        // The user name "Guest" matches the user with no login, so this report counts as the
        // user's own.
        mapper().save(report("guest-own-report", "Guest", "2026-12-08T09:00:00+0000", "My own session"));
        pickDrawerItem(activity, "Live Report");
        waitUntil("the own report", () -> rowIndex(list(activity), "My own session") >= 0);
        ListView list = list(activity);
        // The own report sits past position 5, the ad row.
        assertTrue(rowIndex(list, "My own session") > 5);
        // Another user's report keeps its delete button INVISIBLE.
        assertEquals(View.INVISIBLE, find(list, R.id.deleteImageButton, "Dawn patrol, clean lines").getVisibility());
        View delete = find(list, R.id.deleteImageButton, "My own session");
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // The neutral button cancels, so the report stays in both the table and the list.
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("the dialog to close", () -> !latestDialog().isShowing());
        assertNotNull(mapper().load(LiveReportsDO.class, "guest-own-report"));
        assertTrue(rowIndex(list, "My own session") >= 0);

        delete.performClick();
        // The positive button removes the report from both the table and the list. Other reports
        // stay.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the report to leave the list", () -> rowIndex(list, "My own session") < 0);
        assertNull(mapper().load(LiveReportsDO.class, "guest-own-report"));
        assertTrue(rowIndex(list, "Dawn patrol, clean lines") >= 0);
    }

    @Test
    public void pullToRefreshShowsAFreshFeed() {
        MainActivity activity = openFeed();
        Fragment before = screen(activity);
        mapper().save(report("refresh-report", "Zoe", "2026-12-09T10:00:00+0000", "Small but clean"));

        ((SwipeRefreshLayout.OnRefreshListener) before).onRefresh();
        assertTrue(screen(activity) instanceof LiveReportFragment);
        assertFalse(screen(activity) == before);
        waitUntil("the fresh feed", () -> rowIndex(list(activity), "Small but clean") >= 0);
    }

    @Test
    public void missingStoragePermissionIsAskedForWithCode123AndTheChosenActionRunsOnceGranted() {
        MainActivity activity = openFeed();
        activity.findViewById(R.id.cameraButton).performClick();
        latestDialog().getListView().performItemClick(null, 0, 0);

        // Without the permission, choosing a photo requests it with code 123 and does not start
        // the camera yet.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The host's part: the user grants, and Android hands the answer to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is passed to the activity with request code 123. The camera then starts for
        // the photo chosen earlier.
        activity.onRequestPermissionsResult(123,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
