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
 * Lists the regions of the country given in the arguments. Picking a region opens LocationFragment
 * with that region.
 */
public class RegionFragment extends FragmentBase {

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
        actionBar.setTitle("Select Region");
        // The arguments are expected to hold "country".
        final Bundle theBundle = getArguments();
        final String currentCountry = theBundle.getString("country");

        // Create a new list adapter for the regions of the selected country.
        final RegionListAdapter adapter = new RegionListAdapter(getActivity());
        // The list starts with whatever the scan has loaded so far, which may be nothing yet.
        adapter.addAll(Region.getRegionInfoList(currentCountry));

        // Find the list view and set its adapter.
        ListView theListView = (ListView) view.findViewById(android.R.id.list);
        theListView.setAdapter(adapter);

        // Add an event listener for when an item in the list view is clicked.
        theListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Get the clicked region.
                Region.RegionInfo regionInfo = adapter.getItem(position);
                    // Navigate to the location fragment.
                AppCompatActivity theParentActivity = (AppCompatActivity) getActivity();
                if (theParentActivity != null) {
                    Fragment locationFragment = new LocationFragment();
                    // commit() only schedules the transaction, so arguments set below are in place
                    // before LocationFragment is created.
                    theParentActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment_container, locationFragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("region").commit();

                    // Send the data with the next fragment initialization.
                    Bundle theNextBundle = new Bundle();
                    theNextBundle.putString("country", currentCountry);
                    // regionName holds the scanned row's userId. LocationFragment matches it
                    // against locationRegionName.
                    theNextBundle.putString("region", regionInfo.regionName);
                    // The icon name is "flag_" plus the lowercased regionIcon. For example, "AU"
                    // gives "flag_au", the same name getView looks up.
                    theNextBundle.putString("icon","flag_"+regionInfo.regionIcon.toLowerCase());
                    locationFragment.setArguments(theNextBundle);

                    ActionBar actionBar = theParentActivity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(R.string.location_title);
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
                adapter.addAll(Region.getRegionInfoList(currentCountry));
                adapter.notifyDataSetChanged();
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    //
    // Private helper class that optimizes the setting the different
    // controls within a regions list item.
    //
    private static final class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
    }

    //
    // Private class that implements a regions list adapter.
    //
    private static final class RegionListAdapter extends ArrayAdapter<Region.RegionInfo> {

        private LayoutInflater inflater;

        public RegionListAdapter(Context context) {
            // The layout id given to super is used only by the default getView. The getView below
            // inflates the same layout itself.
            super(context, R.layout.list_item_icon_text_with_subtitle);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //
        // Returns the view of an item in the regions list.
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
            Region.RegionInfo regionInfo = getItem(position);

            // Set the controls in the view.
            Context context = holder.iconImageView.getContext();
            // The mipmap name comes from regionIcon, lowercased with the default locale. A null
            // regionIcon throws here.
            String uri = "flag_"+regionInfo.regionIcon.toLowerCase();
            // getIdentifier returns 0 when no mipmap has that name.
            int imageResource = context.getResources().getIdentifier(uri, "mipmap", context.getPackageName());
            holder.iconImageView.setImageResource(imageResource);
            holder.titleTextView.setText(regionInfo.regionName);
            // The subtitle shows regionDetail, taken from the row's detail field.
            holder.subtitleTextView.setText(regionInfo.regionDetail);
            return convertView;
        }
    }
}
