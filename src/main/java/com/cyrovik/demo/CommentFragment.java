/*
 * Loads a single LiveReportsDO on a background thread, using the key passed as the "reportId"
 * argument, and shows its userName and comment in a title-and-subtitle row. The mapper is taken
 * from the AWSMobileClient singleton when the fragment is constructed, so MainActivity must have
 * initialized the client first. onCreateView inflates the row, and onViewCreated sets the toolbar
 * title, starts the load, and posts the result back to the UI thread to fill in the two texts.
 */
package com.cyrovik.demo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobilehelper.util.ThreadUtils;
import com.amazonaws.models.nosql.LiveReportsDO;
import com.cyrovik.R;

/**
 * Shows the user name and comment of the live report given by the "reportId" argument.
 */
public class CommentFragment extends FragmentBase {
    /**
     * Field initializers run at construction, before any view exists; defaultMobileClient returns
     * null until initializeMobileClientIfNecessary has run, and this line would then throw.
     */
    private final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_item_icon_text_with_subtitle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Comment");

        // Looked up on the main thread before the load starts and captured as final, so the UI
        // runnable can set them later.
        final TextView nameText = (TextView) view.findViewById(R.id.list_item_title);
        final TextView commentText = (TextView) view.findViewById(R.id.list_item_subtitle);
        // Requires the fragment to have been created with an arguments Bundle; getString yields
        // null when the key is absent.
        final String reportId = getArguments().getString("reportId");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Loaded off the main thread because of the network call.
                final LiveReportsDO report = mapper.load(LiveReportsDO.class, reportId);

                // View changes must happen on the main thread, so the loaded report is handed back
                // there instead of being applied from the worker.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameText.setText(report.getUserName());
                        commentText.setText(report.getComment());
                    }
                });
            }
        };
        // The thread is neither kept nor cancelled; it sets the captured views whenever the load
        // finishes.
        new Thread(runnable).start();
    }
}
