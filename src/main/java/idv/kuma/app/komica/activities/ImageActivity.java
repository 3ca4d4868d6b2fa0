/*
 * Shows an ImageViewerFragment full screen in portrait, built from the launching intent's extras,
 * and forwards touch events, back presses and permission results to that fragment. The
 * imageFragment field must point at the fragment actually on screen, so after a restore onCreate
 * swaps it for the one the fragment manager brought back. Every touch passes through
 * dispatchTouchEvent to the fragment's handleTouch before normal dispatch.
 */
package idv.kuma.app.komica.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import idv.kuma.app.komica.R;
import idv.kuma.app.komica.activities.base.BaseActivity;
import idv.kuma.app.komica.entities.KPostImage;
import idv.kuma.app.komica.fragments.ImageViewerFragment;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity {

    private ImageViewerFragment imageFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the fragment first, whether or not a child view later consumes it.
        this.imageFragment.handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        // The fragment decides: true lets BaseActivity close the screen and notify MoPub, false
        // keeps the screen open and swallows the press.
        if(imageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Any missing extra comes back null and is handed to the factory as is.
        final String domainUrl = getIntent().getStringExtra("domainUrl");
        final ArrayList<KPostImage> images = getIntent().getParcelableArrayListExtra("image");
        final ArrayList<String> imageList = getIntent().getStringArrayListExtra("imageList");
        final String currentImageUrl = getIntent().getStringExtra("imageCurrentUrl");
        final String webFrom = getIntent().getStringExtra("key_web_from");

        // A new viewer is built on every onCreate; on a restore it is never added and is replaced
        // just below.
        this.imageFragment = ImageViewerFragment.Factory.newInstance(webFrom, imageList, domainUrl, images,
                currentImageUrl);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_image, this.imageFragment);
            transaction.commit();
        }
        // After a restore the fragment manager has put the saved viewer back: that one is shown.
        if (savedInstanceState != null) {
            this.imageFragment = (ImageViewerFragment) getSupportFragmentManager().findFragmentById(R.id.activity_image);
        }

        // The translucent status bar lets the image draw under the system status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission requests made by the fragment come back to this activity, so the results are
        // passed on to it explicitly.
        this.imageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only events that no view consumed arrive here, and they are also handed to the fragment.
        this.imageFragment.handleTouch(event);
        return super.onTouchEvent(event);
    }
}
