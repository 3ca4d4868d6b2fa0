// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (not served by any registry):
// the only failure this stand-in reports is no fill.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
