/*
 * Sets up a portrait screen with a toolbar and a two-tab pager, where each tab shows an
 * AnimeListFragment built with a different numeric argument. onCreate calls initViews, then
 * initTabs. initViews finds the views, creates the pager adapter and installs the toolbar as the
 * action bar. initTabs links the tab strip to the pager, fills the adapter and attaches it. The
 * toolbar's up button closes the screen.
 */
package idv.kuma.app.komica.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import idv.kuma.app.komica.R;
import idv.kuma.app.komica.activities.base.BaseActivity;
import idv.kuma.app.komica.fragments.AnimeListFragment;
import idv.kuma.app.komica.loadmore.ImagePagerAdapter;

public class AnimeListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initViews must run first: initTabs uses tabLayout, viewPager and pagerAdapter, and
        // reversing the calls would throw a NullPointerException on the first of them.
        initViews();
        initTabs();
        this.loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in initViews; the activity finishes, and the item
        // is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTabs() {

        // Setup tabs
        tabLayout.setupWithViewPager(viewPager);

        final int RECOMMEND = 133;
        final int COMPLETED = 113;

        // Tabs follow the order of addFragment calls, so the RECOMMEND list is the first tab and
        // COMPLETED the second; each string becomes its tab's title.
        this.pagerAdapter.addFragment(AnimeListFragment.Factory.newInstance(RECOMMEND, ""), "\u65b0\u756a\u52d5\u756b");
        this.pagerAdapter.addFragment(AnimeListFragment.Factory.newInstance(COMPLETED, ""), "\u5b8c\u7d50\u52d5\u756b");

        // A limit of five is above the page count of two, so both fragments stay alive once
        // created instead of being rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(5);
        // The tab strip was linked before this adapter was set; it builds its tabs from the
        // adapter's titles once the adapter is attached.
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void initViews() {

        // Set views
        this.toolbar = findViewById(R.id.toolbar_animeList);
        this.tabLayout = findViewCompat(R.id.tabLayout_animeList);
        this.viewPager = findViewCompat(R.id.viewPager_animeList);
        this.pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("\u52d5\u756b\u7dda\u4e0a\u770b");

    }

    private void loadData() {

    }


}
