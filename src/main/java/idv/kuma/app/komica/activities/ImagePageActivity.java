/*
 * Shows an ImagePageFragment full screen in portrait for one image taken from the intent extras.
 * Back presses and permission results are passed on to it. Touch handling is left to the
 * framework. The imagePageFragment field is swapped for the restored instance after a
 * configuration change, so forwarding always reaches the fragment on screen.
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
import idv.kuma.app.komica.fragments.ImagePageFragment;

public class ImagePageActivity extends BaseActivity {

    private ImagePageFragment imagePageFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        // Only when the fragment returns true does BaseActivity close the screen and notify MoPub;
        // false keeps the screen open.
        if(imagePageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout used by ImageActivity is reused here, so the same container id holds the
        // fragment.
        setContentView(R.layout.activity_image);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final String domainUrl = getIntent().getStringExtra("domainUrl");
        final KPostImage image = getIntent().getParcelableExtra("image");
        final String imageUrl = getIntent().getStringExtra("imageUrl");

        // The fixed last argument is passed to the fragment as is; a missing extra arrives as
        // null.
        this.imagePageFragment = ImagePageFragment.newInstance(imageUrl, domainUrl, image, "imgFun");

        // Adding only on a fresh start keeps a restore from stacking a second page on top of the
        // one the fragment manager already re-added.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_image, this.imagePageFragment);
            transaction.commit();
        }
        // After a restore the fragment manager has put the saved page back: that one is shown.
        if (savedInstanceState != null) {
            this.imagePageFragment = (ImagePageFragment) getSupportFragmentManager().findFragmentById(R.id.activity_image);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of permission requests the fragment started come back through the activity, so
        // they are forwarded here.
        this.imagePageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
