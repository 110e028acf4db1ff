/*
 * Collects a feedback message from the signed-in user, writes it to the Feedback table, then
 * returns to the country list. On view creation the screen greets the user by identity name, fills
 * a spinner with three fixed topics and wires the submit button. Spinner selection maps the chosen
 * position to a short topic tag kept in userQuestion. On submit, the typed answer is stored and
 * saveFeedback saves a record on a background thread, while the UI thanks the user and shows a new
 * CountryFragment.
 */
package com.cyrovik.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.models.nosql.FeedbackDO;
import com.cyrovik.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackFragment extends FragmentBase implements AdapterView.OnItemSelectedListener {
    RandomString randomString = new RandomString();
    private static final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    /**
     * Filled in onViewCreated; its order fixes the positions that onItemSelected turns into tags.
     */
    private List<String> questions = new ArrayList<>();
    private String userName = "";
    private String userQuestion = "";
    private String userAnswer = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("Feedback");

        final TextView startText = (TextView) getView().findViewById(R.id.startText);
        final Spinner spinner = (Spinner) getView().findViewById(R.id.firstQuestionSpinner);
        final EditText answerText = (EditText) getView().findViewById(R.id.answerText);
        final Button submitButton = (Button) getView().findViewById(R.id.submitButton);

        userName = AWSMobileClient.defaultMobileClient().getIdentityManager().getIdentityProfile().getUserName();

        startText.setText("Hello, " + userName + "\nHow can we help you?");
        spinner.setOnItemSelectedListener(this);
        // Positions 0, 1 and 2 here match the tags Others, Location and Idea in onItemSelected.
        questions.add("Others");
        questions.add("I want to add new location!");
        questions.add("I have an idea for this app!");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, questions);
        spinner.setAdapter(dataAdapter);

        submitButton.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                userAnswer = answerText.getText().toString();
                saveFeedback();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(position) {
            case 0:
                userQuestion = "Others";
                break;
            case 1:
                userQuestion = "Location";
                break;
            case 2:
                userQuestion = "Idea";
                break;
            default:
                userQuestion = "default";
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The formatted time plus a random suffix form the record key. The save runs off the UI
     * thread, and the toast and navigation do not wait for it.
     */
    public void saveFeedback() {
        String strDateFormat = "yyyyMhms";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        final String date = sdf.format(new Date());
        Runnable runnable = new Runnable() {
            public void run() {
                FeedbackDO fdo = new FeedbackDO();
                fdo.setUserName(userName);
                // The key is the formatted time followed by the value of getRandomString(20).
                fdo.setUserId(date + randomString.getRandomString(20));
                // Joins tag and answer with " ; ", for example "Idea ; dark mode please".
                fdo.setComment(userQuestion + " ; " + userAnswer);
                mapper.save(fdo);
            }
        };
        new Thread(runnable).start();

        Toast.makeText(getActivity(), "Thanks for the feedback!", Toast.LENGTH_SHORT).show();

        // This replacement is not added to the back stack, so Back from the list does not reopen
        // this form.
        Fragment returnedFragment = new CountryFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment_container, returnedFragment);
        ft.commit();
    }
}
