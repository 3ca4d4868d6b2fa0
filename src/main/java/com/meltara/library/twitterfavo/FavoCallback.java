/*
 * Declares two no-argument, no-result callbacks, onStart and onStop, for implementers.
 */
package com.meltara.library.twitterfavo;

public interface FavoCallback {
    
    public void onStart();
    
    public void onStop();
}
