/*
 * Shows one surf spot's forecast, chosen by the "location" argument, along with a random tip and
 * rotating ads. onViewCreated starts three background threads. The spot thread loads the record,
 * then on the UI thread fills the text views, starts a 5-second Celsius/Fahrenheit toggle, loads
 * the image and stores the coordinates. The tip thread shows one random Tips statement. The ad
 * thread schedules a 7-second ad rotation on the same per-view Timer, which onDestroyView cancels.
 */
package com.cyrovik.demo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.mobilehelper.util.ThreadUtils;
import com.amazonaws.models.nosql.AdDO;
import com.amazonaws.models.nosql.SpotDO;
import com.amazonaws.models.nosql.TipsDO;
import com.bumptech.glide.Glide;
import com.cyrovik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ForecastFragment extends FragmentBase {
    /**
     * Set on the UI thread once the spot loads; downloadImage reads it right after.
     */
    private String spotImageUrl;
    /**
     * Null until the spot loads, which the map button checks before acting.
     */
    private String spotLatitude;
    private String spotLongitude;
    private final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    /**
     * Filled by the ad thread before the rotation is scheduled; the timer task only reads it
     * afterwards.
     */
    private List<AdDO> forecastAd = new ArrayList<AdDO>();
    /**
     * One timer drives both the temperature toggle and the ad rotation. Each view gets its own,
     * made in onViewCreated and cancelled in onDestroyView.
     */
    Timer  timer;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forecast, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timer = new Timer();

        final RatingBar rateBar = (RatingBar) getView().findViewById(R.id.rateBar);
        final TextView adText = (TextView) getView().findViewById(R.id.adText);
        final TextView tipText = (TextView) getView().findViewById(R.id.proTipText);
        final TextView swellText = (TextView) getView().findViewById(R.id.swellText);
        final TextView periodText = (TextView) getView().findViewById(R.id.periodText);
        final TextView windDirText = (TextView) getView().findViewById(R.id.windDirectionText);
        final TextView waterTempText = (TextView) getView().findViewById(R.id.waterTempText);
        final ImageButton mapButton = (ImageButton) getView().findViewById(R.id.mapButton);
        final Button liveButton = (Button) getView().findViewById(R.id.liveButton);


        Bundle bundle = this.getArguments();
        // The caller must set arguments holding a "location" string; it is the key passed to
        // mapper.load.
        final String currentLocation = bundle.getString("location");

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(currentLocation);

        Runnable spotRunnable = new Runnable() {
            @Override
            public void run() {

                // Blocking load on this worker thread; views are touched only inside the
                // runOnUiThread block below.
                final SpotDO selectedSpot = mapper.load(SpotDO.class, currentLocation);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to show once the view is gone, and its timer is cancelled.
                        if (getView() == null) {
                            return;
                        }
                        rateBar.setMax(5);
                        rateBar.setIsIndicator(true);
                        // The rating is stored as a string and must parse as an integer; with max
                        // 5 the bar shows 0 to 5 stars.
                        rateBar.setRating(Integer.parseInt(selectedSpot.getRate()));

                        // Returning true consumes every touch, so the indicator never changes;
                        // lifting the finger opens a dialog explaining the star scale.
                        rateBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                                    AlertDialog.Builder builder;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                                    } else {
                                        builder = new AlertDialog.Builder(getContext());
                                    }
                                    builder.setTitle("Rating System")
                                            .setMessage("1 Star: Waist High \n2 Stars: Chest High \n3 Stars: Chest to Head High \n" +
                                                    "4 Stars: Head to Overhead High \n5 Stars: Double Overhead High")
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .show();
                                }
                                return true;
                            }
                        });
                        swellText.setText(selectedSpot.getSwell());
                        periodText.setText(selectedSpot.getPeriod());
                        windDirText.setText(selectedSpot.getWindDirection());

                        // A one-element array lets the anonymous task flip the flag; starting true
                        // makes the first tick show Celsius.
                        final boolean celsiusMode [] = {true};
                        // Delay 0 and period 5000 ms: Celsius at once, Fahrenheit after 5 s, then
                        // alternating.
                        timer.scheduleAtFixedRate( new TimerTask() {
                            public void run() {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (celsiusMode[0] ==true) {
                                            waterTempText.setText(selectedSpot.getWaterTemp() + "°C");
                                        } else {
                                            double temp = Double.parseDouble(selectedSpot.getWaterTemp());
                                            // For example, 20 °C gives 20 * 9 / 5 + 32 = 68.0 °F;
                                            // the double prints with its decimal part.
                                            double fahrenheit = temp * 9.0 / 5 + 32;
                                            waterTempText.setText(fahrenheit + "°F");
                                        }
                                        celsiusMode[0] = !celsiusMode[0];
                                    }
                                });
                            }
                        }, 0, 5000);

                        spotImageUrl = selectedSpot.getImageUrl();
                        // Must follow the assignment above because downloadImage reads
                        // spotImageUrl, and it needs the view, which the null check above
                        // confirms.
                        downloadImage();
                        spotLatitude = selectedSpot.getLatitude();
                        spotLongitude = selectedSpot.getLongitude();
                    }
                });
            }
        };
        new Thread(spotRunnable).start();

        Runnable tipRunnable = new Runnable() {
            @Override
            public void run() {
                DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
                final PaginatedScanList<TipsDO> result = mapper.scan(TipsDO.class, scanExpression);
                // nextInt needs a positive bound, so with no Tips rows no tip is shown.
                if (result.size() == 0) {
                    return;
                }
                // For example, with 4 tips nextInt(4) picks an index from 0 to 3.
                final int randNum = new Random().nextInt(result.size());

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipText.setText("Pro Tip: " + result.get(randNum).getStatement());
                    }
                });
            }
        };
        new Thread(tipRunnable).start();

        Runnable adRunnable = new Runnable() {
            @Override
            public void run() {
                DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
                final PaginatedScanList<AdDO> result = mapper.scan(AdDO.class, scanExpression);
                // Copies every scanned ad into the field so the timer task reads them from there.
                for(int i = 0; i < result.size(); ++i) {
                    forecastAd.add(result.get(i));
                }
                // Every 7 s this picks a random ad, shows it, and points the click handler at that
                // same ad's web URL. With no ads nothing rotates, because nextInt(0) throws.
                if (forecastAd.isEmpty()) {
                    return;
                }
                try {
                    timer.scheduleAtFixedRate( new TimerTask() {
                        public void run() {
                            // Each tick picks independently, so an ad can repeat; with 3 ads the
                            // index is 0, 1 or 2.
                            final int randNum = new Random().nextInt(forecastAd.size());
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adText.setText("Ad: " + forecastAd.get(randNum).getStatement());
                                    // The listener is replaced each tick and captures that tick's
                                    // randNum, so a tap opens the ad currently shown.
                                    adText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // Catching ActivityNotFoundException means a URL no
                                                // installed app can open only prints a stack trace.
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(forecastAd.get(randNum).getWebUrl()));
                                                startActivity(i);
                                            } catch (ActivityNotFoundException activityNotFoundException){
                                                activityNotFoundException.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }, 0, 7000);
                } catch (IllegalStateException e) {
                    // The view was destroyed, and its timer cancelled, before the ads arrived.
                }
            }
        };
        new Thread(adRunnable).start();

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates arrive with the spot; until then the tap does nothing.
                if (spotLatitude == null) {
                    return;
                }
                // Cuts each coordinate to at most 8 characters; for example, 33.6188731 and
                // -117.929845 give geo:33.61887,-117.929.
                String uri = "geo:" + spotLatitude.substring(0, Math.min(8, spotLatitude.length())) + "," + spotLongitude.substring(0, Math.min(8, spotLongitude.length()));
                Uri gmmIntentUri = Uri.parse(uri);

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage sends the intent to that single maps package rather than letting the
                // system offer a choice.
                mapIntent.setPackage("com.google.android.apps.maps");

                startActivity(mapIntent);
            }
        });

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment liveReportFragment = new LiveReportFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_fragment_container, liveReportFragment);
                // On the back stack, so Back returns to this forecast.
                ft.addToBackStack("forecast");
                ft.commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops both periodic tasks. A cancelled Timer rejects new tasks, which is why the ad
        // thread catches IllegalStateException; the next view makes its own Timer.
        timer.cancel();
    }

    private void downloadImage() {
        ImageView spotImage = (ImageView) getView().findViewById(R.id.spotImage);
        // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
        Glide.with(this)
                .load(spotImageUrl)
                .into(spotImage);
    }

}
