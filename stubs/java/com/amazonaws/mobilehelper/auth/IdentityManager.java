/*
 * Stand-in for the sign-in helper library's identity manager, which no registry serves. It signs
 * nobody in through a provider and hands out one guest profile.
 */
package com.amazonaws.mobilehelper.auth;

import android.graphics.Bitmap;

import com.amazonaws.mobilehelper.auth.user.IdentityProfile;

public class IdentityManager {
    private final IdentityProfile guestProfile = new IdentityProfile() {
        @Override
        public String getUserName() {
            return "Guest";
        }

        @Override
        public Bitmap getUserImage() {
            return null;
        }
    };

    /** No provider signs anyone in. */
    public IdentityProvider getCurrentIdentityProvider() {
        return null;
    }

    public IdentityProfile getIdentityProfile() {
        return guestProfile;
    }
}
