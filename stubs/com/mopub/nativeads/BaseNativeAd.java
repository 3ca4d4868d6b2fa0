// Stand-in for the MoPub SDK's com.mopub.nativeads.BaseNativeAd (not served by any registry). Here
// it holds the texts of an ad a test queued with MoPubNative.queueAd() and puts them into an ad
// view; the icon and main image are plain one-colour bitmaps.
package com.mopub.nativeads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private final String title;
    private final String text;
    private final String callToAction;

    BaseNativeAd(String title, String text, String callToAction) {
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
    }

    /** Fills the views with these ids inside view; an id of 0 binds nothing. */
    void fill(View view, int titleId, int textId, int callToActionId, int iconImageId, int mainImageId) {
        setText(view.findViewById(titleId), title);
        setText(view.findViewById(textId), text);
        setText(view.findViewById(callToActionId), callToAction);
        setImage(view.findViewById(iconImageId), Color.BLUE);
        setImage(view.findViewById(mainImageId), Color.GRAY);
    }

    private static void setText(View view, String value) {
        if (view instanceof TextView) ((TextView) view).setText(value);
    }

    private static void setImage(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888));
        }
    }
}
