/*
 * Shows a live feed of user-posted photo and video reports with ads mixed in, and lets the
 * signed-in user post a new report. onViewCreated starts two background DynamoDB scans: one fills
 * ads, the other fills reports sorted newest first, and each hands its result to the list adapter
 * on the UI thread. Posting is a chain of steps. The camera button picks capture, gallery or
 * video; onActivityResult turns the result into a watermarked JPEG through overlay; getLiveComment
 * asks for text; and addLiveReport saves the record and uploads the files to S3. These steps pass
 * data through static fields, so each field must be set before addLiveReport reads it, and a
 * finished upload or a swipe refresh swaps in a new instance of the fragment to reload everything.
 */
package com.cyrovik.demo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobilehelper.auth.user.IdentityProfile;
import com.amazonaws.mobilehelper.util.ThreadUtils;
import com.amazonaws.models.nosql.AdDO;
import com.amazonaws.models.nosql.LiveReportsDO;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.cyrovik.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@Instrumented
public class LiveReportFragment extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener {

  private static final String LOG_TAG = LiveReportFragment.class.getSimpleName();
  /**
   * Request codes that onActivityResult uses to tell the gallery, photo and video results apart,
   * so the three values must stay distinct.
   */
  private static final int SELECT_FILE = 2;
  private static final int REQUEST_CAMERA = 1;
  /**
   * Length of the random part of each new report's key in addLiveReport.
   */
  private static final int NUM_CHARS = 20;
  static final int REQUEST_VIDEO_CAPTURE = 3;
  /**
   * Signed-in user's name, read in onViewCreated. getView compares it with each report's name to
   * decide whether to show delete, and addLiveReport stores it on new reports. It stays "" (or
   * keeps an earlier value, being static) when the identity lookup throws.
   */
  private static String userName = "";
  /**
   * Text typed into the comment dialog. It is set by the OK button just before addLiveReport reads
   * it.
   */
  private static String userComment = "";
  private static Bitmap userImage;
  /**
   * The watermarked JPEG last written by one of the three result handlers. addLiveReport uploads
   * it under the report key.
   */
  private static File userFileImage;
  /**
   * Recorded video file, set only by onVideoCaptureResult and uploaded with the ".mp4" key when
   * isVideo is true.
   */
  private static File userFile;
  /**
   * Set in onActivityResult before the chosen handler runs, and decides in addLiveReport whether a
   * video URL is stored and a second upload is started.
   */
  private static boolean isVideo;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Fetched once when the class is first initialized, so the AWS mobile client must already be set
   * up by then. It is shared by the scans, the save and the delete.
   */
  private static final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
  /**
   * Where videoIntent tells the camera app to write the recording; onVideoCaptureResult reads the
   * file back from this Uri's path.
   */
  Uri fileUri;
  RandomString randomString = new RandomString();

  private LiveReportListAdapter adapter;
  /**
   * Filled on the loader thread in loadReports, then copied into the adapter on the UI thread; the
   * adapter, not this list, is what the rows read.
   */
  private List<Report> reports = new ArrayList<Report>();
  // Copy-on-write, as rows read it while the loader thread adds to it.
  private List<Ad> ads = new CopyOnWriteArrayList<Ad>();
  /**
   * Remembers the last dialog choice so that onRequestPermissionsResult can start the same picker
   * once permission is granted.
   */
  private String userChoosenTask = "";

  /**
   * Plain data holder for one feed row. reportId carries the record's user id attribute, which
   * addLiveReport fills with the per-report key, so delete and comments use it to address a single
   * report.
   */
  public static class Report {
    public Report(){}
    public String reportId;
    public String reportProfileImageUrl;
    public String reportName;
    public String reportDate;
    public boolean reportIsVideo;
    public String reportVideoUrl;
    public String reportImageUrl;
    public String reportComment;

    public Report(String reportId, String reportProfileImageUrl, String reportName, String reportDate, String reportComment,
                  String reportImageUrl, String reportVideoUrl, boolean reportIsVideo) {
      this.reportId = reportId;
      this.reportProfileImageUrl = reportProfileImageUrl;
      this.reportName = reportName;
      this.reportDate = reportDate;
      this.reportIsVideo = reportIsVideo;
      this.reportVideoUrl = reportVideoUrl;
      this.reportImageUrl = reportImageUrl;
      this.reportComment = reportComment;
    }
  }

  /**
   * Plain data holder for one ad. As built by loadAds, adPhoneNumber, adImageUrl and adVideoUrl
   * are never null (empty text instead), while adEmail, adWebUrl and adName may be null.
   */
  public static class Ad {
    public Ad(){}
    public String adId;
    public String adProfileImageUrl;
    public String adName;
    public String adWebUrl;
    public String adPhoneNumber;
    public String adEmail;
    public String adComment;
    public String adImageUrl;
    public String adVideoUrl;
    public boolean adIsVideo;
    public boolean adIsWebsite;


    public Ad(String adId, String adProfileImageUrl, String adName, String adWebUrl, String adPhoneNumber, String adEmail, String adComment,
        String adImageUrl, String adVideoUrl, boolean adIsVideo, boolean adIsWebsite) {
      this.adId = adId;
      this.adProfileImageUrl = adProfileImageUrl;
      this.adName = adName;
      this.adIsVideo = adIsVideo;
      this.adVideoUrl = adVideoUrl;
      this.adImageUrl = adImageUrl;
      this.adComment = adComment;
      this.adIsWebsite = adIsWebsite;
      this.adWebUrl = adWebUrl;
      this.adPhoneNumber = adPhoneNumber;
      this.adEmail = adEmail;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_live_report, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());

    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Live Report");


    refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
    refreshLayout.setOnRefreshListener(this);

    // If reading the profile throws, the error is only logged and userName keeps its previous
    // value.
    IdentityProfile identityProfile = AWSMobileClient.defaultMobileClient().getIdentityManager().getIdentityProfile();
    try {
      userName = identityProfile.getUserName();
    }catch(Exception e) {
      Log.e("identityProfile", e.toString());
    }

    // The camera button opens a four-choice dialog; each choice is stored in userChoosenTask
    // before its intent is started.
    Button commentButton = (Button) getView().findViewById(R.id.cameraButton);
    commentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Record Video", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int item) {
            // When checkPermission returns false no intent starts here; the stored choice is
            // replayed from onRequestPermissionsResult after the user grants access.
            boolean result= Utility.checkPermission(getContext());

            if (items[item].equals("Take Photo")) {
              userChoosenTask ="Take Photo";
              if(result)
                cameraIntent();

            } else if (items[item].equals("Choose from Library")) {
              userChoosenTask ="Choose from Library";
              if(result)
                galleryIntent();

            } else if (items[item].equals("Record Video")) {
              userChoosenTask ="Record Video";
              if(result)
                videoIntent();

            }else if (items[item].equals("Cancel")) {
              dialog.dismiss();
            }
          }
        });
        builder.show();
      }
    });

    // Both loads run on their own threads, so reports is usually still empty when the adapter
    // copies it below; loadReports refills the adapter when its scan ends.
    reports.clear();
    loadAds();
    loadReports();

    this.adapter = new LiveReportListAdapter(getActivity());
    adapter.addAll(reports);

    ListView listView = (ListView) view.findViewById(android.R.id.list);
    listView.setAdapter(adapter);
  }

  /**
   * Scans the whole live-report table off the UI thread, maps each record into a Report, sorts the
   * list newest first, then replaces the adapter's contents on the UI thread. Each call appends to
   * reports, so onViewCreated clears it first.
   */
  private void loadReports() {
    Runnable r = new Runnable() {
      public void run() {
        String reportId = "TEMP";
        String reportProfileImageUrl = null;
        String reportName = null;
        String reportDate = null;
        String reportVideoUrl = null;
        String reportImageUrl = null;
        String reportComment = null;
        boolean reportIsVideo = false;

        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        // An empty scan expression returns every record; calling size() on the paginated list
        // makes it fetch all pages before the loop.
        PaginatedScanList<LiveReportsDO> result = mapper.scan(LiveReportsDO.class, scanExpression);

        Log.e("TestAWS",String.valueOf(result.size()));
        for(int i = 0; i < result.size(); i++) {
          reportId = result.get(i).getUserId();
          reportProfileImageUrl = "TEMP_PROFILE";
          reportName = result.get(i).getUserName();
          reportDate = result.get(i).getTime();

          // A missing isVideo attribute counts as a photo, so the Boolean is never unboxed while
          // null.
          if(result.get(i).getIsVideo() == null || result.get(i).getIsVideo() == false)
            reportIsVideo = false;
          else
            reportIsVideo = result.get(i).getIsVideo();

          reportComment = result.get(i).getComment();
          reportImageUrl = result.get(i).getImageUrl();
          reportVideoUrl = result.get(i).getVideoUrl();


          Report report = new Report(reportId,
                                    reportProfileImageUrl,
                                    reportName,
                                    reportDate,
                                    reportComment,
                                    reportImageUrl,
                                    reportVideoUrl,
                                    reportIsVideo);

          // reportProfileImageUrl is the fixed placeholder text "TEMP_PROFILE" for every report;
          // getView never reads it.
          reports.add( report );
        }



        // Sorts newest first by comparing the time strings as text. This matches time order for
        // values written in the fixed "yyyy-MM-dd'T'HH:mm:ssZZZZZ" pattern that addLiveReport
        // uses, as long as the zone offsets match.
        Collections.sort(reports,new Comparator<Report>() {
          @Override
          public int compare(Report o1, Report o2) {
            // A report with no time sorts after every dated one: o1 null against o2 dated returns
            // 1, and o1 dated against o2 null returns -1.
            if (o1.reportDate != null && o2.reportDate != null)
                return o2.reportDate.compareTo(o1.reportDate);
            else
              return o1.reportDate == null ? (o2.reportDate == null ? 0 : 1) : -1;
          }
        } );

        // The adapter may only be changed on the UI thread, so the finished list is posted there,
        // and it replaces whatever the adapter held.
        ThreadUtils.runOnUiThread(new Runnable() {
          public void run() {
            adapter.clear();
            adapter.addAll(reports);
            adapter.notifyDataSetChanged();
          }
        });
      }
    };
    new Thread(r).start();
  }

  /**
   * Scans the whole ad table on a background thread and appends one Ad per record to the
   * copy-on-write ads list. getView then picks from that list at random for each ad row.
   */
  private void loadAds() {
    Runnable r = new Runnable() {
      public void run() {
        String adId = "TEMP";
        String adProfileImageUrl = null;
        String adName = null;
        String adWebUrl = null;
        String adPhoneNumber = null;
        String adEmail = null;
        String adVideoUrl = null;
        String adComment = null;
        String adImageUrl = null;
        boolean adIsVideo = false;
        boolean adIsWebsite = false;

        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        PaginatedScanList<AdDO> result = mapper.scan(AdDO.class, scanExpression);

        for(int i = 0; i < result.size(); i++) {
          adId = result.get(i).getUserId();
          adProfileImageUrl = "TEMP_PROFILE";
          adName = result.get(i).getAdName();
          adWebUrl = result.get(i).getWebUrl();

          adPhoneNumber = "";
          // Only a positive number is kept. toPlainString writes it with no exponent, so a stored
          // 5551234567 becomes "5551234567"; a missing or zero number leaves "", which turns off
          // the text and call buttons in getView.
          if(result.get(i).getPhoneNumber() != null && result.get(i).getPhoneNumber() > 0)
            adPhoneNumber = new BigDecimal(result.get(i).getPhoneNumber()).toPlainString();

          adEmail = result.get(i).getEmail();
          adComment = result.get(i).getStatement();

          adImageUrl = "";
          if(result.get(i).getImageUrl() != null)
            adImageUrl = result.get(i).getImageUrl();

          adVideoUrl = "";
          // A video URL is kept only when the URL exists and isVideo is true; in every other case
          // the field is "", which keeps it non-null for the Log.d calls here and in getView.
          if(result.get(i).getVideoUrl() == null || result.get(i).getIsVideo() == null || result.get(i).getIsVideo() == false)
            adVideoUrl = "";
          else
            adVideoUrl = result.get(i).getVideoUrl();

          // Missing Boolean attributes default to false so they are never unboxed while null.
          if(result.get(i).getIsWebsite() == null)
            adIsWebsite = false;
          else
            adIsWebsite = result.get(i).getIsWebsite();

          if(result.get(i).getIsVideo() == null)
            adIsVideo = false;
          else
            adIsVideo = result.get(i).getIsVideo();

          Log.d("Video URL", adVideoUrl);


          Ad ad = new Ad(adId, adProfileImageUrl, adName, adWebUrl, adPhoneNumber, adEmail, adComment, adImageUrl, adVideoUrl, adIsVideo, adIsWebsite);


          ads.add(ad);
        }

        // Ad rows drawn before the ads arrived are drawn again with them.
        ThreadUtils.runOnUiThread(new Runnable() {
          public void run() {
            adapter.notifyDataSetChanged();
          }
        });
      }
    };
    new Thread(r).start();
  }

  /**
   * The camera app returns only a small bitmap in the "data" extra, which onCaptureImageResult
   * reads.
   */
  private void cameraIntent()
  {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    startActivityForResult(intent, REQUEST_CAMERA);
  }
  /**
   * Wrapping in a chooser lets the user pick which app supplies the image; the result arrives with
   * SELECT_FILE.
   */
  private void galleryIntent()
  {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
  }

  /**
   * Records into one fixed file, examplevideo/Video.mp4 under external storage, so each new
   * recording overwrites the last. The directory is created first because the camera app writes to
   * EXTRA_OUTPUT and does not make parent folders.
   */
  private void videoIntent()
  {

    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
    File myDir = new File(root + "/examplevideo/");
    myDir.mkdirs();

    File file = new File (  Environment.getExternalStorageDirectory().getAbsolutePath()   + "/examplevideo/" + "Video.mp4");
    Intent videoStorageIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    fileUri = Uri.fromFile(file);
    videoStorageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at 10 seconds.
    videoStorageIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);

    startActivityForResult(videoStorageIntent, REQUEST_VIDEO_CAPTURE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case Utility.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
        // Only the write-storage request is handled; an empty result array (a cancelled request)
        // or a denial starts nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if(userChoosenTask.equals("Take Photo"))
            cameraIntent();
          else if(userChoosenTask.equals("Choose from Library"))
            galleryIntent();
          else if(userChoosenTask.equals("Record Video"))
            videoIntent();
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled pickers return a code other than RESULT_OK and are ignored, so no comment dialog
    // or upload follows.
    if (resultCode == Activity.RESULT_OK) {

      if (requestCode == SELECT_FILE) {
        isVideo = false;
        onSelectFromGalleryResult(data);
      } else if (requestCode == REQUEST_CAMERA) {
        isVideo = false;
        onCaptureImageResult(data);
      }
      else if (requestCode == REQUEST_VIDEO_CAPTURE) {
        isVideo = true;
        onVideoCaptureResult();
      }
    }
  }

  /**
   * Loads the chosen image, forces it to 800×600, watermarks it and writes it as a JPEG named by
   * the current millisecond into external storage. If data is null or a step throws, no file is
   * written and userFileImage keeps whatever an earlier capture left there, yet the comment dialog
   * still opens.
   */
  private void onSelectFromGalleryResult(Intent data) {
    Bitmap bm=null;
    if (data != null) {
      try {
        bm = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(), data.getData());

        // The scale ignores aspect ratio, and false means no bilinear filtering.
        bm = Bitmap.createScaledBitmap(bm, 800, 600, false);
        bm = overlay(bm);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
          destination.createNewFile();
          fo = new FileOutputStream(destination);
          fo.write(bytes.toByteArray());
          fo.close();
          userFileImage = destination;
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }


    getLiveComment();
  }

  /**
   * Same pipeline as the gallery path but from the camera's thumbnail in the "data" extra. That
   * extra exists only when no EXTRA_OUTPUT was given, which cameraIntent does not set.
   */
  private void onCaptureImageResult(Intent data)
  {
    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
    thumbnail = Bitmap.createScaledBitmap(thumbnail, 800, 600, false);

    Log.e("Dimensions", "Orginal before overlay, " +thumbnail.getWidth() + " " + thumbnail.getHeight());

    thumbnail = overlay(thumbnail);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    File destination = new File(Environment.getExternalStorageDirectory(),
            System.currentTimeMillis() + ".jpg");

    FileOutputStream fo;

    try {
      destination.createNewFile();
      fo = new FileOutputStream(destination);
      fo.write(bytes.toByteArray());
      fo.close();
      userFileImage = destination;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    getLiveComment();
  }

  /**
   * Makes a mini thumbnail from the recorded file, watermarks it and saves it as the report's
   * image, so video reports show a still in the feed. The video itself is uploaded later from
   * userFile.
   */
  private void onVideoCaptureResult()
  {
    Bitmap bm = null;
    userFile = new File(fileUri.getPath());

    bm = ThumbnailUtils.createVideoThumbnail(userFile.getAbsolutePath(),
  MediaStore.Images.Thumbnails.MINI_KIND);
    bm = overlay(bm);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    File destination = new File(Environment.getExternalStorageDirectory(),
            System.currentTimeMillis() + ".jpg");

    FileOutputStream fo;
    try {
      destination.createNewFile();
      fo = new FileOutputStream(destination);
      fo.write(bytes.toByteArray());
      fo.close();
      userFileImage = destination;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    getLiveComment();

  }

  /**
   * Asks for one line of text. Only OK goes on to addLiveReport, so cancelling drops the capture
   * even though its JPEG was already written.
   */
  private void getLiveComment() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle("Enter your comment");

    // Set up the input
    final EditText input = new EditText(getContext());
    // Plain text input
    input.setInputType(InputType.TYPE_CLASS_TEXT);
    builder.setView(input);

    // Set up the buttons
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        userComment = input.getText().toString();

        addLiveReport();
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    builder.show();

  }

  private void addLiveReport() {
    // The key starts with a short timestamp and ends with NUM_CHARS random characters. The same
    // key names the DynamoDB record, the S3 image object and, with ".mp4", the video object.
    String date = new SimpleDateFormat("yyyyMhms").format(new Date());
    String uniqueId = randomString.getRandomString(NUM_CHARS);

    final String uri = date + "-" + uniqueId;

    // Uses the same pattern that getView parses and that the sort compares, so new reports show a
    // date and sort correctly.
    final String currDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date());
    Runnable r = new Runnable() {
      public void run() {

                LiveReportsDO lrdo = new LiveReportsDO();

                lrdo.setComment(userComment);
                // The stored image URL ends with the same key the image is uploaded under, so the
                // feed can load it once the upload finishes.
                lrdo.setImageUrl("https://media-cdn.example/" + uri);
                lrdo.setLocationName("Location");
                // The report key goes into the user id attribute, which is what loadReports reads
                // back as reportId and what delete uses to remove the record.
                lrdo.setUserId(uri);
                lrdo.setUserName(userName);
                lrdo.setTime(currDateTime);
                lrdo.setIsVideo(isVideo);

                // Photo reports store the literal text "null" as their video URL; getView reads
                // reportVideoUrl only for video reports.
                if(isVideo == true)
                  lrdo.setVideoUrl("https://media-cdn.example/" + uri + ".mp4");
                else
                  lrdo.setVideoUrl("null");

        // The record is saved before any upload starts, so the feed can list it while its image is
        // still on the way.
        mapper.save(lrdo);

        // S3 credentials come from a Cognito identity pool in US_EAST_1, with the Facebook SDK's
        // application context standing in for a Context because this runs on a worker thread.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                FacebookSdk.getApplicationContext(),    /* get the context for the application */
                "YOUR_COGNITO_IDENTITY_POOL_ID",    /* Identity Pool ID */
                Regions.US_EAST_1           /* Region for the identity pool */
        );


        AmazonS3 s3Client = new AmazonS3Client(credentialsProvider);

        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));

        // The video goes up with no listener. Completion toasts and the reload below follow only
        // the image upload.
        if(isVideo) {
          TransferUtility transferUtility = new TransferUtility(s3Client, FacebookSdk.getApplicationContext());
          transferUtility.upload(
                  "live-reports-images",       /* The bucket to upload to */
                  uri + ".mp4",    /* The key for the uploaded object */
                  userFile          /* The actual file to be uploaded */
          );
        }

        // The image upload is the one observed; its key is the bare report key that the stored
        // image URL ends with.
        TransferUtility transferUtility = new TransferUtility(s3Client, FacebookSdk.getApplicationContext());


        // Initiate the upload

        final TransferObserver observer = transferUtility.upload(
                "live-reports-images",       /* The bucket to upload to */
                uri,    /* The key for the uploaded object */
                userFileImage          /* The actual file to be uploaded */
        );

        observer.setTransferListener(new TransferListener(){

          @Override
          public void onStateChanged(int id, TransferState state) {
            // On COMPLETED a fresh fragment instance replaces this one, which reruns both scans
            // and so shows the new report.
            if(TransferState.COMPLETED.equals(observer.getState())) {
              Toast.makeText(getActivity(), "File Upload Complete", Toast.LENGTH_SHORT).show();

              Fragment liveReport = new LiveReportFragment();

              getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.main_fragment_container, liveReport).commit();
            }
          }

          @Override
          public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            // Shows a toast on every progress callback, so a long upload produces a series of
            // them.
            Toast.makeText(getActivity(), "Uploading", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onError(int id, Exception ex) {

            Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
          }


        });

      }
    };
    new Thread(r).start();
  }

  @Override
  public void onRefresh() {

    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        refreshLayout.setRefreshing(false);
      }
    }, 10000);

    Fragment liveReport = new LiveReportFragment();

    getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.main_fragment_container, liveReport).commit();

  }

  /**
   * Array adapter over Report that also draws ad rows. Ad positions take no Report; getView maps
   * each report position back to its index and fills ad rows from the ads list.
   */
  private final class LiveReportListAdapter extends ArrayAdapter<Report> {

    private LayoutInflater inflater;

    /**
     * The layout id passed to super is not what getView inflates; getView inflates its own report
     * or ad layout for each row.
     */
    public LiveReportListAdapter(Context context) {
      super(context, R.layout.list_item_icon_text_with_subtitle);
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Each report gets its row; an ad row follows the fifth report and every fourth one after it.
    @Override
    public int getCount() {
      // Adds one ad slot per four reports after the first: 0 reports gives 0 + (-1)/4 = 0 rows,
      // since integer division truncates toward zero, 5 gives 6, 9 gives 11 and 13 gives 16.
      return super.getCount() + (super.getCount() - 1) / 4;
    }

    @Override
    public int getItemViewType(int position) {
      return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
      // Two types are declared for the two layouts, but getItemViewType returns the base type for
      // every position and getView inflates a new row each time without reusing convertView.
      return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // every fifth row (except the first) shows an ad, all others show reports
      if((position % 5 != 0) || position == 0) {
        final LiveReportFragment.ViewHolder holder;

        convertView = inflater.inflate(R.layout.temp_list_item_live_report, parent, false);

        holder = new LiveReportFragment.ViewHolder();
        holder.reportImageView = (ImageView) convertView.findViewById(R.id.reportImageView);
        holder.profileImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
        holder.deleteImageButton = (ImageButton) convertView.findViewById(R.id.deleteImageButton);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        holder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
        holder.commentButton = (Button) convertView.findViewById(R.id.commentButton);
        holder.shareButton = (Button) convertView.findViewById(R.id.shareButton);

        convertView.setTag(holder);


        // Takes away the ad slots before this position: position 7 skips one ad (at 5) and shows
        // report 6, and position 14 skips two and shows report 12.
        final Report item = getItem(position - position / 5);

        holder.nameTextView.setText(item.reportName);
        holder.commentTextView.setText(item.reportComment);

        holder.reportImageView.setMinimumHeight(700);
        holder.reportImageView.setMinimumWidth(convertView.getWidth());
        holder.reportImageView.setAdjustViewBounds(true);
        holder.reportImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Both branches load the stored image (the video thumbnail for videos); only video reports
        // add a tap that opens VideoFragment with the video URL.
        if (item.reportIsVideo == true) {
          Glide.with(getContext()).load(item.reportImageUrl).into(holder.reportImageView);

          holder.reportImageView.setOnClickListener(
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Fragment videoView = new VideoFragment();
                      Bundle arg = new Bundle();
                      arg.putString("videoUrl", item.reportVideoUrl);
                      videoView.setArguments(arg);
                      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, videoView).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("liveReport").commit();
                    }
                  }
          );


        } else
          Glide.with(getContext()).load(item.reportImageUrl).into(holder.reportImageView);
        // Parses with the pattern addLiveReport writes, then shows a short local form such as
        // month, day and 12-hour time. If parsing fails the date view keeps its layout default.
        String dateString = item.reportDate;
        SimpleDateFormat formatDB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        SimpleDateFormat formatDisplay = new SimpleDateFormat("MMM d, h:mm aaa");

        Date convertedDate;
        // A report without a time shows no date.
        if (dateString != null) {
          try {
            convertedDate = formatDB.parse(dateString);
            holder.dateTextView.setText(formatDisplay.format(convertedDate));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
        // Delete is shown only on reports whose stored name equals this user's name.
        holder.deleteImageButton.setVisibility(View.INVISIBLE);
        if (item.reportName.equals(userName)) {
          holder.deleteImageButton.setVisibility(View.VISIBLE);
          holder.deleteImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


              //create an alert builder
              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
              AlertDialog alert = builder.create();
              alert.setTitle("Delete");
              alert.setMessage("Are you sure you want to delete this report?");
              alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface confirmDeleteDialog, int which) {
                  // The record is deleted by its key alone on a worker thread, and the row is
                  // removed from the adapter on the UI thread once the call returns.
                  Runnable r = new Runnable() {
                    public void run() {
                      LiveReportsDO lrdo = new LiveReportsDO();
                      lrdo.setUserId(item.reportId);
                      mapper.delete(lrdo);
                      ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                          adapter.remove(item);
                        }
                      });
                    }
                  };
                  new Thread(r).start();
                }
              });
              alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface cancelDeleteDialog, int which) {
                  cancelDeleteDialog.dismiss();
                }
              });
              alert.show();
            }
          });

        }


        // Opens CommentFragment for this report, passing its key as "reportId"; addToBackStack
        // lets Back return to the feed.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Fragment fragComment = new CommentFragment();
            Bundle args = new Bundle();
            args.putString("reportId", item.reportId);
            fragComment.setArguments(args);

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragComment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("liveReport").commit();
          }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
              sendIntent.setType("text/plain");
              // Shares the stored image URL as plain text through a chooser.
              sendIntent.putExtra(Intent.EXTRA_TEXT, item.reportImageUrl);

            startActivity(Intent.createChooser(sendIntent, "Share link using"));

          }
        });

      } else {

         // Ad row: a new ad layout is inflated and filled from a randomly picked ad.
         convertView = inflater.inflate(R.layout.temp_list_item_ad, parent, false);
         final LiveReportFragment.ViewHolder holder = new LiveReportFragment.ViewHolder();
        holder.adImageView = (ImageView) convertView.findViewById(R.id.adImageView);
        holder.profileImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        holder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
        holder.textButton= (Button) convertView.findViewById(R.id.textButton);
        holder.emailButton = (Button) convertView.findViewById(R.id.emailButton);
        holder.callButton = (Button) convertView.findViewById(R.id.callButton);

        convertView.setTag(holder);


        // With no ads loaded yet the row keeps its layout defaults; it gets content once loadAds
        // finishes and the list is redrawn.
        if (ads.size() >= 1) {

          // A new random pick on every getView call, so scrolling an ad row away and back can show
          // a different ad.
          Random random = new Random();         //select random Ad
          final Ad adItem = ads.get(random.nextInt(ads.size()));

          holder.nameTextView.setText(adItem.adName);
          holder.commentTextView.setText(adItem.adComment);

          holder.adImageView.setMinimumHeight(700);
          holder.adImageView.setMinimumWidth(convertView.getWidth());
          holder.adImageView.setAdjustViewBounds(true);
          holder.adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

          Log.d("Video URL", adItem.adVideoUrl);

          // Video ads open VideoFragment with adVideoUrl on tap, and all other ads open adWebUrl.
          // The ActivityNotFoundException catch covers a URL that no installed app can handle.
          if (adItem.adIsVideo == true) {

            Glide.with(getContext()).load(adItem.adImageUrl).into(holder.adImageView);

            holder.adImageView.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        Fragment videoView = new VideoFragment();
                        Bundle arg = new Bundle();
                        arg.putString("videoUrl", adItem.adVideoUrl);
                        videoView.setArguments(arg);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, videoView).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("liveReport").commit();
                      }
                    }
            );


          } else {

            Glide.with(getContext()).load(adItem.adImageUrl).into(holder.adImageView);
            holder.adImageView.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        try {
                          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.adWebUrl));
                          startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                          e.printStackTrace();
                        }
                      }
                    }
            );
          }

          // Email stays enabled only when the ad has an address, and the mail intent adds a fixed
          // BCC address.
          if (adItem.adEmail != null) {
            holder.emailButton.setEnabled(true);
            holder.emailButton.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + adItem.adEmail));

                        intent.putExtra(Intent.EXTRA_BCC, new String[]{"support@company.example"});

                        startActivity(intent);
                      }
                    }
            );

          } else
            holder.emailButton.setEnabled(false);

          // adPhoneNumber is "" rather than null when absent (see loadAds), so equals is safe.
          // Texting and calling share that one check.
          if (!adItem.adPhoneNumber.equals("")) {
            holder.textButton.setEnabled(true);
            holder.callButton.setEnabled(true);
            holder.textButton.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // The sms: intent pre-fills a fixed greeting as the message body.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + adItem.adPhoneNumber));
                        startActivity(smsIntent.putExtra("sms_body", "From Example app: "));
                        Log.d("Phone number", adItem.adPhoneNumber);
                      }
                    }
            );

            holder.callButton.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // ACTION_DIAL only fills in the number in the dialer; the user still
                        // places the call.
                        Uri uri = Uri.parse("tel:" + adItem.adPhoneNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                        startActivity(intent);
                        Log.d("call number", adItem.adPhoneNumber);
                      }
                    }
            );
          } else {
            holder.textButton.setEnabled(false);
            holder.callButton.setEnabled(false);
          }

        }
      }
      return convertView;
    }


  }

  /**
   * One holder type serves both layouts. Report rows set the report image, delete, comment and
   * share views, ad rows set the ad image, text, email and call buttons, and each row leaves the
   * other set null.
   */
  private static final class ViewHolder {
    ImageView reportImageView;
    ImageView profileImageView;
    ImageView adImageView;
    ImageButton deleteImageButton;
    TextView nameTextView;
    TextView dateTextView;
    TextView commentTextView;
    Button commentButton;
    Button shareButton;
    Button textButton;
    Button emailButton;
    Button callButton;
  }

  /**
   * Returns a new bitmap the size and config of bmp1, with bmp1 drawn first and the watermark
   * resource drawn over it from the top-left corner at its own size. bmp1 is not changed.
   */
  public static Bitmap overlay(Bitmap bmp1) {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = false;
    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());

    // The watermark is decoded through the Facebook SDK's application context, so this static
    // method needs no fragment or activity.
    Bitmap bmp2 = BitmapFactoryInstrumentation.decodeResource(FacebookSdk.getApplicationContext().getResources(), R.drawable.upwellsurfwatermark);

    Canvas canvas = new Canvas(bmOverlay);
    canvas.drawBitmap(bmp1, new Matrix(), null);
    canvas.drawBitmap(bmp2, 0, 0, null);
    return bmOverlay;
  }
}
