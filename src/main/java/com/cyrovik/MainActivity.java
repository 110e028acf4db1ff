package com.cyrovik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.amazonaws.mobile.AWSMobileClient;
import com.cyrovik.navigation.NavigationDrawer;
import com.facebook.FacebookSdk;

/**
 * The launcher activity: sets up the AWS client and the Facebook SDK, the toolbar and the
 * navigation drawer, and shows the country list as the home screen.
 */
public class MainActivity extends AppCompatActivity {

    private NavigationDrawer navigationDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are needed before any screen shows.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationDrawer = new NavigationDrawer(this, toolbar,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                (ListView) findViewById(R.id.nav_drawer_items),
                R.id.main_fragment_container);

        if (savedInstanceState == null) {
            navigationDrawer.showHome();
        }
    }

    @Override
    public void onBackPressed() {
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Utility.checkPermission asks through this activity; hand the answer to the screen that asked.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (shown != null) {
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
