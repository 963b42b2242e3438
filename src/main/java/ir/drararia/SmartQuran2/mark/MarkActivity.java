/*
 * Shows the user's tags, notes and bookmarks as three swipeable tabbed pages and keeps the visible
 * page's index under the "MarkActiveTab" preference key. The export and delete-all buttons read
 * that key when clicked, so they always act on whichever page was last selected or requested by
 * the launching intent. Export first asks whether verse text should be included, stores the answer
 * in addMatn, then runs ExportDatabaseCSVTask, which queries the database for that tab, writes a
 * UTF-8 text file off the UI thread and tries to open it. Lists are refreshed through each
 * fragment's static lstMarks and loadList after deletes, page changes and results from other
 * activities. Panel backgrounds and text view weights are re-applied whenever the orientation
 * changes.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Tag;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MarkActivity extends AppCompatActivity {

    /**
     * Kept so the background export task has a Context for the database helper and the QuranAye
     * lookups.
     */
    private Activity activity = this;
    ViewPagerAdapter adapter;
    LinearLayout pBottom;
    ImageView btnSearch;
    TextView txtExport;
    TextView txtLastRead;
    TextView txtPages;
    TextView txtSpaceLeft;
    TextView txtSpaceRight;
    TextView txtSpaceUp;
    LinearLayout pHelp;
    private Button btnTL;
    EditText edtSearchText;
    ListView lstSearch;
    TextView txtSearchResult;
    LinearLayout pRight, pLeft;
    LinearLayout pUp;
    CheckBox chkWholeWord;
    private TabLayout tabLayout;
    private Dialog addMatnDialog, deleteAllMarkDialog;
    /**
     * Set by the yes or no button just before the export task starts; doInBackground reads it to
     * decide whether each verse's text is appended.
     */
    private Boolean addMatn = false;
    /**
     * Being static, this refers to the pager of the most recently created MarkActivity.
     */
    public static ViewPager viewPager;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each panel is cleared with 0 before its drawable is set again, because setting the same
        // resource id that a view already holds does nothing; clearing first makes the drawable
        // load again for the new configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_3);
        setTextViewsWeight(newConfig);

    }

    /**
     * Only the weight changes: the existing layout params are copied into new LinearLayout params,
     * so width and height stay the same. Any orientation other than portrait gives txtSpaceUp 100
     * and the other three 35 each. Portrait gives txtPages 24, txtSpaceUp 37 and the two side
     * spacers 6 each. Views that were not found are null and are skipped.
     */
    public void setTextViewsWeight(Configuration newConfig) {
        TextView[] textViews = {txtSpaceLeft, txtSpaceRight, txtPages, txtSpaceUp};
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            for (TextView textView : textViews) {
                if (textView != null) {
                    LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(textView.getLayoutParams());
                    if (textView == txtSpaceUp) {
                        txtLayoutParams.weight = 100;
                    } else {
                        txtLayoutParams.weight = 35;
                    }
                    textView.setLayoutParams(txtLayoutParams);
                }
            }
        } else {
            for (TextView textView : textViews) {
                if (textView != null) {
                    LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(textView.getLayoutParams());
                    if (textView == txtPages) {
                        txtLayoutParams.weight = 24;
                    } else if (textView == txtSpaceUp) {
                        txtLayoutParams.weight = 37;
                    } else {
                        txtLayoutParams.weight = 6;
                    }
                    textView.setLayoutParams(txtLayoutParams);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadPrefrences(this);
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.mark_activity);

        txtExport = (TextView) this.findViewById(R.id.txtBookmark);
        txtLastRead = (TextView) this.findViewById(R.id.txtLastRead);
        txtPages = (TextView) this.findViewById(R.id.txtPages);
        txtSpaceLeft = (TextView) this.findViewById(R.id.txtSpaceLeft);
        txtSpaceRight = (TextView) this.findViewById(R.id.txtSpaceRight);
        txtSpaceUp = (TextView) this.findViewById(R.id.txtSpaceUp);
        // A fresh Configuration is enough here because setTextViewsWeight reads only the
        // orientation field.
        Configuration config = new Configuration();
        config.orientation = Utills.getScreenOrientation(this);
        setTextViewsWeight(config);
        txtExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab id is read when the button is clicked; 2, the bookmark page, is the
                // default when the key was never stored.
                int tab_id = G.preferences.getInt("MarkActiveTab", 2);
                boolean bookMarkListState;
                switch (tab_id) {
                    case 0:
                        bookMarkListState = (MarkTagFragment.lstMarks.getAdapter() != null && MarkTagFragment.lstMarks.getAdapter().getCount() > 0);
                        break;
                    case 1:
                        bookMarkListState = (MarkNoteFragment.lstMarks.getAdapter() != null && MarkNoteFragment.lstMarks.getAdapter().getCount() > 0);
                        break;
                    case 2:
                        // The bookmark page needs more than one list entry before it counts as
                        // having data, while the tag and note pages need just one.
                        bookMarkListState = (MarkBookmarkFragment.lstMarks.getAdapter() != null && MarkBookmarkFragment.lstMarks.getAdapter().getCount() > 1);
                        break;
                    default:
                        bookMarkListState = false;
                }

                // Both answers start the same export; they differ only in the addMatn value set
                // before execute.
                if (bookMarkListState) {
                    addMatnDialog = new Dialog(MarkActivity.this);
                    addMatnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addMatnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    addMatnDialog.setContentView(R.layout.custom_yesno_dialog);
                    TextView txt = (TextView) addMatnDialog.findViewById(R.id.txtDetailText);
                    txt.setText(getString(R.string.تایید_درج_متن_آیه_صدور));
                    LinearLayout layout = (LinearLayout) addMatnDialog
                            .findViewById(R.id.custom_dialog_layout);


                    Button btnYes = (Button) addMatnDialog.findViewById(R.id.btnOK);
                    btnYes.setText(getString(R.string.بله));
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addMatn = true;
                            addMatnDialog.dismiss();
                            new ExportDatabaseCSVTask().execute(G.preferences.getInt("MarkActiveTab", 2));

                        }
                    });

                    Button btnNo = (Button) addMatnDialog.findViewById(R.id.btnCancel);
                    btnNo.setText(getString(R.string.خیر));
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addMatn = false;
                            addMatnDialog.dismiss();
                            new ExportDatabaseCSVTask().execute(G.preferences.getInt("MarkActiveTab", 2));


                        }
                    });
                    addMatnDialog.show();

                } else {
                    // If the active list is empty or not yet built, an information dialog is shown
                    // and nothing is exported.
                    Utills.ShowDialog(MarkActivity.this, getString(R.string.بدون_دیتا_برای_صدور), false);

                }


            }
        });
        txtPages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        txtLastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllMarkDialog = new Dialog(MarkActivity.this);
                deleteAllMarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteAllMarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                deleteAllMarkDialog.setContentView(R.layout.custom_yesno_dialog);
                TextView txt = (TextView) deleteAllMarkDialog.findViewById(R.id.txtDetailText);
                txt.setText(getString(R.string.تایید_حذف_همه));
                LinearLayout layout = (LinearLayout) deleteAllMarkDialog
                        .findViewById(R.id.custom_dialog_layout);


                Button btnYes = (Button) deleteAllMarkDialog.findViewById(R.id.btnOK);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes every item of the active page's kind and reloads only that
                        // page's list. Any other stored value deletes nothing and just closes the
                        // dialog.
                        switch (G.preferences.getInt("MarkActiveTab", 2)) {

                            case 0:
                                Tag.removeAllTag();
                                MarkTagFragment.loadList(MarkActivity.this);
                                break;
                            case 1:
                                NoteAye.removeAllNotes();
                                MarkNoteFragment.loadList(MarkActivity.this);

                                break;
                            case 2:
                                Bookmark.removeAllBookmarks();
                                MarkBookmarkFragment.loadList(MarkActivity.this);
                                break;

                        }
                        deleteAllMarkDialog.dismiss();
                    }
                });

                Button btnNo = (Button) deleteAllMarkDialog.findViewById(R.id.btnCancel);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAllMarkDialog.dismiss();
                    }
                });
                deleteAllMarkDialog.show();

            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The limit is higher than the page count, so once they are created all three fragments
        // stay alive and their static lists remain usable.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("MarkActiveTab", position);
                editor.apply();
                switch (position) {
                    case 0:
                        if (MarkTagFragment.lstMarks != null)
                            MarkTagFragment.loadList(MarkActivity.this);
                        break;
                    case 1:
                        if (MarkNoteFragment.lstMarks != null)
                            MarkNoteFragment.loadList(MarkActivity.this);
                        break;
                    case 2:
                        if (MarkBookmarkFragment.lstMarks != null)
                            MarkBookmarkFragment.loadList(MarkActivity.this);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An intent with extras decides the starting tab through "ACTIVE_TAB"; getInt returns 0 if
        // extras exist but lack that key. Otherwise the stored tab is used. The choice is written
        // back so the key matches the page shown.
        Bundle extras = getIntent().getExtras();
        int tab_id;
        if (extras == null)
            tab_id = G.preferences.getInt("MarkActiveTab", 2);
        else tab_id = extras.getInt("ACTIVE_TAB");
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt("MarkActiveTab", tab_id);
        editor.apply();

        // This must run before setupWithViewPager and setupTabIcons, because the tabs are built
        // from the adapter's three pages, and getTabAt returns null for an index with no tab.
        setupViewPager(viewPager, tab_id);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

        pRight = (LinearLayout) this.findViewById(R.id.panRight);
        pLeft = (LinearLayout) this.findViewById(R.id.panLeft);
        pUp = (LinearLayout) this.findViewById(R.id.panUp);
        pBottom = (LinearLayout) this.findViewById(R.id.panBottom);
        pHelp = (LinearLayout) this.findViewById(R.id.pHelp);
        // The help panel shows only when the stored counter is exactly 1. The first creation reads
        // 0 and hides it, the second reads 1 and shows it, and every later creation hides it,
        // because the counter goes up by one each time.
        int help_estekhare = G.preferences.getInt("HELP_ESTEKHRE", 0);
        if (help_estekhare == 1) {
            pHelp.setVisibility(View.VISIBLE);
        } else {
            pHelp.setVisibility(View.GONE);
        }
        help_estekhare += 1;
        SharedPreferences.Editor editor2 = G.preferences.edit();
        editor2.putInt("HELP_ESTEKHRE", help_estekhare);
        editor2.apply();

        btnTL = (Button) this.findViewById(R.id.btnTL);
        btnTL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user open the help panel at any time; the back and menu keys close it
                // again.
                pHelp.setVisibility(View.VISIBLE);
            }
        });
        edtSearchText = (EditText) this.findViewById(R.id.edtSearchText);
        lstSearch = (ListView) this.findViewById(R.id.lstSearch);
        txtSearchResult = (TextView) this.findViewById(R.id.txtSearchResult);
        chkWholeWord = (CheckBox) this.findViewById(R.id.chkWholeWord);
        btnSearch = (ImageView) this.findViewById(R.id.btnSearch);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are both consumed. If the help panel is open they only close it; otherwise
        // the activity finishes with the push-up animation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
            if (pHelp.getVisibility() == View.VISIBLE) {
                pHelp.setVisibility(View.GONE);
                return true;
            } else {
                finish();
                overridePendingTransition(R.anim.push_up_in,
                        R.anim.push_up_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Replaces each tab's default view with an inflated text view that has a title, an icon and a
     * font size; it relies on tabs 0 to 2 existing in adapter order.
     */
    private void setupTabIcons() {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getString(R.string.برچسب_ها));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_w, 0, 0, 0);
        tabOne.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getString(R.string.یادداشت_ها));
        tabTwo.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_w, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(getString(R.string.نشانه_ها));
        tabThree.setTextSize(Utills.getSize(this, R.dimen.font_size_12));
        tabThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookmark_w, 0, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);
    }


    /**
     * The order of addFrag calls fixes the page ids used everywhere in this class: 0 for tags, 1
     * for notes and 2 for bookmarks, matching the "MarkActiveTab" switches and the export queries.
     */
    private void setupViewPager(ViewPager viewPager, int tab_id) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new MarkTagFragment(), getString(R.string.برچسب_ها));
        adapter.addFrag(new MarkNoteFragment(), getString(R.string.یادداشت_ها));
        adapter.addFrag(new MarkBookmarkFragment(), getString(R.string.نشانه_ها));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tab_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4060 stores the refreshed tag string only on RESULT_OK. Requests 4020 and 6010
        // refresh tags whatever the result. Request 4090 on RESULT_OK sets the note filter from
        // "FilterStr", or to "" when no data or extras came back.
        switch (requestCode) {
            case 4060:
                if (resultCode == RESULT_OK)
                    MarkTagFragment.tagsStr = Tag.refreshAyeTag(data);
                break;
            case 4020:
            case 6010:
                Tag.refreshAyeTag(data);
                if (MarkTagFragment.lstMarks != null)
                    MarkTagFragment.loadList(this);
                break;
            case 4090:
                if (resultCode == RESULT_OK) {
                    Bundle extras;
                    String filterStr = "";
                    if (data != null) {
                        extras = data.getExtras();
                        if (extras != null) {
                            filterStr = extras.getString("FilterStr");
                        }
                    }
                    MarkNoteFragment.filterStr = filterStr;
                }
        }
        // Every result, whatever its code, then reloads all three lists whose views exist. For
        // 4020 and 6010 the tag list is therefore loaded twice.
        if (MarkBookmarkFragment.lstMarks != null)
            MarkBookmarkFragment.loadList(this);
        if (MarkNoteFragment.lstMarks != null)
            MarkNoteFragment.loadList(this);
        if (MarkTagFragment.lstMarks != null)
            MarkTagFragment.loadList(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump's interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /****************************** TABS *******************************************/
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragment and title lists are parallel: addFrag appends to both, so index n in one
         * matches index n in the other, and getItem returns the instances added here.
         */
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

    /**
     * Async Task to export/write the active tab's marks to a CSV file in background
     */
    public class ExportDatabaseCSVTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Created with the task, which happens on the UI thread inside the click handlers, so it
         * can be shown in onPreExecute.
         */
        private final ProgressDialogEx dialog = new ProgressDialogEx(MarkActivity.this);
        /**
         * Set in doInBackground and read in onPostExecute for the success message and the file
         * URI.
         */
        private File saveFile;

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.آماده_سازی_فایل));
            dialog.show();
        }

        /**
         * args[0] is the tab id: 0 queries tag titles joined to verse ids ordered by title, 1
         * queries non-empty notes ordered by verse id, and 2 queries bookmarked verse ids. The
         * file is named after the table plus "_", Utills.getNow() and ".csv", in the WRITABLE_PATH
         * directory with "Data/" removed.
         */
        protected Boolean doInBackground(final Integer... args) {
            QuranDatabase dbHelper = new QuranDatabase(activity, "SmartQuranData");
            String fileName;
            String motherTag = "";
            Cursor curCSV = null;
            int tab_id = args[0];

            try {

                switch (tab_id) {
                    case 0:
                        curCSV = dbHelper.getReadableDatabase().rawQuery(
                                "SELECT tg_title , a_id FROM Tag INNER JOIN TagList ON TagList.tg_id =Tag.tg_id order by Tag.tg_title", null);
                        fileName = "Tag";
                        break;
                    case 1:
                        curCSV = dbHelper.getReadableDatabase().rawQuery(
                                "SELECT a_id, n_text FROM Note where n_text<>'' order by a_id ", null);
                        fileName = "Note";
                        break;
                    case 2:
                        curCSV = dbHelper.getReadableDatabase().rawQuery(
                                "SELECT a_id FROM Bookmark  order by a_id  ", null);
                        fileName = "Bookmark";
                        break;
                    default:
                        fileName = "";
                }

                //create and write data in a csv file
                File sdCardDir = Environment.getExternalStorageDirectory();
                String backupDBPath = fileName + "_" + Utills.getNow() + ".csv";
                saveFile = new File(G.WRITABLE_PATH.replace("Data/", ""), backupDBPath);
                // Nothing is written until every column of a row has been transformed, so the
                // transformations below all act on the cursor's raw string values.
                BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFile), "UTF-8"));

                //write UTF-8 BOM sign
                bwriter.write(0xFEFF);

                final int rows = curCSV.getCount();
                final int cols = curCSV.getColumnCount();

                // Each column value goes on its own line: a newline follows every column except
                // the last of the row.
                if (rows > 0) {
                    curCSV.moveToFirst();
                    for (int i = 0; i < rows; i++) {
                        curCSV.moveToPosition(i);
                        for (int j = 0; j < cols; j++) {

                            String field = curCSV.getString(j);
                            // A verse id such as 17 becomes the sura title from QuranAye followed
                            // by " (17)". When addMatn is set, the verse text follows on a new
                            // line, using the raw id from the cursor because field has already
                            // been changed. Tag and note rows then get a blank line.
                            if (curCSV.getColumnName(j).equals("a_id")) {
                                field = QuranAye.getSurayeTitle(activity, field) + " (" + field + ")";
                                if (addMatn)
                                    field += "\n" + QuranAye.getText(activity, curCSV.getString(j));
                                if (tab_id == 1 || tab_id == 0) field += "\n\n";
                            }
                            // Rows come ordered by tag title, so each tag's rows are next to each
                            // other. The first row of a tag writes its title in «»; every tag
                            // except the first is preceded by a separator line. Later rows of the
                            // same tag write an empty field. motherTag keeps the raw title for
                            // comparison. For rows (A,1), (A,2), (B,3) the output is «A», verse 1,
                            // an empty line, verse 2, a separator, «B», verse 3.
                            if (curCSV.getColumnName(j).equals("tg_title")) {
                                if (!field.equals(motherTag)) {
                                    if (motherTag.equals("")) {
                                        field = "«" + field + "»";
                                    } else {
                                        field = "\n" + "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640" + "\n" + "«" + field + "»";
                                    }
                                    motherTag = curCSV.getString(j);
                                } else {
                                    field = "";
                                }
                            }


                            if (j != cols - 1) {
                                bwriter.write(field + "\n");
                            } else {
                                bwriter.write(field);
                            }
                        }
                        // Note and bookmark rows each end with a separator line, while tag output
                        // is separated only between tag groups.
                        if (tab_id != 0) {
                            bwriter.newLine();
                            bwriter.write("\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640");
                            bwriter.newLine();
                        }
                    }
                    bwriter.flush();

                }
                return true;
            } catch (Exception exception) {
                curCSV.close();
                dbHelper.closeDataBase();
                return false;

            } finally {
                curCSV.close();
                dbHelper.closeDataBase();
            }
        }

        /**
         * Closes the progress dialog, then reports the result. On success the path is added to the
         * toast and an ACTION_EDIT intent for the file as plain text is tried. If starting it
         * throws, for example because no app handles it, the error is ignored and the toast is the
         * only feedback.
         */
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success) {
                Toast.makeText(MarkActivity.this, getString(R.string.صدور_موفق) + saveFile, Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(Uri.parse("file:///" + saveFile.toString()), "text/plain");
                    startActivity(intent);
                } catch (Exception ex) {
                }
            } else {
                Toast.makeText(MarkActivity.this, getString(R.string.صدور_ناموفق), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
