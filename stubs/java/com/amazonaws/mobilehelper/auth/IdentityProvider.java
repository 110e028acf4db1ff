/*
 * Stand-in for the sign-in helper library's identity provider type, which no registry serves.
 * Nothing implements it: the stand-in IdentityManager signs nobody in.
 */
package com.amazonaws.mobilehelper.auth;

public interface IdentityProvider {
}
