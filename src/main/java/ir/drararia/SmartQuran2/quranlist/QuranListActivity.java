/*
 * Hosts two tabbed pages in a ViewPager, a juz list and a surah list, plus side panels with
 * shortcuts to bookmarks, page navigation and the last-read position. onCreate loads preferences
 * first, then builds the pager and tabs, binds the panel views and applies orientation-dependent
 * text weights, which onConfigurationChanged reapplies later. The selected tab and the last-read
 * key live in G.preferences under "QuranListActiveTab" and "LastReadSuraye". A navigation result
 * with request code 5001 comes back through onActivityResult and is turned into a PageActivity
 * launch. The back key first closes the help panel and only then leaves the activity.
 */
package ir.drararia.SmartQuran2.quranlist;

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
import ir.drararia.SmartQuran2.mark.MarkActivity;
import ir.drararia.SmartQuran2.page.NavigationActivity;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.List;

public class QuranListActivity extends AppCompatActivity {

    private Button btnTL;
    public static ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Border panels whose backgrounds are reloaded on every configuration change.
     */
    LinearLayout pLeft, pRight, pUp, pBottom;
    private LinearLayout pHelp;
    /**
     * txtPages and the three spacer views are resized by setTextViewsWeight; txtBookmark, txtPages
     * and txtLastRead carry click handlers.
     */
    TextView txtBookmark, txtPages, txtLastRead, txtSpaceRight, txtSpaceUp, txtSpaceLeft;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each background is cleared with 0 first because setBackgroundResource does nothing when
        // given the resource already set, so this forces the drawable to reload for the new
        // configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_0);

        setTextViewsWeight(newConfig);
    }

    /**
     * Splits the panel space by layout weight. In portrait the left and right spacers get 6,
     * txtPages 24 and txtSpaceUp 37; in any other orientation every view except txtSpaceUp gets 35
     * and txtSpaceUp gets 100.
     */
    public void setTextViewsWeight(Configuration newConfig) {
        LinearLayout.LayoutParams txtpar;

        TextView[] txtSpace = {
                txtSpaceLeft,
                txtSpaceRight,
                txtPages,
                txtSpaceUp
        };

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            for (TextView textView : txtSpace) {
                // Null views are skipped, so one id missing from the layout does not stop the
                // remaining views from being sized.
                if (textView == null) {
                    continue;
                }
                // A fresh LayoutParams built from the current ones keeps the width and height
                // while the weight is replaced.
                txtpar = new LinearLayout.LayoutParams(textView.getLayoutParams());
                if (textView == txtPages)
                    txtpar.weight = 24;
                else if (textView == txtSpaceUp)
                    txtpar.weight = 37;
                else
                    txtpar.weight = 6;
                textView.setLayoutParams(txtpar);
            }
        } else {
            for (TextView textView : txtSpace) {
                if (textView == null) {
                    continue;
                }
                txtpar = new LinearLayout.LayoutParams(textView.getLayoutParams());
                if (textView != txtSpaceUp)
                    txtpar.weight = 35;
                else
                    txtpar.weight = 100;
                textView.setLayoutParams(txtpar);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadthe parameters from preferences
        G.loadPrefrences(this);
        // The fullscreen flag is set before setContentView so the window is configured before the
        // layout is attached.
        if (G.isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.quranlist_activity);
        // Stored flags are ORed in, so a value already true in memory stays true even when the
        // preference is false.
        G.mIsPremium = G.mIsPremium || G.preferences.getBoolean("SALAM", false);
        G.ActiveGift = G.ActiveGift || G.preferences.getBoolean("ActiveGift", false);

        viewPager = findViewById(R.id.viewpager);
        // Each page switch is written to "QuranListActiveTab" with apply(), so setupViewPager can
        // reopen the same tab next time.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("QuranListActiveTab", i);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The adapter has to be set before setupWithViewPager, which creates one tab per page;
        // setupTabIcons then relies on tabs 0 and 1 existing.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        pRight = findViewById(R.id.panRight);
        pLeft = findViewById(R.id.panLeft);
        pUp = findViewById(R.id.panUp);
        pBottom = findViewById(R.id.panBottom);

        pHelp = findViewById(R.id.pHelp);

        btnTL = findViewById(R.id.btnTL);

        txtBookmark = findViewById(R.id.txtBookmark);
        txtLastRead = findViewById(R.id.txtLastRead);
        txtPages = findViewById(R.id.txtPages);

        txtSpaceLeft = findViewById(R.id.txtSpaceLeft);
        txtSpaceRight = findViewById(R.id.txtSpaceRight);
        txtSpaceUp = findViewById(R.id.txtSpaceUp);


        // A blank Configuration carrying only the current orientation is enough, since
        // setTextViewsWeight reads nothing else from it.
        Configuration con = new Configuration();
        con.orientation = Utills.getScreenOrientation(this);
        setTextViewsWeight(con);

        // The help panel starts hidden; btnTL shows it and the back key hides it again.
        pHelp.setVisibility(View.GONE);
        btnTL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pHelp.setVisibility(View.VISIBLE);
            }
        });
        txtBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intenet = new Intent(QuranListActivity.this,
                        MarkActivity.class);
                // Request code 4020 has no branch in onActivityResult, so any result from
                // MarkActivity is ignored here.
                startActivityForResult(intenet, 4020);
            }
        });
        txtPages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no last-read key is stored, the navigation screen opens at "001001".
                final String pos = G.preferences.getString("LastReadSuraye", "001001");
                final Intent inten = new Intent(QuranListActivity.this, NavigationActivity.class);
                inten.putExtra("Suraye", pos);
                startActivityForResult(inten, 5001);

            }
        });
        txtLastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key yields the default "", which shows a dialog instead of opening a
                // page.
                final String pos = G.preferences.getString("LastReadSuraye", "");
                if (!pos.equals("")) {
                    final Intent i = new Intent(QuranListActivity.this, PageActivity.class);
                    i.putExtra("Pos", pos);
                    i.putExtra("Select", true);
                    startActivity(i);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                } else {
                    Utills.ShowDialog(QuranListActivity.this, getString(R.string.عدم_وجود_آخرین_مطالعه), false);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);

        if (pHelp.getVisibility() == View.VISIBLE) {
            pHelp.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }

        // Returning true consumes the back key in both branches.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the 5001 navigation request is acted on; its "Suraye"
        // extra becomes PageActivity's "Pos", with "Select" set to true.
        if (requestCode == 5001 && resultCode == RESULT_OK) {
            final Intent inten = new Intent(QuranListActivity.this, PageActivity.class);
            inten.putExtra("Pos", data.getStringExtra("Suraye"));
            inten.putExtra("Select", true);
            startActivity(inten);
            overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        }
    }

    private void setupTabIcons() {

        // Custom tab views are inflated without a parent and assigned by index, matching the order
        // in which setupViewPager adds pages: juz at 0, surahs at 1.
        TextView tabJoz = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabJoz.setText(getString(R.string.جز_ها));
        tabJoz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.juz, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabJoz);

        TextView tabFav = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabFav.setText(getString(R.string.سوره_ها));
        tabFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_text, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabFav);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new QuranListJuzFragment(), getString(R.string.جز_ها));
        adapter.addFrag(new QuranListSureFragment(), getString(R.string.سوره_ها));
        viewPager.setAdapter(adapter);
        // Restores the last selected tab, defaulting to index 1, the surah list.
        viewPager.setCurrentItem(G.preferences.getInt("QuranListActiveTab", 1));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page. addFrag is the only way to
     * add to them, so both stay the same length, and pages must be added before the adapter is set
     * on the pager.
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
