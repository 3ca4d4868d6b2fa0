/*
 * Base for the app's activities: each lifecycle callback and back press runs the framework's
 * handling first, then notifies MoPub with the same activity. An activity result goes first to
 * AuthManager, then to every fragment in the activity's fragment manager. The fragment walk is
 * depth-first, so a parent fragment receives the result before its child fragments. Two view
 * lookup helpers return views cast to whatever type the caller assigns them to.
 */
package idv.kuma.app.komica.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mopub.common.MoPub;

import idv.kuma.app.komica.auth.AuthManager;

import java.util.List;

public class BaseActivity extends BaseAppCompatActivity {

    /**
     * This method must be called after {@link #setContentView(int)} or
     * {@link #setContentView(View)}.
     *
     * @param id view id
     * @param <T> view class
     * @return view
     */
    protected <T extends View> T findViewCompat(int id) {
        // T is inferred from the assignment, so a wrong target type fails with ClassCastException
        // at the caller, not here.
        return super.findViewById(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach AuthManager and every fragment regardless of requestCode, so each receiver
        // must ignore codes it did not start.
        AuthManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

        dispatchResultToFragments(getSupportFragmentManager().getFragments(), requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Super may finish the activity, and MoPub is told afterwards either way.
        super.onBackPressed();
        MoPub.onBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoPub.onCreate(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoPub.onResume(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        MoPub.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MoPub.onStop(this);
    }

    /**
     * Searches only inside the given view's subtree rather than the activity's content, with the
     * same caller-chosen cast as findViewCompat.
     */
    protected <T extends View> T findViewIn(View contentView, int id) {
        return contentView.findViewById(id);
    }

    private void dispatchResultToFragments(List<Fragment> fragments, int requestCode, int resultCode,
                                           Intent data) {

        // A null or empty list ends the recursion without delivering anything.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                dispatchResultToFragment(fragment, requestCode, resultCode, data);
            }
        }
    }

    private void dispatchResultToFragment(Fragment fragment, int requestCode, int resultCode,
                                          Intent data) {
        if (fragment != null) {

            // The parent gets the result before its children. With a fragment holding one child
            // that holds another, delivery runs parent, child, grandchild.
            fragment.onActivityResult(requestCode, resultCode, data);

            if (fragment.getChildFragmentManager() != null) {
                dispatchResultToFragments(fragment.getChildFragmentManager().getFragments(), requestCode, resultCode, data);
            }
        }
    }

}
