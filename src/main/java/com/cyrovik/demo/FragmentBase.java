/*
 * Common base for the app's fragments. On view creation it loads user settings and runs a
 * background task that logs an elapsed time under the "RS" tag, and on pause it runs a similar
 * logging task. It also holds the trace object that the instrumentation agent sets through
 * TraceFieldInterface. onStart and onStop only call the superclass.
 */
package com.cyrovik.demo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Marks the class for the performance agent's bytecode instrumentation.
 */
@Instrumented
public class FragmentBase extends Fragment implements TraceFieldInterface {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // get the settings
        UserSettings.getInstance(getContext());

        (new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {

                // duration getting video
                final long elapsedVideoStart = System.currentTimeMillis();

                long elapsedVideoDuration = System.currentTimeMillis() - elapsedVideoStart;
                Log.d("RS", "Duration of getimageurl:" + elapsedVideoDuration);
                return null;
            }
        }).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        (new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                // duration paused
                final long elapsePauseStart = System.currentTimeMillis();

                long elapsedPauseDuration = System.currentTimeMillis() - elapsePauseStart;
                Log.d("RS", "Time Lapses Outside app:" + elapsedPauseDuration);
                return null;
            }
        }).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Set through _nr_setTrace by the instrumentation agent; nothing in this class reads it.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }
}
