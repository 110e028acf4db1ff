package com.cyrovik.demo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovik.R;

/**
 * Lists the spots for the country and region given in the arguments. Picking a spot opens
 * ForecastFragment.
 */
public class LocationFragment extends FragmentBase {

    /**
     * This field is static, so a click sends the icon of the most recently created
     * LocationFragment.
     */
    static String currentIcon="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity theParentActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = theParentActivity.getSupportActionBar();
        actionBar.setTitle("Select Location");
        // The arguments are expected to hold "country", "region" and "icon", as RegionFragment
        // puts them.
        final Bundle theBundle = getArguments();
        final String currentCountry = theBundle.getString("country");
        final String currentRegion = theBundle.getString("region");
        currentIcon=theBundle.getString("icon");
        // Create a new list adapter for the locations of the selected region.
        final LocationListAdapter adapter = new LocationListAdapter(getActivity());
        // The list starts with whatever the scan has loaded so far, which may be nothing yet.
        adapter.addAll(Location.getLocationInfoList(currentCountry,currentRegion));

        // Find the list view and set its adapter.
        ListView theListView = (ListView) view.findViewById(android.R.id.list);
        theListView.setAdapter(adapter);

        // Add an event listener for when an item in the list view is clicked.
        theListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Get the clicked location.
                Location.LocationInfo locationInfo = adapter.getItem(position);
                // Navigate to the forecast fragment.
                AppCompatActivity theParentActivity = (AppCompatActivity) getActivity();
                if (theParentActivity != null) {
                    Fragment forecastFragment = new ForecastFragment();
                    // commit() only schedules the transaction, so arguments set below are in place
                    // before ForecastFragment is created.
                    theParentActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment_container, forecastFragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("location").commit();

                            // Send the data with the next fragment initialization.
                            final Bundle theNextBundle = new Bundle();
                            theNextBundle.putString("country",currentCountry);
                            theNextBundle.putString("region",currentRegion);
                            theNextBundle.putString("icon",currentIcon);
                            // For spots from the scan, locationName holds the row's userId.
                            theNextBundle.putString("location", locationInfo.locationName);
                            forecastFragment.setArguments(theNextBundle);

                            ActionBar actionBar = theParentActivity.getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setTitle(locationInfo.locationName);
                            }
                        }
                    }

        });

        // Refresh the list every second while the scan fills in the data.
        final Handler handler = new Handler();
        // Rebuilds the list from the cache every 1000 ms. The runnable posts itself again each
        // time, so refreshes go on for as long as this view is shown.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ends once this view is destroyed; a new view starts its own loop.
                if (getView() != view) {
                    return;
                }
                adapter.clear();
                adapter.addAll(Location.getLocationInfoList(currentCountry,currentRegion));
                adapter.notifyDataSetChanged();
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }
    //
    // Private helper class that optimizes the setting the different
    // controls within a locations list item.
    //
    private static final class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
    }

    //
    // Private class that implements a locations list adapter.
    //
    private static final class LocationListAdapter extends ArrayAdapter<Location.LocationInfo> {

        private LayoutInflater inflater;

        public LocationListAdapter(Context context) {
            // The layout id given to super is used only by the default getView. The getView below
            // inflates the same layout itself.
            super(context, R.layout.list_item_icon_text_with_subtitle);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //
        // Returns the view of an item in the locations list.
        //
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // See if a view can be re-used, if not inflate a new view.
            if (convertView == null) {
                // attachToRoot is false because the ListView adds the row itself.
                convertView = inflater.inflate(R.layout.list_item_icon_text_with_subtitle, parent, false);
                holder = new ViewHolder();
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.list_item_icon);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.subtitleTextView = (TextView) convertView.findViewById(R.id.list_item_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Get the data item from the adapter.
            Location.LocationInfo locationInfo = getItem(position);

            // Set the controls in the view.
            Context context = holder.iconImageView.getContext();
            // Every row uses the same mipmap. getIdentifier returns 0 when no resource has that
            // name.
            String uri = "location_icon";
            int imageResource = context.getResources().getIdentifier(uri, "mipmap", context.getPackageName());
            holder.iconImageView.setImageResource(imageResource);
            holder.titleTextView.setText(locationInfo.locationName);
            // The subtitle shows locationRegionName, which holds the scanned row's locationName.
            holder.subtitleTextView.setText(locationInfo.locationRegionName);
            return convertView;
        }
    }
}
