/*
 * Shows the live reports in a list and keeps it current while they load. onViewCreated takes the
 * list that LiveReport returns, copies its items into an ArrayAdapter, and then on the main thread
 * once a second clears the adapter and re-adds the whole list, so new and reordered entries
 * appear. The loop stops once the fragment's current view is no longer the one it started with.
 * Rows reuse their child views through a ViewHolder, load the image with Glide, and show each
 * report's name and comment.
 */
package com.cyrovik.demo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrovik.R;

import java.util.List;

/**
 * Lists every live report, newest first, as LiveReport loads them.
 */
public class GlobalReportFragment extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_region, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity theParentActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = theParentActivity.getSupportActionBar();
        // getSupportActionBar is non-null only because MainActivity installs its toolbar as the
        // action bar before adding fragments.
        actionBar.setTitle("Global Report");

        // Starts the scan; the returned view shows the reports as the scan adds and sorts them.
        final List<LiveReport.LiveInfo> liveInfos = new LiveReport().getLiveInfoList();

        // The adapter keeps its own copy of the items, which is why the loop has to re-add
        // liveInfos for later changes to show.
        final GlobalReportListAdapter adapter = new GlobalReportListAdapter(getActivity());
        adapter.addAll(liveInfos);

        ListView theListView = (ListView) view.findViewById(android.R.id.list);
        theListView.setAdapter(adapter);

        // Refresh the list every second while the scan fills in the data.
        final Handler handler = new Handler();
        // Compares with the view passed to this call, captured once, so each view's loop checks
        // against its own view.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ends once this view is destroyed; a new view starts its own loop.
                if (getView() != view) {
                    return;
                }
                // A full rebuild picks up both growth and reordering: three rows that have become
                // five, newest first, show as five in the new order at the next tick.
                adapter.clear();
                adapter.addAll(liveInfos);
                adapter.notifyDataSetChanged();
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick comes after one second, and each run reposts itself, so the loop is a
        // chain of delayed posts on the main looper.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Holds a row's three child views so that a recycled row skips the findViewById lookups.
     */
    private static final class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
    }

    private static final class GlobalReportListAdapter extends ArrayAdapter<LiveReport.LiveInfo> {

        private LayoutInflater inflater;

        public GlobalReportListAdapter(Context context) {
            super(context, R.layout.list_item_icon_text_with_subtitle);
            // Taken from the adapter's context once and reused for every row that getView
            // inflates.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A null convertView means no recycled row is offered, so a new one is inflated and
            // its holder stored as the tag; otherwise the holder from that earlier inflation is
            // read back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_icon_text_with_subtitle, parent, false);
                holder = new ViewHolder();
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.list_item_icon);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.subtitleTextView = (TextView) convertView.findViewById(R.id.list_item_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LiveReport.LiveInfo liveInfo = getItem(position);

            // Glide loads asynchronously, and a new load into the same ImageView replaces the
            // earlier request, so a recycled row shows the image of its new position.
            Glide.with(getContext()).load(liveInfo.liveImage).into(holder.iconImageView);
            holder.titleTextView.setText(liveInfo.liveName);
            holder.subtitleTextView.setText(liveInfo.liveComment);
            return convertView;
        }
    }
}
