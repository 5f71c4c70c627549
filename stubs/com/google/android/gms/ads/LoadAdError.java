// Stand-in for the ad SDK's load error (not served by any registry here): the stand-in loads never fail.
package com.google.android.gms.ads;

/**
 * Does not extend AdError here, unlike the SDK's LoadAdError.
 */
public class LoadAdError {
}
