/*
 * Hosts three list pages, the MajlesiSureFragment, MajlesiReciterFragment and
 * MajlesiFavoriteFragment, in a ViewPager bound to a TabLayout that gets custom icon tabs. The
 * selected page index is saved to G.preferences under "MajlesiListActiveTab" and restored when the
 * pager is built. Selecting page 2 reloads the favorites list. A counter in preferences decides
 * whether the help panel opens on launch, and the back key closes that panel before it closes the
 * activity. Results coming back from other screens either open PageActivity or refresh the static
 * adapters of all three fragments.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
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
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.List;

public class MajlesiActivity extends AppCompatActivity {

    public static ViewPager viewPager;


    private TabLayout tabLayout;
    TextView txtBookmark, txtLastRead, txtPages, txtSpaceLeft, txtSpaceRight, txtSpaceUp;
    LinearLayout pRight, pLeft, pUp, pBottom;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting 0 first clears the stored resource id, so the next call is not skipped as the
        // same resource and the drawable is reloaded for the new configuration.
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
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.majlesi_activity);
        G.mIsPremium = (G.mIsPremium || G.preferences.getBoolean("SALAM", false));
        G.ActiveGift = (G.ActiveGift || G.preferences.getBoolean("ActiveGift", false));
        // The pager keeps up to 5 pages on each side alive, so all three fragments stay created
        // while the user switches tabs.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Every page change is saved, so setupViewPager reopens the last tab next time.
                SharedPreferences.Editor e = G.preferences.edit();
                e.putInt("MajlesiListActiveTab", position);
                e.apply();
                switch (position) {
                    // Index 2 is the third fragment added in setupViewPager, the favorites page;
                    // its list is reloaded only once its list view exists.
                    case 2:
                        if (MajlesiFavoriteFragment.p1lstvu != null) {
                            MajlesiFavoriteFragment.loadList(MajlesiActivity.this);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // This order is required: the adapter must be set before setupWithViewPager creates one
        // tab per page, and setupTabIcons then calls getTabAt(0..2) on those tabs.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        pHelp = (LinearLayout) findViewById(R.id.pHelp);
        // The help panel is shown automatically only on the second visit
        int cnt = G.preferences.getInt("HELP_DownloadInt", 0);
        // The counter is 0 on the first launch and becomes 1 when stored, so the panel opens only
        // on the read that returns 1; later launches read 2, 3 and so on.
        if (cnt == 1) {
            pHelp.setVisibility(View.VISIBLE);
            pHelp.setClickable(true);
        } else pHelp.setVisibility(View.GONE);
        cnt++;
        SharedPreferences.Editor e = G.preferences.edit();
        e.putInt("HELP_DownloadInt", cnt);
        e.apply();
        btnTL = (Button) findViewById(R.id.btnTL);
        btnTL = (Button) findViewById(R.id.btnTL);
        // This button shows the help panel on demand, whatever the launch counter says.
        btnTL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pHelp.setVisibility(View.VISIBLE);
                pHelp.setClickable(true);
            }
        });
        txtBookmark = (TextView) findViewById(R.id.txtBookmark);
        txtLastRead = (TextView) findViewById(R.id.txtLastRead);
        txtPages = (TextView) findViewById(R.id.txtPages);
        txtSpaceLeft = (TextView) findViewById(R.id.txtSpaceLeft);
        txtSpaceRight = (TextView) findViewById(R.id.txtSpaceRight);
        txtSpaceUp = (TextView) findViewById(R.id.txtSpaceUp);
    }

    private Button btnTL;
    private LinearLayout pHelp;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open help panel and only finishes the activity when the
                // panel is hidden; the key is consumed in both cases.
                if (pHelp.getVisibility() == View.VISIBLE)
                    pHelp.setVisibility(View.GONE);
                else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int request, int rsponsecode, Intent data) {
        super.onActivityResult(request, rsponsecode, data);
        switch (request) {
            // For 5001 with RESULT_OK, the returned Intent must carry "Suraye"; its value is
            // passed on as "Pos" with "Select" true to a PageActivity opened with request code
            // 8888.
            case 5001:
                if (rsponsecode == RESULT_OK) {
                    Intent returnIntent = new Intent(this, PageActivity.class);
                    returnIntent.putExtra("Pos", data.getStringExtra("Suraye"));
                    returnIntent.putExtra("Select", true);
                    startActivityForResult(returnIntent, 8888);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                }
                break;
            case 800:
            // Requests 800 and 900 refresh the static adapters of all three fragments, so those
            // fragments must have created their adapters beforehand.
            case 900:
                MajlesiSureFragment.adptr1.notifyDataSetChanged();
                MajlesiReciterFragment.adptr1.notifyDataSetChanged();
                MajlesiFavoriteFragment.adptr1.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The labels and icons are placed by index, so their order must match the order of addFrag
     * calls in setupViewPager.
     */
    private void setupTabIcons() {

        String[] tabstring = new String[3];
        tabstring[0] = getString(R.string.سوره_ها);
        tabstring[1] = getString(R.string.قاریان);
        tabstring[2] = getString(R.string.برگزیده);

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(tabstring[0]);
        tabOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_text, 0, 0, 0);
        // The text size comes from the font_size_12 dimension resource through Utills.getSize
        // rather than from a fixed number.
        tabOne.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(tabstring[1]);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person, 0, 0, 0);
        tabTwo.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(tabstring[2]);
        tabThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.juz, 0, 0, 0);
        tabThree.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
        tabLayout.getTabAt(2).setCustomView(tabThree);
    }

    /**
     * The three fragments are added in tab order: sure, reciter, favorites.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new MajlesiSureFragment(), getString(R.string.سوره_ها));
        adapter.addFrag(new MajlesiReciterFragment(), getString(R.string.قاریان));
        adapter.addFrag(new MajlesiFavoriteFragment(), getString(R.string.برگزیده));
        viewPager.setAdapter(adapter);
        // With no saved tab, the default is 2, so the first visit opens on favorites.
        viewPager.setCurrentItem(G.preferences.getInt("MajlesiListActiveTab", 2));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Keeps fragments and titles in two parallel lists, which addFrag keeps the same length, so
     * one position indexes both lists.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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
            return mFragmentTitleList.get(position);
        }
    }

}
