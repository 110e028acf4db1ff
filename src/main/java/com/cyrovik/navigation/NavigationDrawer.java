/*
 * Wires a side drawer of four fixed labels to fragment navigation inside a host AppCompatActivity,
 * and keeps the drawer header showing the signed-in user's name and picture from the AWS Mobile
 * identity manager. The constructor installs the list adapter and click handler, then a drawer
 * toggle whose syncState and onDrawerOpened both refresh the header, and finally calls syncState
 * so the header is filled once at setup. Each menu tap replaces the main container's fragment,
 * records a back-stack entry and closes the drawer; showHome does the same for the country screen
 * without a back-stack entry.
 */
package com.cyrovik.navigation;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobilehelper.auth.IdentityManager;
import com.amazonaws.mobilehelper.auth.IdentityProvider;
import com.amazonaws.mobilehelper.auth.user.IdentityProfile;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.cyrovik.R;
import com.cyrovik.demo.CountryFragment;
import com.cyrovik.demo.FeedbackFragment;
import com.cyrovik.demo.GlobalReportFragment;
import com.cyrovik.demo.LiveReportFragment;

/**
 * Navigation drawer behavior for the application and the {@link AppCompatActivity}.
 */
@Instrumented
public class NavigationDrawer {

    /**
     * ActionBarDrawerToggle to listen to drawer interactions and manage the DrawerLayout.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * DrawerLayout to manage sliding in and out of the drawer view.
     */
    private DrawerLayout drawerLayout;

    /**
     * Activity that hosts the drawer and other views in the app.
     */
    private AppCompatActivity containingActivity;

    private ListView drawerItems;

    /**
     * Adapter over the four fixed drawer labels, set on the list passed to the constructor.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Id of container for the main fragment.
     */
    private int fragmentContainerId;

    /**
     * Initialize NavigationDrawer with associated DrawerLayout and related views in the activity.
     *
     * @param activity Containing activity.
     * @param toolbar Containing toolbar.
     * @param layout Containing drawer layout.
     */
    public NavigationDrawer(final AppCompatActivity activity,
                            Toolbar toolbar,
                            DrawerLayout layout,
                            final ListView drawerList,
                            int fragmentContainerId) {
        this.containingActivity = activity;

        // These labels double as the switch keys in the click handler, so renaming one here
        // without changing its case leaves that entry doing nothing but closing the drawer.
        String[] items = {"Countries", "Live Report", "Global Report", "Feedback"};
        this.adapter = new ArrayAdapter<String>(activity, R.layout.nav_drawer_item, R.id.drawer_item_text, items);
        drawerList.setAdapter(this.adapter);
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read back by position, so the order of items decides which screen
                // opens; for example position 2 gives "Global Report" and opens
                // GlobalReportFragment.
                String item = (String)drawerList.getItemAtPosition(position);
                switch(item) {
                    case "Countries":
                        CountryFragment countries = new CountryFragment();
                        FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
                        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Each selection replaces whatever the container holds and adds the
                        // transaction to the back stack under the name "navigation", so Back
                        // returns to the previous screen.
                        tx.replace(R.id.main_fragment_container, countries).addToBackStack("navigation").commit();
                        break;
                    case "Live Report":
                        LiveReportFragment live = new LiveReportFragment();
                        FragmentTransaction liveTx = activity.getSupportFragmentManager().beginTransaction();
                        liveTx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        liveTx.replace(R.id.main_fragment_container, live).addToBackStack("navigation").commit();
                        break;
                    case "Global Report":
                        GlobalReportFragment global = new GlobalReportFragment();
                        FragmentTransaction globalTx = activity.getSupportFragmentManager().beginTransaction();
                        globalTx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        globalTx.replace(R.id.main_fragment_container, global).addToBackStack("navigation").commit();
                        break;
                    case "Feedback":
                        FeedbackFragment feedback = new FeedbackFragment();
                        FragmentTransaction feedbackTx = activity.getSupportFragmentManager().beginTransaction();
                        feedbackTx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        feedbackTx.replace(R.id.main_fragment_container, feedback).addToBackStack("navigation").commit();
                        break;
                }

                // Runs after every tap, including one whose label matches no case.
                closeDrawer();
            }
        });

        // fragmentContainerId is read only by showHome; the menu transactions above use the
        // main_fragment_container resource id directly.
        this.drawerLayout = layout;
        this.fragmentContainerId = fragmentContainerId;

        // Initialize drawerToggle and set it as the DrawerListener for the DrawerLayout.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.app_name,
                R.string.app_name) {

            /** Syncs the toggle state and refreshes the user details. */
            @Override
            public void syncState() {
                super.syncState();

                // Refreshing here means the constructor's own syncState call below also fills the
                // header, not only later drawer openings.
                updateUserName(activity);
                updateUserImage(activity);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Refreshed again on each full opening, so a sign-in or sign-out since the last
                // opening shows up in the header.
                updateUserName(activity);
                updateUserImage(activity);
            }
        };
        // Registering the toggle as listener lets it receive open and close events and keep the
        // toolbar icon in step with the drawer.
        drawerLayout.setDrawerListener(drawerToggle);

        // Allow navigation and title in toolbar.
        ActionBar actionBar = containingActivity.getSupportActionBar();
        // The activity must already have set a support action bar from the toolbar, otherwise
        // getSupportActionBar returns null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Called last, after the toggle and action bar are configured, so the indicator matches
        // the drawer's current state and the header is populated through the overridden syncState.
        drawerToggle.syncState();
    }

    /**
     * Looks up the userName view in the activity on every call, so the drawer header must already
     * be part of the activity's layout when this runs.
     */
    private void updateUserName(AppCompatActivity activity) {
        // Update the user name if it is available.
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        IdentityProvider identityProvider = identityManager.getCurrentIdentityProvider();
        final TextView userNameView = (TextView) activity.findViewById(R.id.userName);

        // No current identity provider means nobody is signed in: show the default text on the
        // no-user background color.
        if (identityProvider == null) {
            userNameView.setText(activity.getString(R.string.main_nav_menu_default_user_text));
            userNameView.setBackgroundColor(activity.getResources().getColor(R.color.nav_drawer_no_user_background));
        } else {
            IdentityProfile identityProfile = identityManager.getIdentityProfile();
            // With a provider but no profile or no user name yet, the view keeps whatever text and
            // color it had before.
            if (identityProfile != null && identityProfile.getUserName() != null) {
                userNameView.setText(identityProfile.getUserName());
                userNameView.setBackgroundColor(activity.getResources().getColor(R.color.nav_drawer_top_background));
            }
        }
    }
    /**
     * Mirrors updateUserName for the header picture: the default user icon when there is no
     * provider, the profile bitmap when one is available, otherwise the image is left as it was.
     */
    private void updateUserImage(AppCompatActivity activity) {
        // Update the user image if it is available.
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        IdentityProvider identityProvider = identityManager.getCurrentIdentityProvider();
        final ImageView userImageView = (ImageView) activity.findViewById(R.id.userImage);

        if (identityProvider == null) {
            // Below API 22 the default icon is decoded to a bitmap through New Relic's
            // instrumented BitmapFactory; from API 22 up the drawable is loaded directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                // call this method below API level 22
                userImageView.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.mipmap.user));
            } else {
                // call this method for API level 22 and above
                userImageView.setImageDrawable(activity.getDrawable(R.mipmap.user));
            }
        } else {
            IdentityProfile identityProfile = identityManager.getIdentityProfile();
            if (identityProfile != null && identityProfile.getUserImage() != null) {
                userImageView.setImageBitmap(identityProfile.getUserImage());
            }
        }

    }

    /**
     * Show the country fragment as home and close the drawer.
     */
    public void showHome() {
        CountryFragment countries = new CountryFragment();
        // Tags the fragment with CountryFragment's simple name for lookup by tag, and does not add
        // it to the back stack, so Back does not undo this replacement.
        containingActivity
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(fragmentContainerId, countries, CountryFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();

        // Only showHome sets the action bar title; the drawer selections leave it unchanged.
        containingActivity.getSupportActionBar().setTitle(R.string.country_title);
        closeDrawer();
    }

    /**
     * Closes every drawer in the layout, not just the start-side one that isDrawerOpen checks.
     */
    public void closeDrawer() {
        // Close drawers.
        drawerLayout.closeDrawers();
    }

    public boolean isDrawerOpen() {
        // Gravity.START resolves to the left or right edge according to the layout direction.
        return drawerLayout.isDrawerOpen(Gravity.START);
    }
}
