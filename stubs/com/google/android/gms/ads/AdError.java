// Stand-in for the ad SDK's ad error (not served by any registry here): the stand-in ads never fail.
package com.google.android.gms.ads;

/**
 * Has no code, message or domain, unlike the SDK's AdError.
 */
public class AdError {
}
