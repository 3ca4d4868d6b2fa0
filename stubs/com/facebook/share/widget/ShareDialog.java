// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): there is no Facebook app or
// account to share to, so the dialog shows nothing and nothing is shared.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static void show(Activity activity, SharePhotoContent content) {
    }
}
