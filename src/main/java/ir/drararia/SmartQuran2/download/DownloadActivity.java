/*
 * Lists downloadable content in a tabbed pager: Osman Taha pages, text tafsir, text translations,
 * sound tafsir (left out when G.REMOVE_GHARATI is set), sound translation and tartil. onCreate
 * loads the shared preferences, builds the pager and its tabs, then reopens the last tab saved
 * under "DownloadListActiveTab". The page listener writes that key again on every selection. A
 * help panel appears by itself on the second creation only, and appears again whenever its button
 * is pressed. Back hides the panel before it closes the activity. Results for requests 800 and 900
 * refresh the Majlesi fragments' static adapters.
 */
package ir.drararia.SmartQuran2.download;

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
import ir.drararia.SmartQuran2.majlesi.MajlesiFavoriteFragment;
import ir.drararia.SmartQuran2.majlesi.MajlesiReciterFragment;
import ir.drararia.SmartQuran2.majlesi.MajlesiSureFragment;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity{

    private TabLayout tabLayout;

    private LinearLayout pRight,pLeft,pUp,pBottom,pHelp;



    /**
     * Runs only when the activity takes the change itself instead of being recreated, and it
     * relies on onCreate having assigned the four panels. Each background is cleared with 0 before
     * the drawable is set again, so the drawable is reloaded for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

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



        // Called before the fullscreen check and before every G.preferences read in this method.
        G.loadPrefrences(this);
        if (G.isFullscreen) {
            // The window flag is set before setContentView, so the layout is laid out fullscreen
            // from the start.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.download_activity);


        // The OR means a stored "SALAM" or "ActiveGift" can only turn a flag on. A flag that is
        // already true stays true.
        G.mIsPremium = G.mIsPremium || G.preferences.getBoolean("SALAM", false);
        G.ActiveGift = G.ActiveGift || G.preferences.getBoolean("ActiveGift", false);




        final ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of five on each side keeps all five or six fragments created, so switching tabs
        // never rebuilds them.
        viewpager.setOffscreenPageLimit(5);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {

                // Saves the index at once. setupViewPager reads it back the next time the activity
                // is created.
                SharedPreferences.Editor SPEditor = G.preferences.edit();
                SPEditor.putInt("DownloadListActiveTab",position);
                SPEditor.apply();

                // At index 2 the list of MajlesiFavoriteFragment is reloaded, but only when its
                // static list view already exists.
                if(position == 2 && MajlesiFavoriteFragment.p1lstvu!=null )
                    MajlesiFavoriteFragment.loadList(DownloadActivity.this);

            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });




        // The adapter must be set before setupWithViewPager creates one tab per page, and
        // setupTabIcons must come after that because it calls getTabAt.
        setupViewPager(viewpager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewpager);

        setupTabIcons();


        pRight=(LinearLayout)findViewById(R.id.panRight);
        pLeft=(LinearLayout)findViewById(R.id.panLeft);
        pUp=(LinearLayout)findViewById(R.id.panUp);
        pBottom=(LinearLayout)findViewById(R.id.panBottom);
        pHelp = (LinearLayout) findViewById(R.id.pHelp);



        // Help counter trace: with nothing stored, the first creation reads 0 and hides the panel,
        // the second reads 1 and shows it, and any later creation reads 2 or more and hides it.
        int downloadHelp = G.preferences.getInt("HELP_DownloadInt", 0);
        if (downloadHelp == 1 ) {

            pHelp.setVisibility(View.VISIBLE);
            pHelp.setClickable(true);

        }else
            pHelp.setVisibility(View.GONE);


        // The counter is stored again on every creation, so it moves past 1 and the automatic
        // display happens once.
        downloadHelp++;
        SharedPreferences.Editor HELPEditor = G.preferences.edit();
        HELPEditor.putInt("HELP_DownloadInt", downloadHelp);
        HELPEditor.apply();


        final Button btnTL = (Button) findViewById(R.id.btnTL);

        final Button btnTarget = (Button) findViewById(R.id.btnTL);
        // Lets the user reopen the help panel at any time. The panel is made clickable while
        // visible.
        btnTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pHelp.setVisibility(View.VISIBLE);
                pHelp.setClickable(true);
            }
        });



    }



    /**
     * Back closes only the help panel when it is visible. Otherwise the activity finishes with a
     * slide animation. Both branches consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pHelp.getVisibility() == View.VISIBLE) {
                pHelp.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * The request codes decide the action. 5001 with RESULT_OK opens PageActivity at the surah
     * from the "Suraye" extra, as a request for result 8888. 800 and 900 refresh the Majlesi
     * adapters whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 5001 :
            {
                if(resultCode == RESULT_OK)
                {
                    Intent intent = new Intent(this, PageActivity.class);
                    intent.putExtra("Pos",data.getStringExtra("Suraye"));
                    intent.putExtra("Select",true);
                    startActivityForResult(intent,8888);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                }

                break;
            }


            case 800 :
            case 900 :
            {


                // These adapters are static fields of the Majlesi fragments, reached here without
                // a reference to any fragment instance.
                MajlesiSureFragment.adptr1.notifyDataSetChanged();
                MajlesiReciterFragment.adptr1.notifyDataSetChanged();
                MajlesiFavoriteFragment.adptr1.notifyDataSetChanged();
                break;
            }
        }
    }








    /**
     * Replaces every tab's default label with a custom_tab TextView. The indices must follow the
     * order used in setupViewPager. When G.REMOVE_GHARATI is true the sound tafsir tab is missing,
     * so sound translation moves from index 4 to 3 and tartil from 5 to 4.
     */
    private void setupTabIcons() {


        TextView iconOsmanTaha =(TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        iconOsmanTaha.setText(getString(R.string.قلم_عثمان_طه));
        iconOsmanTaha.setTextSize(Utills.getSize(this, R.dimen.font_size_14));
        tabLayout.getTabAt(0).setCustomView(iconOsmanTaha);




        TextView iconTafsirText =(TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        iconTafsirText.setText(getString(R.string.تفاسیر_متنی));
        iconTafsirText.setTextSize(Utills.getSize(this, R.dimen.font_size_14));
        tabLayout.getTabAt(1).setCustomView(iconTafsirText);

        TextView iconTarjomeText =(TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        iconTarjomeText.setText(getString(R.string.ترجمه_های_متنی));
        iconTarjomeText.setTextSize(Utills.getSize(this, R.dimen.font_size_14));
        tabLayout.getTabAt(2).setCustomView(iconTarjomeText);



        // Index 3 exists for sound tafsir only when that fragment was added to the pager.
        if (!G.REMOVE_GHARATI) {
            TextView iconTafsirSound = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            iconTafsirSound.setText(getString(R.string.تفسیر_صوتی));
            iconTafsirSound.setTextSize(Utills.getSize(this, R.dimen.font_size_14));
            tabLayout.getTabAt(3).setCustomView(iconTafsirSound);
        }

        TextView iconTarjomeSound =(TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        iconTarjomeSound.setText(getString(R.string.ترجمه_صوتی));
        iconTarjomeSound.setTextSize(Utills.getSize(this, R.dimen.font_size_14));
        tabLayout.getTabAt(3 + (G.REMOVE_GHARATI ? 0 : 1)).setCustomView(iconTarjomeSound);




        TextView icontartil =(TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        icontartil.setText(getString(R.string.ترتیل));
        icontartil.setTextSize(Utills.getSize(this, R.dimen.font_size_14));
        tabLayout.getTabAt(4 + (G.REMOVE_GHARATI ? 0 : 1)).setCustomView(icontartil);

    }





    /**
     * The order of the addFrag calls sets the tab indices that setupTabIcons and the page listener
     * rely on. That is six pages, or five without sound tafsir.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new DownloadOsmanTahaFragment(), getString(R.string.قلم_عثمان_طه));
        adapter.addFrag(new DownloadTafsirTextFragment(), getString(R.string.تفسیر));
        adapter.addFrag(new DownloadTarjomeTextFragment(), getString(R.string.ترجمه));

        if (!G.REMOVE_GHARATI)
            adapter.addFrag(new DownloadTafsirSoundFragment(), getString(R.string.تفسیر_صوتی));
        adapter.addFrag(new DownloadTarjomeSoundFragment(), getString(R.string.ترجمه_صوتی));


        adapter.addFrag(new DownloadTartilFragment() , getString(R.string.ترتیل));
        viewPager.setAdapter(adapter);
        // The default of 5 is the tartil tab when there are six pages. With five pages the
        // ViewPager clamps 5 to the last index, 4, which is still tartil.
        viewPager.setCurrentItem(G.preferences.getInt("DownloadListActiveTab",5));
    }








    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views this activity inflates go through ViewPump's inflation
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    /**
     * Keeps two parallel lists, one of fragments and one of titles. addFrag appends to both, so
     * position n in one matches position n in the other. The fragments are built once and getItem
     * returns the same instances.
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
