/*
 * Stand-in for the sign-in helper library's user profile type, which no registry serves.
 */
package com.amazonaws.mobilehelper.auth.user;

import android.graphics.Bitmap;

public interface IdentityProfile {
    String getUserName();

    Bitmap getUserImage();
}
