/*
 * Hosts a WebViewFragment under a toolbar and passes the whole intent extras bundle to it. The
 * title and orientation are read from two extras. On back, the hosted fragment gets the first
 * chance to handle the press before the activity closes.
 */
package idv.kuma.app.komica.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import idv.kuma.app.komica.R;
import idv.kuma.app.komica.activities.base.BaseToolbarActivity;
import idv.kuma.app.komica.fragments.WebViewFragment;
import idv.kuma.app.komica.fragments.callback.BaseFragment;

public class WebViewActivity extends BaseToolbarActivity {

    private boolean landscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null for a missing key, hence the null check before setTitle; the
        // title stays the default in that case.
        String title = "";
        if(getIntent() != null) {
            title = getIntent().getStringExtra("key_web_title");
            this.landscape = getIntent().getBooleanExtra("key_web_landscape", false);
        }
        if (title != null) {
            setTitle(title);
        }
        // Orientation changes only when the extra is true; otherwise the system default stays.
        if(this.landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The fragment is added only on a fresh start; after a restore the fragment manager
        // re-adds the saved one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.relative_web_activity, WebViewFragment.FragmentFactory.newInstance(getIntent().getExtras()));
            transaction.commit();
        }
    }

    /** The page goes back through its history before the activity closes. */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.relative_web_activity);
        // With no fragment, or one that is not a BaseFragment, the activity closes at once;
        // otherwise it closes only when the fragment returns true.
        if (!(current instanceof BaseFragment) || ((BaseFragment) current).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
