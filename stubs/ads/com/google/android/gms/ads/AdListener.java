// Stand-in for the ad SDK's AdListener (the SDK is not served): only the callback the game uses.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The user closed the ad.
     */
    public void onAdClosed() {
    }
}
