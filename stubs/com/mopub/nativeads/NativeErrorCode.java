// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeErrorCode (not served by any registry):
// the only failure this stand-in reports is no fill.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
