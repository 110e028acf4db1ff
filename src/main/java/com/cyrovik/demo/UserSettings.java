package com.cyrovik.demo;

import android.content.Context;

/**
 * The app's settings singleton. FragmentBase asks for it whenever a screen's view is created.
 */
public class UserSettings {

    private static UserSettings instance;

    private UserSettings() {
    }

    /**
     * Returns the one instance, creating it on first use.
     */
    public static synchronized UserSettings getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }
}
