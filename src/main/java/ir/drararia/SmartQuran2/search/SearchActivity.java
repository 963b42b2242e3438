/*
 * Sets up a four-page ViewPager with a TabLayout on top, opens the requested or last used page and
 * records each page change in the preferences. The four fragments keep their result lists in
 * static fields. That is how onActivityResult reaches them to redraw after a child screen returns.
 * onConfigurationChanged reloads the backgrounds of the decorative side panels, which onCreate
 * must have found first.
 */
package ir.drararia.SmartQuran2.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the search tabs: tafsir (G.ACTIVE_TAB_TAFSIR), translation (G.ACTIVE_TAB_TARJOME), roots and
 * Quran text, the main tab, last as in the sibling hosts. An "ACTIVE_TAB" extra picks the tab,
 * otherwise the "SearchActiveTab" preference does.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Set in onCreate; setupTabIcons reads it to give each tab its custom view.
     */
    private TabLayout tabLayout;
    /**
     * The four decorative border panels whose backgrounds are reloaded on a configuration change.
     */
    private LinearLayout pRight, pLeft, pUp, pBottom;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing to 0 first makes setBackgroundResource load each drawable again for the new
        // configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first so G.isFullscreen and G.preferences are current for the steps below.
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tabs_activity);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Every page stays alive: the fragments keep their views in static fields, which
        // onActivityResult refreshes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // Stored on each page change, so a later opening without an extra returns to this
                // page.
                editor.putInt("SearchActiveTab", position);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // An extra wins over the preference; with neither, page 3, the Quran text, opens.
        setupViewPager(viewPager, getIntent().getIntExtra("ACTIVE_TAB", G.preferences.getInt("SearchActiveTab", 3)));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from getPageTitle until setupTabIcons replaces them with
        // custom views.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the push-up animation pair instead of the default transition and
        // reports the key as handled; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result rows (AyeAdapter) start TagSelectActivity (4020), NoteActivity (4010) and
     * PageActivity (6010) from this activity. The picked tags are saved here, then every result
     * list is redrawn so its bookmark, note and tag marks are current.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a tag result carries data to save; the other request codes just redraw.
        if (requestCode == 4020)
            Tag.refreshAyeTag(data);
        // Either a list or its adapter can be missing, so both are checked before redrawing.
        ListView[] lists = {SearchTafsirFragment.lstSearch, SearchTarjomeFragment.lstSearch,
                SearchQuranFragment.lstSearch, SearchRootFragment.lstSearch};
        for (ListView list : lists) {
            if (list != null && list.getAdapter() != null)
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Must follow setupWithViewPager, which makes one tab per page in setupViewPager's order.
     */
    private void setupTabIcons() {
        // Same titles and order as setupViewPager, so index i labels page i.
        String[] titles = {getString(R.string.تفسیر), getString(R.string.ترجمه), getString(R.string.ریشه_کلمات), getString(R.string.متن_قرآن)};
        for (int i = 0; i < titles.length; i++) {
            // Inflated with no parent; setCustomView attaches it to the tab.
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tab.setText(titles[i]);
            tab.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
            tabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    /**
     * tab_id is the page to open first, from 0 to 3.
     */
    private void setupViewPager(ViewPager viewPager, int tab_id) {
        // FragmentPagerAdapter keeps each page's fragment once it is created and matches it by
        // position afterwards.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new SearchTafsirFragment(), getString(R.string.تفسیر));
        adapter.addFrag(new SearchTarjomeFragment(), getString(R.string.ترجمه));
        adapter.addFrag(new SearchRootFragment(), getString(R.string.ریشه_کلمات));
        adapter.addFrag(new SearchQuranFragment(), getString(R.string.متن_قرآن));
        viewPager.setAdapter(adapter);
        // Set after setAdapter, since the item index is checked against the adapter's count.
        viewPager.setCurrentItem(tab_id);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Fragments and titles are appended together, so one position indexes both lists.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel to mFragmentTitleList; addFrag is the only writer of both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager holds no page for this position yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Feeds TabLayout's default tab labels.
            return mFragmentTitleList.get(position);
        }
    }
}
