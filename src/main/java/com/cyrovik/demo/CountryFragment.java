/*
 * Shows the loaded countries in a searchable list and opens the region screen for the tapped
 * country. When the view is created, the adapter is filled from Country's shared list. Each
 * keystroke in the search box goes to the adapter's filter. A Handler loop refills the adapter
 * every second while the box is empty, so rows the background scan adds later appear without
 * reopening the screen. Tapping a row replaces the main container with a RegionFragment whose
 * arguments carry that row's countryName under "country".
 */
package com.cyrovik.demo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovik.R;

import java.util.ArrayList;
import java.util.List;

public class CountryFragment extends FragmentBase {

    EditText search_box;
    /**
     * Static, and reassigned on each onViewCreated; the adapter's filter copies whatever it holds
     * when getFilter is first called.
     */
    static List<Country.CountryInfo> _countryData;
    List<Country.CountryInfo> _countrySearchData;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("Select Country");

        final CountryListAdapter adapter = new CountryListAdapter(getActivity());

        // A live, unmodifiable view of Country's list, so it may still be empty or partial here;
        // the refresh loop below catches up.
        _countryData = Country.getCountryInfoList();
        adapter.addAll(_countryData);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {

                Country.CountryInfo item = adapter.getItem(position);

                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    // commit() only schedules the transaction, so the arguments set below are in
                    // place before the new fragment is created.
                    Fragment regionFragment = new RegionFragment();

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // Adding to the back stack under "country" lets Back return to this list.
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_fragment_container, regionFragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("country")
                            .commit();

                    Bundle args = new Bundle();
                    // countryName is filled by Country from the same user id as name, so it
                    // identifies the row.
                    args.putString("country",item.countryName);
                    regionFragment.setArguments(args);

                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(R.string.region_title);
                    }
                }
            }
        });

        search_box = (EditText)view.findViewById(R.id.edit_search);
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on a worker thread and then replaces the adapter's contents with
                // the matches; empty text restores the filter's full source copy.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });

        // Created on the UI thread here, so every posted refresh runs on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends once this view is destroyed; a new view starts its own loop.
                if (getView() != view) {
                    return;
                }
                // Typing a search ends the loop rather than skipping one tick, so no further
                // refreshes from Country happen for this view, even after the box is cleared.
                if(search_box.getText().length() > 0){
                    return;
                }
                // Clears and refills each second; for example, if the scan added 3 rows since the
                // last tick, they appear now, and with no new rows the list is redrawn unchanged.
                adapter.clear();
                adapter.addAll(Country.getCountryInfoList());
                adapter.notifyDataSetChanged();
                // Reposting itself keeps the loop going at one-second intervals.
                handler.postDelayed(this, 1000);
            }

        }, 1000);
    }


    /**
     * Caches each row's child views in a ViewHolder tag, so recycled rows skip the findViewById
     * lookups.
     */
    private static final class CountryListAdapter extends ArrayAdapter<Country.CountryInfo> {

        private LayoutInflater inflater;

        public CountryListAdapter(Context context) {

            super(context, R.layout.list_item_icon_text_with_subtitle);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;

            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_icon_text_with_subtitle, parent, false);

                holder = new ViewHolder();
                holder.iconImageView = (ImageView)view.findViewById(R.id.list_item_icon);
                holder.titleTextView = (TextView) view.findViewById(R.id.list_item_title);
                holder.subtitleTextView = (TextView) view.findViewById(R.id.list_item_subtitle);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            Country.CountryInfo countryInfo = getItem(position);

            Context context = holder.iconImageView.getContext();
            String packageName = context.getPackageName();
            // Builds a mipmap name from the icon field, for example icon "FR" gives flag_fr;
            // getIdentifier returns 0 when no such resource exists.
            int resId = context.getResources().getIdentifier("flag_" + countryInfo.countryIcon.toLowerCase(), "mipmap", packageName);
            holder.iconImageView.setImageResource(resId);

            holder.titleTextView.setText(countryInfo.countryName);
            holder.subtitleTextView.setText(countryInfo.countryDetail);

            return view;
        }

        private static final class ViewHolder {

            ImageView iconImageView;
            TextView titleTextView;
            TextView subtitleTextView;
        }

        /**
         * Created lazily and kept for the adapter's life, so its source rows are fixed at the
         * first search.
         */
        private Filter filter;

        @Override
        public Filter getFilter(){
            if (filter == null){
                // Copies _countryData as it is at this moment; countries added to Country later
                // are not reached by this filter.
                filter = new AppFilter<Country.CountryInfo>(_countryData);
            }
            return filter;
        }

        /**
         * Case-insensitive substring filter over a private copy of the source rows; matches keep
         * their source order.
         */
        private class AppFilter<T> extends Filter {

            private ArrayList<T> sourceObjects;

            public AppFilter(List<T> objects) {
                sourceObjects = new ArrayList<T>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                // Lowercases the query once so both sides compare lowercase; for example "Fra"
                // becomes "fra" and matches a name "France".
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<T> filter = new ArrayList<T>();

                    for (T object : sourceObjects) {
                        // the filtering itself:

                        Country.CountryInfo cInfo = (Country.CountryInfo) object;
                        if(cInfo != null) {
                            // A row matches when either its countryName or its countryDetail
                            // contains the query text.
                            if (cInfo.countryName.toLowerCase().contains(filterSeq) || cInfo.countryDetail.toLowerCase().contains(filterSeq))
                                filter.add(object);
                        }
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    synchronized(this) {
                        // Empty query returns the whole copy, which restores the full list.
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence chars, FilterResults filteredResult) {
                // NOTE: this function is *always* called from the UI thread.
                ArrayList<Country.CountryInfo> filtered = (ArrayList<Country.CountryInfo>)filteredResult.values;
                notifyDataSetChanged();
                // Clearing first makes the adapter hold exactly the filter result; for example
                // "fra" leaves only rows whose name or detail contains it.
                clear();

                for (int i = 0, l = filtered.size(); i < l; i++)
                    add(filtered.get(i));
                notifyDataSetInvalidated();
            }
        }
    }
}
