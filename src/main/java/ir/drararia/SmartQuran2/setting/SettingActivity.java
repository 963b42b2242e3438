/*
 * Sets up a three-page settings ViewPager with a TabLayout, restores the last page and records
 * each page change. A static wait dialog is prepared here for the fragments to show before they
 * start child screens. When any child screen returns, the activity hides the dialog, reloads the
 * preferences and throws away all three pages, so fresh fragments read the new settings. The side
 * panels' backgrounds are reloaded on configuration changes.
 */
package ir.drararia.SmartQuran2.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the settings tabs in a fixed order: SettingOtherFragment, SettingAudioFragment, then
 * SettingTextFragment. The tab is kept in the "SettingActiveTab" preference.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Shown by the fragments before they start a child screen, and hidden in onActivityResult.
     */
    public static ProgressDialogEx waitDialog;

    /**
     * Kept so refreshTabs can drop and reinstall its adapter.
     */
    private ViewPager viewPager;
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
        // The dialog is shown once so its window exists before the custom layout is set, then
        // hidden until a fragment shows it.
        waitDialog = new ProgressDialogEx(this);
        // Not cancelable, so Back cannot dismiss it while a child screen is starting.
        waitDialog.setCancelable(false);
        waitDialog.setInverseBackgroundForced(false);
        waitDialog.show();
        waitDialog.setContentView(R.layout.custom_progressdialog);
        // A transparent window background leaves only the custom layout visible.
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // hide keeps the dialog and its window, unlike dismiss, so later show calls reuse them.
        waitDialog.hide();

        // The fragments read the reciter, translation and storage lists that this loads.
        G.loadPrefrences(this);
        // G.isFullscreen is current only after loadPrefrences above.
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tabs_activity);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All three pages stay alive, so no page loses its state while another is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // Stored on each page change and read back by setupViewPager, both here and after
                // refreshTabs.
                editor.putInt("SettingActiveTab", position);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The adapter is set before setupWithViewPager, so the tabs are created from its pages at
        // once.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Results come from RecitationActivity (101, 102), DownloadSureListActivity (107, and 108/109
     * started by the audio fragment itself) and TafTarActivity (7001, 7002). Each of them changes
     * what the pages show, so the pages are built again with the settings reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hidden on every result, including cancelled ones, because the fragment showed it before
        // starting the child.
        waitDialog.hide();
        // Reloaded before the pages are rebuilt, so the new fragments read the changed settings.
        G.loadPrefrences(this);
        // Runs for every requestCode and resultCode, even a cancel.
        refreshTabs();
    }

    /**
     * The fragments keep their controls private and count their first spinner callbacks, so they
     * are replaced by new instances rather than re-attached. The pages are listed while still
     * added, because dropping the adapter only detaches them.
     */
    private void refreshTabs() {
        // A copy, so the loop below walks a fixed snapshot while the transaction removes pages.
        List<Fragment> pages = new ArrayList<>(getSupportFragmentManager().getFragments());
        viewPager.setAdapter(null);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Without removal, the new adapter would find the old fragments by their position tags and
        // reattach them instead of calling getItem.
        for (Fragment page : pages)
            ft.remove(page);
        // commitNow finishes the removals before setupViewPager adds pages at the same positions.
        ft.commitNow();
        setupViewPager(viewPager);
        // Needed again because the new adapter makes TabLayout rebuild its tabs, dropping the
        // custom views.
        setupTabIcons();
    }

    /**
     * Must follow setupWithViewPager, which makes one tab per page in setupViewPager's order.
     */
    private void setupTabIcons() {
        // Same titles and order as setupViewPager, so index i labels page i.
        String[] titles = {getString(R.string.تنظیمات_عمومی), getString(R.string.تنظیمات_صوت), getString(R.string.تنظیمات_متن)};
        for (int i = 0; i < titles.length; i++) {
            // Inflated with no parent; setCustomView attaches it to the tab.
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tab.setText(titles[i]);
            tab.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
            tabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // A fresh adapter and fresh fragments on every call, both at creation and from
        // refreshTabs.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new SettingOtherFragment(), getString(R.string.تنظیمات_عمومی));
        adapter.addFrag(new SettingAudioFragment(), getString(R.string.تنظیمات_صوت));
        adapter.addFrag(new SettingTextFragment(), getString(R.string.تنظیمات_متن));
        // Set first, since the item index is checked against the adapter's count.
        viewPager.setAdapter(adapter);
        // The default of 2 opens the text page.
        viewPager.setCurrentItem(G.preferences.getInt("SettingActiveTab", 2));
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
            // Called only when the fragment manager holds no page for this position, which
            // refreshTabs ensures for every page.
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
            // Feeds TabLayout's default tab labels until setupTabIcons replaces them.
            return mFragmentTitleList.get(position);
        }
    }
}
