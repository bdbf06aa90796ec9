// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

public interface Ad {
}
