/*
 * Shows the reading screen for one mushaf page, or one whole sure when G.QuranViewType is 1, as a
 * QuranViewer adapter on lstQuranSure, and keeps the selected verse range in the static
 * currentWordSelection. Navigation handlers such as gotoSuraye, gotoPage and the next/prev buttons
 * rebuild the ayat list, hand the same list to both the viewer and G.player, then call selectAye.
 * selectAye highlights and scrolls the text, refreshes the tafsir/tarjome list through
 * showDetailText, redraws the header through loadPage and saves LastReadSuraye. G.player reports
 * through PlayerListener callbacks that may arrive off the UI thread, so each one hops to it with
 * runOnUiThread. Much state lives in the shared G holder and in SharedPreferences, so many
 * handlers change a G field and persist it in the same step.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.FileProvider;

import com.cocosw.bottomsheet.BottomSheet;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.EstekhareActivity;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MahsulatActivity;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationActivity;
import ir.drararia.SmartQuran2.download.DownloadActivity;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.NotificationUtils;
import ir.drararia.SmartQuran2.libs.OnPinchTextListener;
import ir.drararia.SmartQuran2.libs.SplitView;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.majlesi.MajlesiSessionActivity;
import ir.drararia.SmartQuran2.majlesi.MajlesiSessionTimingActivity;
import ir.drararia.SmartQuran2.mark.MarkActivity;
import ir.drararia.SmartQuran2.mark.NoteActivity;
import ir.drararia.SmartQuran2.mark.TagSelectActivity;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.DialogItem;
import ir.drararia.SmartQuran2.model.FileDownloader;
import ir.drararia.SmartQuran2.model.Joz;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.Player;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.QuranViewer;
import ir.drararia.SmartQuran2.model.QuranWord;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.Session;
import ir.drararia.SmartQuran2.model.SessionTiming;
import ir.drararia.SmartQuran2.model.Sure;
import ir.drararia.SmartQuran2.model.TafsirText;
import ir.drararia.SmartQuran2.model.Tag;
import ir.drararia.SmartQuran2.model.TextDetail;
import ir.drararia.SmartQuran2.model.TextDetailSetting;
import ir.drararia.SmartQuran2.model.TranslateText;
import ir.drararia.SmartQuran2.model.WordSelection;
import ir.drararia.SmartQuran2.quranlist.QuranListActivity;
import ir.drararia.SmartQuran2.search.SearchActivity;
import ir.drararia.SmartQuran2.setting.SettingActivity;
import ir.drararia.SmartQuran2.setting.SettingMiniActivity;
import ir.drararia.SmartQuran2.setting.SettingTextFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class PageActivity extends Activity {
    /**
     * Indices stored per toolbar slot under the preference "TOOLBAR_ACTION" plus the slot number.
     * The same value indexes iconSet and equals the list position picked in selectToolbarAction,
     * so renumbering these breaks saved slots and icons.
     */
    public static final int TOOL_TAFSIR_SOTI = 0;
    public static final int TOOL_PLAY_MODE = 1;
    public static final int TOOL_SHARE_TEXT = 2;
    public static final int TOOL_SHARE_SOUND = 3;
    public static final int TOOL_BOOKMARK = 4;
    public static final int TOOL_NOTE = 5;
    public static final int TOOL_TAG = 6;
    public static final int TOOL_SHOW_TRANSLATE = 7;
    public static final int TOOL_REPEAT = 8;
    public static final int TOOL_HEFZ = 9;
    public static final int TOOL_SHOW_MARK = 10;
    public static final int TOOL_KHATM = 11;
    public static final int TOOL_SEARCH = 12;
    public static final int TOOL_ESTEKHARE = 13;
    public static final int TOOL_DOWNLOAD = 14;
    public static final int TOOL_MAJLESI = 15;
    /**
     * Overlay colour for every showcase step; the leading alpha byte makes the mask partly
     * see-through.
     */
    private static final int MASK_COLOR = Color.parseColor("#cc000000");
    /**
     * Shared progress dialog, shown before the recitation screen opens and dismissed on every
     * onActivityResult; it is static, so the newest PageActivity instance owns it.
     */
    public static ProgressDialog waitDialog;
    /**
     * Key that MaterialShowcaseSequence uses for its single-use record; resetSingleUse is called
     * with it before and after a run so the tour can be shown again.
     */
    private static final String SHOWCASE_ID = "sequence example";
    /**
     * First visible list position last handled by the scroll listener. It starts at -1 so the
     * first onScroll in sure mode always loads the header. Being static, it keeps its value across
     * activity instances.
     */
    public static int firstViewInScreen = -1;
    /**
     * Verse range the screen treats as selected. Most click handlers read it without a null check,
     * so onCreate must assign it before any of them can fire; selectAye replaces it on each
     * refresh.
     */
    public static WordSelection currentWordSelection = null;
    /**
     * Values held in G.DetailNoneAyePage: NONE hides lstDetail; PAGE passes true as the page-mode
     * flag to TafsirText/TranslateText, while AYE passes false and limits the detail to the
     * selected range.
     */
    static int TRANSLATE_STATE_PAGE = 2;
    static int TRANSLATE_STATE_AYE = 1;
    static int TRANSLATE_STATE_NONE = 0;
    /**
     * Created lazily in loadPage once `page` and lstDetail exist; dispatchTouchEvent feeds every
     * touch into it.
     */
    private ScaleGestureDetector scaleGestureDetector = null;
    /**
     * Guards the majlesi jump in onUpdateTime. The first out-of-range tick after creation only
     * clears the flag; every later out-of-range tick may jump, because the flag is cleared again
     * straight after each jump.
     */
    private boolean isFirstUpdateTime = true;
    /**
     * Indexed by G.PlayModeID. The TOOL_PLAY_MODE handler wraps the id from 4 back to 0, so this
     * array must keep exactly four entries.
     */
    public int[] iconPlayMode = {R.drawable.tool_quran, R.drawable.tool_tarjome, R.drawable.tool_quran_tarjome, R.drawable.tool_tarjome_quran};
    /**
     * One icon per TOOL_* index; selectToolbarAction also reads iconSet[i] for each entry of the
     * ShortAction array, so that array may not be longer than this one.
     */
    public int[] iconSet = {R.drawable.tool_tafsir_sound,
            R.drawable.tool_quran_tarjome,
            R.drawable.tool_share_text,
            R.drawable.tool_share_voice,
            R.drawable.tool_bookmark,
            R.drawable.note,
            R.drawable.tag,
            R.drawable.tool_show_translate,
            R.drawable.tool_repeat,
            R.drawable.tool_hefz,
            R.drawable.tool_highlighter,
            R.drawable.tool_khatm,
            R.drawable.tool_search,
            R.drawable.tool_estekhate,
            R.drawable.tool_download,
            R.drawable.majlesi};
    /**
     * stop is the optional end suraye taken from the "Pos" extra after ':' and offered to
     * PlayRangeActivity as ToSuraye; lastPos is the suraye whose hizb toast was last shown, so the
     * same one is not toasted twice.
     */
    private String stop = "", lastPos = "";
    private LinearLayout pLeft, pBottom, pRight, pUp, pHelp, pWizard, panTopLeft, panTopRight, pPlayerLayout;
    private TextView txtHeaderLeft, txtHeaderRight, txtPageNumber, txtSpaceUp, txtSpaceLeft, txtSpaceRight, txtNextPage, txtPrevPage, txtTafsirCurrentSec, txtHandle, txtTafsirDetail;
    private ImageView imgRepeat, imgPrevAye, imgNextAye, imgBookmarkLeft, imgBookmarkRight, imgShirazeRight, imgShirazeLeft, imgPrevPage, imgNextPage, imgPlayPauseTafsir, imgStopTafsir, imgTabTafsir, imgTabTarjome, btnTL, btnTR, btnBL, btnBR;
    /**
     * The four quick-action toolbar buttons; each button's tag is its slot index 0..3.
     */
    private ImageView[] imgShortAction = new ImageView[4];
    private ListView lstDetail, lstQuranSure;
    private QuranViewer page;
    public ProgressDialogEx dialog;
    private ProgressBar prgSongLoadBar, prgTafsir;
    private CircleButton cbtReciter;
    private RelativeLayout panMain, pLoading;
    private SeekBar seekbar;
    private AppCompatSeekBar seekbar2;
    private SplitView splitMainPanel;
    private Animation mSlideBottomUpAnimation, mSlideBottomDownAnimation, mSlideBottomUpAnimationToolbar, mSlideBottomDownAnimationToolbar;
    private Button btnClose, btnDisableSmartShortAction, btnGoPurchace, btnDemo, btnWizStart, btnWizLater, btnWizClose;
    private Activity activity = this;
    /**
     * Process id returned by the gift request, passed on to the verify and submit calls in
     * LoadGift.
     */
    private String ProcessID;
    /**
     * Timing row of the majlesi session being played. It is set from the SessionTimingId extra,
     * from the 8080 result or when playback moves past the row's time window, and stays null
     * otherwise.
     */
    private SessionTiming currentSessionTiming = null;
    private Dialog premiumDialog, trialDialog;
    /**
     * currentPage is the page number loadPage last drew, used by the page bookmark toggle.
     * sequencePos is the index of the showcase step on screen, or -1 when no tour runs; the back
     * key only finishes the activity at -1.
     */
    private int currentPage, sequencePos = -1;
    /**
     * mControlsOverlayVisible records whether pPlayerLayout was last slid in, so show/hide only
     * start an animation when the state actually changes.
     */
    private boolean mControlsOverlayVisible = false, mControlsToolbarVisible = false;

    /**
     * Sets enabled on the view and, recursively, on every descendant. The player panel animations
     * use it so the panel takes no clicks while it slides.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Counts and records aye plays used on the free allowance, kept in one preference string as
     * items each followed by ", ". It returns -1 when the suraye is already recorded, so replays
     * cost nothing. Otherwise it returns the count before this play and appends the suraye while
     * the count is below 20. An empty argument only returns the count. Example: stored "A, B, "
     * and new suraye C gives count 2; "C, " is appended and 2 is returned, so onCheckFree computes
     * 18 remaining.
     */
    public static int checkfreeUsed(String suraye){
        String freeUsed = G.preferences.getString("PLAY_FREE_ITEMS", "");
        int freeItemCount = 0;
        // Presence is tested with the trailing separator attached, before the count, so the answer
        // reflects the string as stored.
        boolean exist = freeUsed.contains(suraye + ", ");
        int index = 0;
        // Each match of the two-character separator counts one item, and the search resumes just
        // past it; an empty string gives 0.
        while (index != -1){
            index = freeUsed.indexOf(", ", index);
            if(index != -1){
                freeItemCount ++;
                index += 2;
            }
        }
        // The empty argument is the read-only query used by onInit to detect the first free play.
        if(suraye.equals(""))
            return freeItemCount;

        if (exist)
            return -1;
        else{
            // At 20 nothing more is stored but 20 is still returned, which the caller turns into 0
            // remaining and a blocked play.
            if(freeItemCount < 20){
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putString("PLAY_FREE_ITEMS", freeUsed + suraye + ", ");
                editor.apply();
            }
            return freeItemCount;
        }
    }

    /**
     * Marks every QuranWord span in the aye TextView whose wordId is in the selection as pressed
     * and finds the first and last selected spans to scroll to. If nothing matches, the range
     * falls back to the whole text, from the first span to the last.
     */
    private void focusWords(WordSelection wordSelection, TextView txtQuran, int pos) {
        ArrayList<Integer> wordIds = wordSelection.getWordIds();
        SpannableString sp = (SpannableString) txtQuran.getText();
        QuranWord[] quranWords = sp.getSpans(0, txtQuran.getText().length(), QuranWord.class);
        if (quranWords.length > 0) {
            QuranWord firstSelectedWord = null;
            // Starts at the final span so that a selection with no match still yields a valid end
            // word.
            QuranWord lastSelectedWord = quranWords[quranWords.length - 1];
            boolean isFirst = false;
            for (QuranWord word : quranWords) {
                if (wordIds.contains(word.wordId))
                    word.isPressed = true;
                else
                    continue;
                if (firstSelectedWord == null) {
                    firstSelectedWord = word;
                }
                lastSelectedWord = word;

                // With word-by-word focus, the first focused word resets both ends of the range,
                // so scrolling starts at that word; selected words after it still move the end.
                // The meaning crouton is re-posted for each matching word and cancels the previous
                // one.
                if (wordSelection.getFocusedWords() != null && wordSelection.getFocusedWords().size() != 0) {
                    if (wordSelection.contains(word.wordId)) {
                        showMeaningCrouton(wordSelection.getFocusedWords(), -1);
                        if (!isFirst) {
                            isFirst = true;
                            firstSelectedWord = word;
                            lastSelectedWord = word;
                        }
                    }

                }

            }
            if (firstSelectedWord == null)
                firstSelectedWord = quranWords[0];

            // Scrolling needs the TextView's laid-out lines, so it only works on a row that is on
            // screen.
            scroll(txtQuran, firstSelectedWord, lastSelectedWord, pos);

        }
    }

    /**
     * Works out the on-screen rectangle of the lines from the first to the last selected word, in
     * list coordinates, and scrolls lstQuranSure just enough to bring that range into the part of
     * the list not covered by the detail panel. It does nothing when the range is already fully
     * visible.
     */
    private void scroll(TextView textView, QuranWord firstSelectedWord, QuranWord lastSelectedWord, int pos) {

        // getLayout is null before the TextView has been laid out; without this line offsets could
        // not be turned into line numbers.
        if (textView == null || textView.getLayout() == null)
            return;
        int startline = textView.getLayout().getLineForOffset(firstSelectedWord.start);
        int endline = textView.getLayout().getLineForOffset(lastSelectedWord.end);

        Rect startBound = new Rect();
        Rect endBound = new Rect();

        textView.getLineBounds(startline, startBound);
        textView.getLineBounds(endline, endBound);
        // Spans from the left of the first line to the right of the last line; only top and bottom
        // are used below.
        Rect rect = new Rect(startBound.left, startBound.top, endBound.right, endBound.bottom);

        int scroll = 0;
        Rect globalRect = new Rect();
        // Visible area of the list in its own coordinates; only top and bottom are compared.
        lstQuranSure.getDrawingRect(globalRect);

        // While tafsir or tarjome is shown under the text, the usable bottom is the split
        // position, not the list's own bottom.
        if (G.DetailNoneAyePage != TRANSLATE_STATE_NONE) {
            if (G.DetailTafsirTarjome == G.SHOW_TAFSIR)
                globalRect.bottom = G.TafsirPos;
            if (G.DetailTafsirTarjome == G.SHOW_TARJOME)
                globalRect.bottom = G.TarjomePos;
        }


        int topViewPos = 0;
        View topView = null;

        // List rows carry their part index as a tag; this finds the row for `pos` among the rows
        // currently attached.
        for (int cnt = 0; cnt < lstQuranSure.getChildCount(); cnt++) {
            View childAt = lstQuranSure.getChildAt(cnt);
            if ((int) childAt.getTag() == pos) {
                topView = childAt;
                break;
            }

        }
        // fall back to the first visible child when the part is not on screen
        if (topView == null)
            topView = lstQuranSure.getChildAt(0);
        // topViewPos is negative when the row is partly scrolled off the top.
        topViewPos = topView.getTop();

        // Converts the rectangle from TextView-local to list coordinates: the TextView's offset
        // inside its row plus the row's offset inside the list.
        rect.top += textView.getTop() + topViewPos;
        rect.bottom += textView.getTop() + topViewPos;

        // canTopScroll means the range starts below the visible top; canBottomScroll means it ends
        // above the visible bottom. Both true means fully visible, and scroll stays 0.
        boolean canTopScroll = rect.top > globalRect.top;
        boolean canBottomScroll = rect.bottom < globalRect.bottom;

        // When the top is hidden, the range's top edge is lined up with the list top. Example:
        // topViewPos -100, TextView top 20, line top 300 gives rect.top 220 and scroll 320; the
        // row is then placed at -320, so row-local pixel 320 lands at 0.
        if (!canTopScroll && !canBottomScroll) {

            scroll = Math.abs(topViewPos) + rect.top;

        } else if (!canTopScroll) {

            scroll = Math.abs(topViewPos) + rect.top;

        } else if (!canBottomScroll && rect.bottom - rect.top < globalRect.bottom) {

            // A range that fits but is cut off at the bottom gets its bottom edge placed 10 px
            // above the visible bottom: the row moves to -scroll, which puts the range bottom at
            // globalRect.bottom - 10.
            scroll = Math.abs(rect.bottom) - globalRect.bottom - topViewPos + 10;

        } else if (!canBottomScroll && rect.bottom - rect.top > globalRect.bottom) {

            // A range taller than the visible area, cut off at the bottom, is aligned by its top,
            // so its start stays readable.
            scroll = -topViewPos + rect.top;

        }

        // The offset is negated because smoothScrollToPositionFromTop takes the row top's distance
        // from the list top.
        if (scroll != 0) {
            lstQuranSure.smoothScrollToPositionFromTop(pos, -scroll);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        // The headset receiver lives on Player and is shared, so it is registered on every resume
        // and unregistered only in onDestroy.
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        filter.setPriority(10000);
        registerReceiver(Player.myHeadsetReceiver, filter);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The player and its notification live outside this activity in G, so both are stopped
        // here or they would outlast the screen.
        G.player.stopPlayer();
        NotificationUtils.hideNotification();
        Crouton.cancelAllCroutons();

        // unregisterReceiver throws when the receiver is not registered; the exception is
        // swallowed so destruction always reaches super.onDestroy.
        try {
            unregisterReceiver(Player.myHeadsetReceiver);
        } catch (Exception ex){

        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing and then re-setting each background makes the views reload their drawables for
        // the new configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);

        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);

        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2);

        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8);

        txtHandle.setBackgroundResource(0);
        txtHandle.setBackgroundResource(R.drawable.line);

        // Both tab images are cleared; they are set again below only when the mode is SHOW_TAFSIR
        // or SHOW_TARJOME.
        imgTabTarjome.setImageBitmap(null);
        imgTabTafsir.setImageBitmap(null);

        imgNextAye.setImageBitmap(null);
        imgNextAye.setImageResource(R.drawable.btn_next);

        imgPrevAye.setImageBitmap(null);
        imgPrevAye.setImageResource(R.drawable.btn_prev);

        if (G.DetailTafsirTarjome == G.SHOW_TAFSIR) {
            imgTabTafsir.setImageResource(R.drawable.line_left_sel);
            imgTabTarjome.setImageResource(R.drawable.line_right_dis);
        } else if (G.DetailTafsirTarjome == G.SHOW_TARJOME) {
            imgTabTafsir.setImageResource(R.drawable.line_left_dis);
            imgTabTarjome.setImageResource(R.drawable.line_right_sel);
        }

        // Window size is re-read after rotation; the split positions below are rescaled against
        // it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        G.WindowHeight = metrics.heightPixels;
        G.WindowWidth = metrics.widthPixels;

        // Runs only when the orientation saved with the split positions differs from the current
        // one, so a change that keeps the orientation does not rescale twice.
        if (G.preferences.getInt("Orientation", Utills.getScreenOrientation(this)) != Utills.getScreenOrientation(this)) {
            // Keeps the split at the same fraction of the screen height; the old height equals the
            // new width. Example: a split at 1200 of 1920 px in portrait becomes 1080 × 1200 /
            // 1920 = 675 in a 1920×1080 landscape window.
            G.TarjomePos = (int) (G.WindowHeight * ((float) G.TarjomePos / G.WindowWidth));
            G.TafsirPos = (int) (G.WindowHeight * ((float) G.TafsirPos / G.WindowWidth));
            // Positions and the orientation they belong to are saved together so the next run
            // compares against the right orientation.
            SharedPreferences.Editor editor = G.preferences.edit();
            editor.putFloat("TafsirPos", G.TafsirPos);
            editor.putFloat("TarjomePos", G.TarjomePos);
            editor.putInt("Orientation", Utills.getScreenOrientation(this));
            editor.apply();
        }
        // Selecting the aye again re-scrolls and redraws for the new size.
        selectAye(currentWordSelection, "rotate");

        // Pad and spacer weights must follow the new orientation; they are rebuilt from fresh
        // LayoutParams each time.
        setTextViewsWeight(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the layout weights of the four side pads and the four spacer TextViews, with one fixed
     * set for portrait and another for every other orientation value. onCreate also calls this
     * with a synthetic Configuration holding only the orientation.
     */
    public void setTextViewsWeight(Configuration newConfig) {
        TextView[] views = new TextView[4];
        views[0] = txtHandle;
        views[1] = txtSpaceUp;
        views[2] = txtSpaceLeft;
        views[3] = txtSpaceRight;

        View leftPad1 = findViewById(R.id.leftPad1);
        View leftPad2 = findViewById(R.id.leftPad2);
        View RightPad1 = findViewById(R.id.RightPad1);
        View RightPad2 = findViewById(R.id.RightPad2);

        // Portrait: outer pads 0.25, inner pads 0, top spacer 37, handle 23 and side spacers 75.
        // Landscape: 1.25, 1, 97, 83 and 21.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A new params object is built from the old one and assigned, so the parent
            // re-measures with the new weight.
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(leftPad1.getLayoutParams());
            l1.weight = 0.25f;
            leftPad1.setLayoutParams(l1);

            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(leftPad2.getLayoutParams());
            l2.weight = 0;
            leftPad2.setLayoutParams(l2);

            LinearLayout.LayoutParams r1 = new LinearLayout.LayoutParams(RightPad1.getLayoutParams());
            r1.weight = 0.25f;
            RightPad1.setLayoutParams(r1);

            LinearLayout.LayoutParams r2 = new LinearLayout.LayoutParams(RightPad2.getLayoutParams());
            r2.weight = 0;
            RightPad2.setLayoutParams(r2);

            // Null entries are skipped; the handle is compared by identity to pick its weight, and
            // every other non-top view gets the side weight.
            for (int i = 0; i < 4; i++) {
                TextView v = views[i];
                if (v == null)
                    continue;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v.getLayoutParams());
                if (v == txtSpaceUp) {
                    lp.weight = 37f;
                } else if (v == txtHandle) {
                    lp.weight = 23f;
                } else
                    lp.weight = 75f;
                v.setLayoutParams(lp);
            }

        } else {
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(leftPad1.getLayoutParams());
            l1.weight = 1.25f;
            leftPad1.setLayoutParams(l1);

            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(leftPad2.getLayoutParams());
            l2.weight = 1;
            leftPad2.setLayoutParams(l2);

            LinearLayout.LayoutParams r1 = new LinearLayout.LayoutParams(RightPad1.getLayoutParams());
            r1.weight = 1.25f;
            RightPad1.setLayoutParams(r1);

            LinearLayout.LayoutParams r2 = new LinearLayout.LayoutParams(RightPad2.getLayoutParams());
            r2.weight = 1;
            RightPad2.setLayoutParams(r2);

            for (int i = 0; i < 4; i++) {
                TextView v = views[i];
                if (v == null)
                    continue;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v.getLayoutParams());
                if (v == txtSpaceUp) {
                    lp.weight = 97f;
                } else if (v == txtHandle) {
                    lp.weight = 83f;
                } else
                    lp.weight = 21f;
                v.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link carries the target suraye as its first path segment.
        if (intent.getData() != null) {
            List<String> pathSegments = intent.getData().getPathSegments();

            // Navigation.setSuraye returns null for a suraye it cannot resolve; in that case the
            // link is rejected with a toast and the screen closes.
            Navigation navigation = Navigation.setSuraye(activity, pathSegments.get(0));
            if (navigation == null) {
                Toast.makeText(G.context, getString(R.string.خطای_نامشخص), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            gotoSuraye(pathSegments.get(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown once so the custom layout and transparent window can be applied,
        // then dismissed at once; later code only calls show and dismiss on it.
        waitDialog = new ProgressDialogEx(this);
        waitDialog.setCancelable(false);
        waitDialog.setInverseBackgroundForced(false);
        waitDialog.show();
        waitDialog.setContentView(R.layout.custom_progressdialog);
        Window window = waitDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.dismiss();

        // Preferences must load first: the window flags, orientation and every G field read below
        // come from them.
        G.loadPrefrences(this);

        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (G.keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 0 follows the sensor, 1 locks portrait, 2 locks landscape; any other value leaves the
        // orientation as it is. onActivityResult repeats this switch after settings may have
        // changed.
        switch (G.OrientationTypesID) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        setContentView(R.layout.page_activity);
        // Blocks focus for everything under this container so its children cannot take it.
        LinearLayout layout = (LinearLayout) findViewById(R.id.pDescendantFocusability);
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


        // Built once and reused; its buttons are looked up from the dialog's own layout further
        // down.
        premiumDialog = new Dialog(this);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        premiumDialog.setContentView(R.layout.premium_dialog);

        pHelp = (LinearLayout) findViewById(R.id.pHelp);
        prgSongLoadBar = (ProgressBar) findViewById(R.id.prgSongLoadBar);
        prgTafsir = (ProgressBar) findViewById(R.id.prgTafsir);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        panTopLeft = (LinearLayout) findViewById(R.id.panTopLeft);
        panTopRight = (LinearLayout) findViewById(R.id.panTopRight);
        pPlayerLayout = (LinearLayout) findViewById(R.id.pPlayerLayout);
        panMain = (RelativeLayout) findViewById(R.id.pan_main);
        pLoading = (RelativeLayout) findViewById(R.id.pLoading);
        splitMainPanel = (SplitView) findViewById(R.id.splitMainPanel);

        splitMainPanel.onDragChangeListener = new SplitView.OnDragChangeListener() {
            @Override
            public void onDragChange(boolean isDrag) {

            }
        };

        // The player panel starts hidden; showControlOverlays slides it in once tafsir or majlesi
        // playback starts.
        pPlayerLayout.setVisibility(View.GONE);

        // Loads the slide animations and their listeners before any state change can trigger them.
        initAnimations();

        txtHandle = (TextView) findViewById(R.id.txtHandle);

        imgNextAye = (ImageView) findViewById(R.id.imgNextAye);
        imgNextAye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation returns null when there is no next aye, in which case the click does
                // nothing.
                Navigation navigation = Navigation.nextAye(activity, currentWordSelection.getSuraye());
                if (navigation != null) {
                    gotoSuraye(navigation.suraye);
                }
            }
        });
        imgPrevAye = (ImageView) findViewById(R.id.imgPrevAye);
        imgPrevAye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as next: a null Navigation at the first aye leaves the screen unchanged.
                Navigation navigation = Navigation.prevAye(activity, currentWordSelection.getSuraye());
                if (navigation != null) {
                    gotoSuraye(navigation.suraye);
                }
            }
        });


        txtHeaderLeft = (TextView) findViewById(R.id.txtHeaderLeft);
        txtHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header tag, "J" or "S", is set by loadPage and picks the tab
                // QuranListActivity opens on.
                surenameClick(((String) v.getTag()));
            }
        });

        txtHeaderRight = (TextView) findViewById(R.id.txtHeaderRight);
        txtHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surenameClick(((String) v.getTag()));
            }
        });

        txtPageNumber = (TextView) findViewById(R.id.txtPageNumber);
        txtPageNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 5001 brings back a chosen suraye, which onActivityResult passes to
                // gotoSuraye.
                Intent intent = new Intent(PageActivity.this, NavigationActivity.class);
                intent.putExtra("Suraye", currentWordSelection.getSuraye());
                startActivityForResult(intent, 5001);
            }
        });

        lstDetail = (ListView) findViewById(R.id.lstDetail);
        lstQuranSure = (ListView) findViewById(R.id.lstQuranSure);

        txtSpaceUp = (TextView) findViewById(R.id.txtSpaceUp);

        imgRepeat = (ImageView) findViewById(R.id.imgRepeat);
        cbtReciter = (CircleButton) findViewById(R.id.cbtReciter);
        cbtReciter.setVisibility(G.ShowReciterImage ? View.VISIBLE : View.GONE);
        txtTafsirCurrentSec = (TextView) findViewById(R.id.txtCurrentTime);
        txtTafsirDetail = (TextView) findViewById(R.id.txtTafsirDetail);

        imgNextPage = (ImageView) findViewById(R.id.imgNextPage);
        imgPrevPage = (ImageView) findViewById(R.id.imgPrevPage);
        // These buttons were looked up above already; the same View objects come back, so the
        // click listeners stay attached.
        imgNextAye = (ImageView) findViewById(R.id.imgNextAye);
        imgPrevAye = (ImageView) findViewById(R.id.imgPrevAye);
        imgBookmarkLeft = (ImageView) findViewById(R.id.imgBookmarkLeft);
        imgBookmarkRight = (ImageView) findViewById(R.id.imgBookmarkRight);
        imgShirazeLeft = (ImageView) findViewById(R.id.imgShirazeLeft);
        imgShirazeRight = (ImageView) findViewById(R.id.imgShirazeRight);
        imgPlayPauseTafsir = (ImageView) findViewById(R.id.imgPlayPauseTafsir);
        imgStopTafsir = (ImageView) findViewById(R.id.imgStopTafsir);

        imgShortAction[0] = (ImageView) findViewById(R.id.btnToolbar0);
        imgShortAction[1] = (ImageView) findViewById(R.id.btnToolbar1);
        imgShortAction[2] = (ImageView) findViewById(R.id.btnToolbar2);
        imgShortAction[3] = (ImageView) findViewById(R.id.btnToolbar3);

        // One listener serves all four slots. The slot comes from the tag, and the stored action
        // decides what happens; -1 means the slot is unassigned and opens the chooser.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                String[] actions = getResources().getStringArray(R.array.ShortAction);
                // Missing key defaults to -1, so a fresh install shows the add icon and the
                // chooser on first tap.
                int action = G.preferences.getInt("TOOLBAR_ACTION" + pos, -1);
                switch (action) {
                    case -1:
                        selectToolbarAction(((ImageView) v));
                        break;
                    case TOOL_TAFSIR_SOTI:
                        G.player.playTafsir(G.LastReadSuraye, true);
                        break;
                    case TOOL_PLAY_MODE:
                        // Cycles through the four play modes: 3 becomes 4, which wraps to 0. The
                        // new value is saved, announced, and the slot icon is updated.
                        G.PlayModeID++;
                        if (G.PlayModeID == 4)
                            G.PlayModeID = 0;
                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putInt("PlayModeID", G.PlayModeID);
                        editor.apply();
                        String[] title = getResources().getStringArray(R.array.PlayModeTitles);
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(PageActivity.this, title[G.PlayModeID], G.INFO_STYLE).show();
                        ((ImageView) v).setImageResource(iconPlayMode[G.PlayModeID]);
                        break;

                    case TOOL_SHARE_TEXT:
                        QuranAye.shareText(PageActivity.this, currentWordSelection.getSurAyat(), TOOL_SHARE_TEXT);
                        break;
                    case TOOL_SHARE_SOUND:
                        // TOOL_SHARE_SOUND shares the aye in G.LastReadSuraye, which selectAye
                        // keeps equal to the current selection.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                selectShareType(G.LastReadSuraye);
                            }
                        });
                        break;
                    case TOOL_BOOKMARK:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Crouton.cancelAllCroutons();
                                // Toggles the aye bookmark, then selects again so the highlight
                                // reflects the new state.
                                if (Bookmark.checkBookmark(currentWordSelection.getSuraye())) {
                                    Bookmark.removeBookmark(currentWordSelection.getSuraye());
                                    Crouton.makeText(PageActivity.this, R.string.نشانه_حذف_شد, G.INFO_STYLE).show();
                                } else {
                                    Bookmark.addBookmark(currentWordSelection.getSuraye());
                                    Crouton.makeText(PageActivity.this, R.string.نشانه_ثبت_شد, G.INFO_STYLE).show();
                                }
                                selectAye(currentWordSelection, "bookmarkAye");
                            }
                        });
                        break;

                    case TOOL_NOTE:
                        // Request 4010 makes onActivityResult redraw the selection so a new note
                        // shows.
                        Intent intent = new Intent(PageActivity.this, NoteActivity.class);
                        intent.putExtra("Suraye", currentWordSelection.getSuraye());
                        intent.putExtra("Note", NoteAye.loadNote(currentWordSelection.getSuraye()));
                        startActivityForResult(intent, 4010);

                        break;
                    case TOOL_TAG:

                        // Request 4020 refreshes the aye tags from the returned intent and
                        // redraws.
                        intent = new Intent(PageActivity.this, TagSelectActivity.class);
                        intent.putExtra("Suraye", currentWordSelection.getSuraye());
                        intent.putExtra("TagsStr", Tag.getTagedCVS(currentWordSelection.getSuraye()));
                        startActivityForResult(intent, 4020);
                        break;
                    case TOOL_SHOW_TRANSLATE:

                        // showhideDetails flips the panel state, and the icon then shows the state
                        // it would switch to.
                        showhideDetails();
                        ((ImageView) v).setImageResource(G.DetailNoneAyePage == TRANSLATE_STATE_NONE ? R.drawable.tool_hide_translate : R.drawable.tool_show_translate);
                        break;
                    case TOOL_REPEAT:
                        // RepeatDialog uses request code 10000, which onActivityResult does not
                        // handle beyond its common steps.
                        intent = new Intent(PageActivity.this, RepeatDialog.class);
                        startActivityForResult(intent, 10000);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                        break;
                    case TOOL_HEFZ:
                        // Hefz mode is allowed only in the OsmanTaha view; turning it on unfocuses
                        // the selection so the current aye is not highlighted, then the page is
                        // redrawn.
                        if (G.OsmanTahaView) {
                            G.HefzMode = !G.HefzMode;
                            editor = G.preferences.edit();
                            editor.putBoolean("HefzMode", G.HefzMode);
                            editor.apply();
                            if (G.HefzMode)
                                currentWordSelection.setFocused(false);
                            selectAye(currentWordSelection, "gotoPage");
                        } else {
                            Crouton.cancelAllCroutons();
                            Crouton.makeText(activity, getResources().getString(R.string.محدودیت_تمرین_حفظ), G.INFO_STYLE).show();
                        }
                        break;
                    case TOOL_SHOW_MARK:
                        // The mark setting is toggled, saved and redrawn, and the slot icon
                        // follows it.
                        G.ShowMarks = !G.ShowMarks;
                        editor = G.preferences.edit();
                        editor.putBoolean("ShowMarks", G.ShowMarks);
                        editor.apply();
                        selectAye(currentWordSelection, "gotoPage");

                        ((ImageView) v).setImageResource(G.ShowMarks ? R.drawable.tool_highlighter : R.drawable.tool_no_highlighter);
                        break;

                    case TOOL_KHATM:
                        intent = new Intent(PageActivity.this, KhatmShakhsiActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                        break;
                    case TOOL_SEARCH:
                        intent = new Intent(PageActivity.this, SearchActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                        break;
                    case TOOL_ESTEKHARE:
                        intent = new Intent(PageActivity.this, EstekhareActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                        break;
                    case TOOL_DOWNLOAD:
                        intent = new Intent(PageActivity.this, DownloadActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                        break;
                    case TOOL_MAJLESI:
                        // Passes the current session when there is one, so the session list can
                        // open on it; result 8080 starts the chosen timing.
                        intent = new Intent(PageActivity.this, MajlesiSessionActivity.class);
                        if (currentSessionTiming != null)
                            intent.putExtra("SessionId", currentSessionTiming.sessionId);
                        intent.putExtra("Suraye", G.LastReadSuraye);
                        startActivityForResult(intent, 8080);
                        break;
                }
            }
        };

        // A long press clears the slot back to -1 and shows the add icon; the next tap opens the
        // chooser.
        View.OnLongClickListener longListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = (int) v.getTag();
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("TOOLBAR_ACTION" + pos, -1);
                editor.apply();
                Toast.makeText(G.context, getString(R.string.حذف_عملکرد_دکمه_ابزار), Toast.LENGTH_SHORT).show();
                imgShortAction[pos].setImageResource(R.drawable.add);
                return true;
            }
        };

        // Each slot gets its tag before its listeners so the shared handlers can read the slot
        // index.
        for (int i = 0; i < 4; i++) {

            imgShortAction[i].setTag(i);

            // Restores each slot's saved icon; unassigned slots show the add icon.
            int action = G.preferences.getInt("TOOLBAR_ACTION" + i, -1);
            setImages(i, action);

            imgShortAction[i].setOnClickListener(listener);
            imgShortAction[i].setOnLongClickListener(longListener);

        }

        imgTabTafsir = (ImageView) findViewById(R.id.imgTabTafsir);
        imgTabTarjome = (ImageView) findViewById(R.id.imgTabTarjome);
        // A tab tap switches the detail panel to tafsir, saves the choice and re-renders;
        // showDetailText skips work when nothing relevant changed.
        imgTabTafsir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Crouton.cancelAllCroutons();
                Crouton.makeText(PageActivity.this, G.MTafsirTitles[G.MTafsirID], G.INFO_STYLE).show();
                G.DetailTafsirTarjome = G.SHOW_TAFSIR;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("DetailTafsirTarjome", G.DetailTafsirTarjome);
                editor.apply();
                showDetailText(currentWordSelection);
            }
        });
        // A long press opens the tafsir chooser; result 7002 clicks this tab again so the new
        // choice loads.
        imgTabTafsir.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(PageActivity.this, TafTarActivity.class);
                intent.putExtra("ACTIVE_TAB", 0);
                startActivityForResult(intent, 7002);

                return true;
            }
        });
        // Same as the tafsir tab but for tarjome; showDetailText compares G.MTarjomeID instead of
        // G.MTafsirID.
        imgTabTarjome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Crouton.cancelAllCroutons();
                Crouton.makeText(PageActivity.this, getResources().getString(R.string.ترجمه) + " " + G.MTarjomeTitles[G.MTarjomeID], G.INFO_STYLE).show();
                G.DetailTafsirTarjome = G.SHOW_TARJOME;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("DetailTafsirTarjome", G.DetailTafsirTarjome);
                editor.apply();
                showDetailText(currentWordSelection);
            }
        });
        // Result 7001 rebuilds the playlist, because the tarjome voice can change, and then
        // re-clicks this tab.
        imgTabTarjome.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(PageActivity.this, TafTarActivity.class);
                intent.putExtra("ACTIVE_TAB", 1);
                startActivityForResult(intent, 7001);
                return true;
            }
        });

        // seekbar2 is kept hidden; onUpdateTime still sets its max and progress during recitation.
        seekbar2 = (AppCompatSeekBar) findViewById(R.id.seekbar2);
        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbar2.setVisibility(View.GONE);
        seekbar = (SeekBar) findViewById(R.id.barDownloader);
        // The visible bar tracks tafsir and majlesi playback. Only drags by the user seek, so
        // progress set from onUpdateTime does not feed back into the player.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    G.player.setPosionTafsir(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // These four buttons belong to the premium dialog's layout, not the activity's, so they
        // are found on the dialog.
        btnDisableSmartShortAction = (Button) premiumDialog.findViewById(R.id.btnDisableSmartShortAction);
        btnGoPurchace = (Button) premiumDialog.findViewById(R.id.btnGoPurchace);
        btnDemo = (Button) premiumDialog.findViewById(R.id.btnDemo);
        btnClose = (Button) premiumDialog.findViewById(R.id.btnClose);
        btnBL = (ImageView) findViewById(R.id.btnBL);
        btnBR = (ImageView) findViewById(R.id.btnBR);
        btnTL = (ImageView) findViewById(R.id.btnTL);
        btnTR = (ImageView) findViewById(R.id.btnTR);
        pWizard = (LinearLayout) findViewById(R.id.pWizard);
        pWizard.setVisibility(View.GONE);
        // Clears the single-use record so the tour can run when the wizard panel is tapped.
        MaterialShowcaseView.resetSingleUse(getApplicationContext(), SHOWCASE_ID);
        pWizard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pWizard.setVisibility(View.GONE);
                presentShowcaseSequence();

            }
        });
        // With the tutorial pending, the wizard panel is shown and made clickable so a tap starts
        // the tour.
        if (G.ShowTutorial) {
            pWizard.setClickable(true);
            pWizard.setVisibility(View.VISIBLE);
        } else
            pWizard.setVisibility(View.GONE);

        btnWizStart = (Button) findViewById(R.id.btnWizStart);
        btnWizStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pWizard.setVisibility(View.GONE);
                presentShowcaseSequence();
            }
        });

        btnWizClose = (Button) findViewById(R.id.btnWizClose);
        btnWizClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pWizard.setVisibility(View.GONE);
                G.ShowTutorial = false;
                SharedPreferences.Editor editor = G.preferences.edit();
                // The tutorial flag is saved under "ShowTutorial4"; the same key is written when
                // the tour finishes.
                editor.putBoolean("ShowTutorial4", G.ShowTutorial);
                editor.apply();
            }
        });
        btnWizLater = (Button) findViewById(R.id.btnWizLater);
        btnWizLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pWizard.setVisibility(View.GONE);
            }
        });

        splitMainPanel.maximizePrimaryContent();

        // Help, load bar and detail list all start hidden, and the text takes the full height
        // until a selection shows details.
        pHelp.setVisibility(View.GONE);
        prgSongLoadBar.setVisibility(View.GONE);
        splitMainPanel.maximizePrimaryContent();
        lstDetail.setVisibility(View.GONE);


        // The option to turn off the smart short action is shown only when that action is on, that
        // is when SmartShortActionID is not 0.
        premiumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if (G.SmartShortActionID == 0) {
                    premiumDialog.findViewById(R.id.txtDetail2).setVisibility(View.GONE);
                    btnDisableSmartShortAction.setVisibility(View.GONE);
                } else {
                    premiumDialog.findViewById(R.id.txtDetail2).setVisibility(View.VISIBLE);
                    btnDisableSmartShortAction.setVisibility(View.VISIBLE);
                }

            }
        });

        // Sets the short tap back to plain selection (id 0), saves it and explains the change in a
        // dialog.
        btnDisableSmartShortAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.SmartShortActionID = 0;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SmartShortActionID", G.SmartShortActionID);
                editor.apply();
                premiumDialog.dismiss();
                Utills.ShowDialog(PageActivity.this, getString(R.string.غیرفعال_شدن_قلم_هوشمند), false);
            }
        });
        btnGoPurchace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                premiumDialog.dismiss();
                Intent intent = new Intent(PageActivity.this, MahsulatActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        // The demo button jumps to page 582, one of the pages onCheckFree never limits.
        btnDemo.setOnClickListener(v -> {
            premiumDialog.dismiss();
            gotoPage(582, "", false, false);
        });
        btnClose.setOnClickListener(v -> {
            premiumDialog.dismiss();
        });

        // Both top corner buttons open the same help overlay; loadPage decides which of them is
        // visible.
        btnTR.setOnClickListener(v -> {
            pHelp.setVisibility(View.VISIBLE);
        });

        btnTL.setOnClickListener(v -> {
            pHelp.setVisibility(View.VISIBLE);
        });

        // A tap opens the compact settings and a long press the full settings; both return with
        // code 1001, which reloads the text and playlist.
        btnBR.setOnClickListener(v -> {
            startActivityForResult(new Intent(getApplicationContext(), SettingMiniActivity.class), 1001);
        });

        btnBR.setOnLongClickListener(v -> {
            startActivityForResult(new Intent(getApplicationContext(), SettingActivity.class), 1001);
            return true;
        });

        // Long press pauses when playing; otherwise it plays from the selected aye to a fixed end
        // suraye in one pass, skipping the range dialog.
        btnBL.setOnLongClickListener(v -> {

            if (G.player.getPlayStopPause().equals("PLAY")) {
                Crouton.cancelAllCroutons();
                G.player.pausePlayer();
            } else
                G.player.playQuran(currentWordSelection.getSuraye(), "114006", 1, 0, -1);
            return true;
        });

        // Tap pauses when playing; otherwise it opens PlayRangeActivity preset with the selected
        // aye, the optional stop, and whether a paused session can resume. Result 4001 starts the
        // chosen range.
        btnBL.setOnClickListener(v -> {
            if (G.player.getPlayStopPause().equals("PLAY")) {
                Crouton.cancelAllCroutons();
                G.player.pausePlayer();
            } else {
                Intent intent = new Intent(this, PlayRangeActivity.class);
                intent.putExtra("FromSuraye", currentWordSelection.getSuraye());
                if (!stop.equals(""))
                    intent.putExtra("ToSuraye", stop);
                intent.putExtra("Resumeable", G.player.getPlayStopPause().equals("PAUSE") ? true : false);

                startActivityForResult(intent, 4001);
            }
        });

        // The button shows the translation voice in tarjome play mode and the reciter otherwise;
        // its tag holds the object the click handler reads back as a Reciter.
        if (G.PlayModeID == Player.PLAY_MODE_TARJOME) {
            cbtReciter.setImageBitmap(G.CurrentGTranslate.bitmapImage);
            cbtReciter.setTag(G.CurrentGTranslate);
        } else {
            cbtReciter.setImageBitmap(G.CurrentReciter.bitmapImage);
            cbtReciter.setTag(G.CurrentReciter);
        }
        // During majlesi playback the button opens the session list. Otherwise the reciter's type
        // picks the RecitationActivity list: types 1, 4 and -1 use type 1 with request 2001, type
        // 2 uses request 2002. Both results rebuild the playlist.
        cbtReciter.setOnClickListener(v -> {
            if (G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
                Intent intent = new Intent(this, MajlesiSessionActivity.class);
                if (currentSessionTiming != null)
                    intent.putExtra("SessionId", currentSessionTiming.sessionId);
                intent.putExtra("Suraye", currentWordSelection.getSuraye());
                startActivityForResult(intent, 8080);
            } else {
                Reciter selReciter = (Reciter) v.getTag();
                Intent intent = new Intent(this, RecitationActivity.class);
                // The wait dialog covers the launch and is dismissed at the start of
                // onActivityResult.
                waitDialog.show();
                if (selReciter.type == 1 || selReciter.type == 4 || selReciter.type == -1) {
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2001);
                } else if (selReciter.type == 2) {
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 2002);
                }
            }
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        });

        // The toggle reads the player's state rather than the icon; the icon is set to the action
        // the next tap will do.
        imgPlayPauseTafsir.setOnClickListener(v -> {
            if (G.player.getPlayState() == Player.PLAY_STATE_PLAY_TAFSIR || G.player.getPlayState() == Player.PLAY_STATE_PLAY_MAJLESI) {
                G.player.pausePlayer();
                imgPlayPauseTafsir.setImageResource(R.drawable.btn_play_page);
            } else {
                imgPlayPauseTafsir.setImageResource(R.drawable.btn_pause_page);
                G.player.resumePlayer();
            }
        });
        imgStopTafsir.setOnClickListener(v -> {
            G.player.stopPlayer();
        });

        // Shared by both page bookmark icons. It tests the current state, then sets the icon for
        // the new state and updates storage, so both icons stay in step.
        View.OnClickListener clickListener = v -> {
            if (Bookmark.checkPageBookmark(this, currentPage)) {
                imgBookmarkLeft.setImageResource(R.drawable.bookmarked_handset);
                imgBookmarkRight.setImageResource(R.drawable.bookmarked_handset);
                Bookmark.removePageBookmark(this, currentPage);
            } else {
                imgBookmarkLeft.setImageResource(R.drawable.bookmark_bookmarked);
                imgBookmarkRight.setImageResource(R.drawable.bookmark_bookmarked);
                Bookmark.addPageBookmark(this, currentPage);
            }
        };
        // A long press stops playback, opens the marks list and closes this screen.
        View.OnLongClickListener longClickListener = v -> {
            G.player.stopPlayer();
            startActivityForResult(new Intent(this, MarkActivity.class), 4020);
            finish();
            return true;
        };
        imgBookmarkLeft.setOnClickListener(clickListener);
        imgBookmarkRight.setOnClickListener(clickListener);
        imgBookmarkLeft.setOnLongClickListener(longClickListener);
        imgBookmarkRight.setOnLongClickListener(longClickListener);

        // A new Player replaces any earlier G.player. It is created before the listener is set and
        // before the text loads, because setMatn and selectAye rely on it.
        G.player = new Player(this);
        G.player.OnPlayerListener = new Player.PlayerListener() {
            @Override
            public void onStateChange(int newState) {
                // Player callbacks may come from a worker thread, so every UI change is posted to
                // the UI thread.
                runOnUiThread(() -> {
                    refreshState(newState);
                    NotificationUtils.displayNotification(PageActivity.this);
                });
            }

            @Override
            public void onRepeatChange(int currentRepeat) {
                runOnUiThread(() -> {
                    try {
                        // The repeat counter image is read from assets by language and count, then
                        // animated; a missing image only logs the IOException.
                        imgRepeat.setImageBitmap(BitmapFactory.decodeStream(G.context.getResources().getAssets().open("numbers/" + G.Language + currentRepeat + ".png")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imgRepeat.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.repeat_tick));
                });

            }

            // Decides whether an aye may play without premium or an active gift. Page 1 and pages
            // from 582 on are never limited. Elsewhere checkfreeUsed records the aye and remaining
            // = 20 - used, or -1 for an aye already played. Example: 15 used gives 5 remaining and
            // a notice; 20 used gives 0, which shows the premium dialog and returns false.
            @Override
            public boolean onCheckFree(Navigation navigation) {
                G.preferences.getString("PLAY_FREE_ITEMS", "");
                int remain = -1;
                boolean enable = true;
                if (navigation.page < 582 && navigation.page != 1 && !G.mIsPremium && !G.ActiveGift) {
                    // Recording happens here, off the UI thread, before any dialog is shown.
                    int used = checkfreeUsed(navigation.suraye);
                    if (used != -1)
                        remain = 20 - used;
                    int finalRemain = remain;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reaching exactly 0 redraws the selection and opens the premium
                            // dialog.
                            if (finalRemain == 0) {
                                selectAye(currentWordSelection, "onPremiumDialog");
                                premiumDialog.show();
                            }
                            // Notices appear at 15, 10 and 5 remaining; 20, 0 and replays (-1)
                            // stay silent.
                            if ((finalRemain % 5) == 0 && finalRemain != 20 && used != -1 && finalRemain != 0) {
                                Crouton.cancelAllCroutons();
                                Crouton.makeText(activity, activity.getString(R.string.تعداد_باقیمانده, Utills.ReplaceAdadLocal(finalRemain + "")), G.INFO_STYLE).show();
                            }
                        }
                    });
                    if (remain == 0)
                        enable = false;
                }
                return enable;
            }

            @Override
            public void onPlayError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crouton.cancelAllCroutons();
                        // Errors stay for five seconds and close on tap.
                        Crouton crouton = Crouton.makeText(PageActivity.this, errorMessage, G.ERROR_STYLE)
                                .setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
                                        .setDuration(5000)
                                        .build());
                        crouton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Crouton.hide(crouton);
                            }
                        });
                        crouton.show();
                    }
                });
            }

            @Override
            public void onInit(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // SHOW_TRAIL defaults to true until the user accepts the trial dialog.
                        boolean showTrail = G.preferences.getBoolean("SHOW_TRAIL", true);
                        int checkTrial = checkfreeUsed("");
                        int page = currentWordSelection.getPage();
                        // Fires only when exactly one free item is recorded, that is on the first
                        // free play, and only on a limited page for a user without premium or
                        // gift. The player is paused until the user chooses.
                        if (showTrail && checkTrial == 1 && !G.mIsPremium && !G.ActiveGift && page != 1 && page < 582) {
                            trialDialog = new Dialog(activity);
                            trialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            trialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            trialDialog.setContentView(R.layout.trial_dialog);

                            ((TextView) trialDialog.findViewById(R.id.txtDetailText)).setText(activity.getString(R.string.شروع_دوره_آزمایشی));
                            ((Button) trialDialog.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepting hides the dialog for good and resumes the paused
                                    // playback.
                                    trialDialog.dismiss();
                                    SharedPreferences.Editor editor = G.preferences.edit();
                                    editor.putBoolean("SHOW_TRAIL", false);
                                    editor.apply();
                                    G.player.resumePlayer();
                                }
                            });
                            ((Button) trialDialog.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling clears the free list and keeps SHOW_TRAIL on, so
                                    // the next first free play asks again.
                                    trialDialog.dismiss();
                                    SharedPreferences.Editor editor = G.preferences.edit();
                                    editor.putString("PLAY_FREE_ITEMS", "");
                                    editor.putBoolean("SHOW_TRAIL", true);
                                    editor.apply();
                                }
                            });
                            ((Button) trialDialog.findViewById(R.id.btnPurchace)).setOnClickListener(new View.OnClickListener() {
                                // In gift mode, with no gift yet and a network connection, a gift
                                // activation is tried; otherwise loading() clears the trial state
                                // and opens the products screen.
                                @Override
                                public void onClick(View v) {
                                    if (G.MasterGiftMode && !G.ActiveGift && ConnectionDetector.isConnected(G.context))
                                        fetchGift();
                                    else
                                        loading();
                                }
                            });
                            trialDialog.show();
                            G.player.pausePlayer();
                        }
                    }
                });
            }


            // The player moved to another page; navigation goes by suraye, so the page number and
            // sequence flag are not used here.
            @Override
            public void onPageChange(int newPage, String suraye, boolean sequence) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotoSuraye(suraye);
                    }
                });
            }

            @Override
            public void onLoadBarChangeState(boolean showLoadBar) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load spinner is shown only while loading and only when the reciter
                        // image, which it sits beside, is visible.
                        if (showLoadBar && G.ShowReciterImage)
                            prgSongLoadBar.setVisibility(View.VISIBLE);
                        else
                            prgSongLoadBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAyeChange(ArrayList<String> ayaat, int milisecondDuration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For reciter id 500, the words of the first aye at the given time are
                        // looked up so single words can be focused; other reciters highlight the
                        // whole aye.
                        ArrayList<QuranWord> words = G.player.getCurrentPlaylistItemReciter().id == 500 ? QuranWord.getWordsBySecond(ayaat.get(0), milisecondDuration) : null;

                        final WordSelection wordSelection = new WordSelection(ayaat, true, words);

                        selectAye(wordSelection, "ayeChange");
                    }
                });
            }

            // Runs on every position tick of the player. Tafsir and majlesi update the time label
            // and the seekbar; other playback either moves word focus or reselects the aye.
            @Override
            public void onUpdateTime(final int currentPosition, final int duration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (G.player.getPlayState() == Player.PLAY_STATE_PLAY_TAFSIR) {


                            txtTafsirCurrentSec.setText(Utills.milliSecondsToTimer(currentPosition) + "/" + Utills.milliSecondsToTimer(duration));
                            seekbar.setMax(duration);
                            seekbar.setProgress(currentPosition);

                        } else if (G.player.getPlayState() == Player.PLAY_STATE_PLAY_MAJLESI) {
                            txtTafsirCurrentSec.setText(Utills.milliSecondsToTimer(currentPosition) + "/" + Utills.milliSecondsToTimer(duration));
                            seekbar.setMax(duration);
                            seekbar.setProgress(currentPosition);
                            if (currentSessionTiming != null) {
                                // Session timings are stored in seconds and the player reports
                                // milliseconds. Example: start 12 and end 40 give 12000..40000, so
                                // a position of 41000 is out of range.
                                int start = currentSessionTiming.startTime * 1000;
                                int end = currentSessionTiming.endTime * 1000;
                                // Position 0 is ignored, so the moment playback starts does not
                                // count as leaving the range.
                                if ((start > currentPosition || end < currentPosition) && currentPosition != 0) {
                                    //get id of session
                                    Session session = Session.getSession(activity, currentSessionTiming.id);
                                    // The timing row covering the current position is looked up
                                    // inside the same session.
                                    SessionTiming st = SessionTiming.getSessionItemBySecond(activity, session.sessionId, currentPosition);
                                    if (!isFirstUpdateTime && st != null) {
                                        isFirstUpdateTime = true;
                                        currentSessionTiming = st;
                                        // The jump target is a "first-last" aye range of the new
                                        // timing row.
                                        String suraye = QuranAye.SureAye2suraye(st.sure, st.startAye) + "-" + QuranAye.SureAye2suraye(st.sure, st.endAye);
                                        gotoSuraye(suraye);
                                    }
                                    isFirstUpdateTime = false;
                                }
                            }
                        } else {

                            seekbar2.setMax(duration);
                            seekbar2.setProgress(currentPosition);

                            // Word-by-word mode recomputes the focused words only when the
                            // position leaves the window of the first focused word, which keeps
                            // selectAye from running on every tick.
                            if (G.player.getCurrentPlaylistItemReciter().id == 500) {

                                if (currentWordSelection.getFocusedWords() != null && currentWordSelection.getFocusedWords().size() > 0) {
                                    int startTime = currentWordSelection.getFocusedWords().get(0).startTime;
                                    int endTime = currentWordSelection.getFocusedWords().get(0).endTime;
                                    if (currentWordSelection.getFocusedWords() == null || startTime > currentPosition || endTime < currentPosition) {
                                        ArrayList<QuranWord> words = QuranWord.getWordsBySecond(currentWordSelection.getSuraye(), currentPosition);
                                        // No word at this position keeps the current focus.
                                        if (words.size() == 0)
                                            return;
                                        currentWordSelection.setFocusedWords(words);
                                        selectAye(currentWordSelection, "updateTimeWordByWord");
                                    }

                                }
                            } else
                                selectAye(currentWordSelection, "updateTime");
                        }
                    }
                });
            }
        };

        // The start position comes from a deep link if present, otherwise from the "Pos" extra.
        // The link data is cleared so later reads of the intent do not reuse it.
        String suraye = "";
        boolean isSelect = false;
        ArrayList<QuranWord> quranWords = null;
        if (getIntent().getData() != null) {
            suraye = getIntent().getData().getPathSegments().get(0);
            getIntent().setData(null);
            setIntent(null);
            isSelect = true;
        } else {
            // With neither link data nor extras, setup stops here.
            Bundle extras = getIntent().getExtras();
            if (extras == null)
                return;

            // "Pos" holds a start suraye, optionally followed by ':' and an end suraye; for "A:B",
            // suraye becomes A and stop becomes B.
            String[] sp = extras.getString("Pos").split(":");

            suraye = sp[0];
            if (sp.length > 1)
                stop = sp[1];

            // Selection is forced on during the tutorial so the tour has a highlighted aye.
            isSelect = extras.getBoolean("Select") || G.ShowTutorial;

            // A search term turns into the matching words of the start aye, which are passed as
            // focused words.
            String searchText = extras.getString("Search", "");
            if (!searchText.equals("")) {
                quranWords = QuranWord.getWordsByFilter(suraye, searchText);
            }
        }

        // After recreation the last read aye wins over the intent, and it is selected.
        if (savedInstanceState != null) {
            suraye = G.LastReadSuraye;
            isSelect = true;
        }

        // An unknown suraye closes the screen before any list is built.
        Navigation navigation = Navigation.setSuraye(activity, suraye);
        if (navigation == null) {
            Toast.makeText(G.context, getString(R.string.خطای_نامشخص), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        currentWordSelection = new WordSelection(WordSelection.aye2ArrayList(suraye), isSelect, quranWords);

        // Sure mode loads the whole sure, page mode only the page holding the aye.
        ArrayList<QuranAye> ayat = G.QuranViewType == 1 ? QuranAye.getAyatBySure(activity, QuranAye.suraye2Sure(currentWordSelection.getSuraye())) : QuranAye.getAyatByPage(activity, currentWordSelection.getPage());

        // The player gets the same ayat as the viewer so playback and display move in step.
        G.player.setMatn(ayat);
        page = new QuranViewer(this, R.id.listViewMahsulat);
        page.setAyat(ayat, G.QuranViewType);
        // Viewer callbacks turn single taps, double taps and long presses on words into actions on
        // this screen.
        page.OnQuranViewerListener = new QuranViewer.QuranViewerListener() {
            @Override
            public void onShortClick(QuranWord quranWord) {
                shortClick(quranWord);

            }

            // A double tap shows the word's meaning in a styled crouton whose text size follows
            // the tarjome font setting.
            @Override
            public void onDoubleTap(QuranWord quranWord) {
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, " " + quranWord.meaningWords + ": " + quranWord.meaningFa, new Style.Builder()
                        .setBackgroundColorValue(Color.parseColor("#EE00b3ce"))
                        .setPaddingInPixels(10)
                        .setTileEnabled(true)
                        .setFontName("fonts/Shabnam.ttf")
                        .setGravity(Gravity.RIGHT)
                        .setTextSize(G.fontSizeTarjome + G.FONT_OFFSET_TARJOME)
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .build()).show();
            }

            @Override
            public void onLongClick(QuranWord quranWord) {
                longClick(quranWord);

            }

            @Override
            public void onRefresh(boolean isRefreshIng, int percentage) {
                Log.d("REFRESHHHH", isRefreshIng + "-" + percentage);
                // While the viewer refreshes, the loading panel is shown and made clickable so it
                // absorbs touches.
                if (isRefreshIng) {
                    pLoading.setVisibility(View.VISIBLE);
                    pLoading.setClickable(true);
                }
                else {
                    pLoading.setVisibility(View.GONE);
                    pLoading.setClickable(false);
                }


            }
        };


        // Until the user opts out, or until every page file P<n>.OPG from FIRST_PAGE to LAST_PAGE
        // is found, the missing files are listed and a three-choice download dialog is offered.
        // The tutorial suppresses it.
        if (G.preferences.getBoolean("ShowDownloadTahaFontDialog", true) && !G.ShowTutorial) {
            ArrayList<String> needDownload = new ArrayList<>();

            for (int i = G.FIRST_PAGE; i <= G.LAST_PAGE; i++) {
                String filename = "P" + i + ".OPG";
                // fileExist returns null when none of the listed storage locations has the file.
                File file = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Page/", filename);
                if (file == null)
                    needDownload.add(filename);


            }

            if (needDownload.size() > 0) {
                Dialog downloadTahaFontDialog = new Dialog(this);
                downloadTahaFontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                downloadTahaFontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                downloadTahaFontDialog.setContentView(R.layout.custom_triple_dialog);

                ((TextView) downloadTahaFontDialog.findViewById(R.id.txtDetailText)).setText(G.context.getString(R.string.توضیحات_دانلود_عثمان_طه));
                ((Button) downloadTahaFontDialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Yes" hands the missing names to the batch download.
                        SettingTextFragment.downBatchTahaFont(PageActivity.this, needDownload);
                        downloadTahaFontDialog.dismiss();

                    }
                });
                ((Button) downloadTahaFontDialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadTahaFontDialog.dismiss();
                    }
                });
                ((Button) downloadTahaFontDialog.findViewById(R.id.btnNever)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Never" stores the opt-out; "No" only closes, so the dialog returns on
                        // the next start.
                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putBoolean("ShowDownloadTahaFontDialog", false);
                        editor.apply();
                        downloadTahaFontDialog.dismiss();
                    }
                });
                downloadTahaFontDialog.show();
            } else {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("ShowDownloadTahaFontDialog", false);
                editor.apply();
            }
        }


        // The adapter must be attached before selectAye, which looks for the selected row among
        // the list's children.
        lstQuranSure.setAdapter(page);
        selectAye(currentWordSelection, "createPage");
        // The scroll listener is attached after the first selection so header updates follow the
        // user's scrolling.
        lstQuranSure.setOnScrollListener(listScroll());

        // Opening with a SessionTimingId starts majlesi playback of that row at once.
        if (getIntent() != null && getIntent().hasExtra("SessionTimingId")) {
            int sessionTimingId = getIntent().getExtras().getInt("SessionTimingId");
            currentSessionTiming = SessionTiming.getSessionTiming(activity, sessionTimingId);

            G.player.playMajlesi(currentSessionTiming);

        }

        // Weights are applied for the current orientation, because onConfigurationChanged does not
        // run at creation.
        Configuration config = new Configuration();
        config.orientation = Utills.getScreenOrientation(this);
        setTextViewsWeight(config);
    }

    /**
     * Shows the icon for a slot's stored action. Three toggles show icons that follow their
     * current state; every other action uses its fixed iconSet entry.
     */
    private void setImages(int i, int action) {
        switch (action) {
            case -1:
                imgShortAction[i].setImageResource(R.drawable.add);
                break;
            case TOOL_PLAY_MODE:
                imgShortAction[i].setImageResource(iconPlayMode[G.PlayModeID]);
                break;
            case TOOL_SHOW_TRANSLATE:
                imgShortAction[i].setImageResource(G.DetailNoneAyePage == TRANSLATE_STATE_NONE ? R.drawable.tool_hide_translate : R.drawable.tool_show_translate);
                break;
            case TOOL_SHOW_MARK:
                imgShortAction[i].setImageResource(G.ShowMarks ? R.drawable.tool_highlighter : R.drawable.tool_no_highlighter);
                break;

            default:
                imgShortAction[i].setImageResource(iconSet[action]);

        }
    }

    /**
     * Switches the detail panel between hidden and the last shown mode, stored under
     * LAST_BOTTOM_STATE with PAGE as the default, and saves the result in DetailNoneAyePage.
     */
    private void showhideDetails() {

        if (G.DetailNoneAyePage == TRANSLATE_STATE_NONE) {
            // Split positions are reset before opening so the panel starts at the default size.
            G.resetTranslatePos();
            G.DetailNoneAyePage = G.preferences.getInt("LAST_BOTTOM_STATE", TRANSLATE_STATE_PAGE);
            if (G.DetailTafsirTarjome == G.SHOW_TAFSIR) {
                // performClick runs the tab handler, which saves the mode and renders the text, so
                // opening reuses the normal tab path.
                imgTabTafsir.performClick();
                splitMainPanel.setPrimaryContentSize(G.TafsirPos);
            } else {
                imgTabTarjome.performClick();
                splitMainPanel.setPrimaryContentSize(G.TarjomePos);
            }

        } else {
            // The mode in use is remembered before hiding, so the next open restores it.
            SharedPreferences.Editor editor = G.preferences.edit();
            editor.putInt("LAST_BOTTOM_STATE", G.DetailNoneAyePage);
            editor.apply();
            G.DetailNoneAyePage = TRANSLATE_STATE_NONE;
            splitMainPanel.maximizePrimaryContent();

        }
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt("DetailNoneAyePage", G.DetailNoneAyePage);
        editor.apply();

    }

    /**
     * Creates the progress dialog only once and starts the gift request; updateUi dismisses the
     * dialog when the request ends.
     */
    private void fetchGift() {

        if (dialog == null) {
            dialog = new ProgressDialogEx(this);
            dialog.setMessage(getString(R.string.صبر_کنید));
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
            dialog.show();
        }
        new LoadGift().execute();

    }

    /**
     * Resets the free list and the trial flag, closes the trial dialog and opens the products
     * screen.
     */
    private void loading() {
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("PLAY_FREE_ITEMS", "");
        editor.putBoolean("SHOW_TRAIL", true);
        editor.apply();
        trialDialog.dismiss();
        Intent intent = new Intent(this, MahsulatActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
    }

    /**
     * Runs after LoadGift ends. It posts to the UI thread because download callbacks may arrive on
     * another thread.
     */
    public void updateUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (G.ActiveGift) {
                    // An active gift also switches the smart short action on if it was off.
                    if (G.SmartShortActionID == 0) {

                        G.SmartShortActionID = 1;
                        SharedPreferences.Editor editor = G.preferences.edit();
                        editor.putInt("SmartShortActionID", G.SmartShortActionID);
                        editor.apply();

                    }
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putBoolean("ActiveGift", G.ActiveGift);
                    editor.apply();
                } else
                    loading();
                // Both dialogs are closed whatever the outcome; on failure loading() has already
                // closed the trial dialog.
                dialog.dismiss();
                trialDialog.dismiss();
            }
        });
    }

    /**
     * Only sure mode reacts: when the first visible row changes, the header is reloaded for that
     * row's page. Page mode ignores scrolling.
     */
    private AbsListView.OnScrollListener listScroll() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstViewInScreen != firstVisibleItem) {
                    if (G.QuranViewType == 1) {
                        firstViewInScreen = firstVisibleItem;
                        loadPage(page.getPart(firstViewInScreen));
                    }
                }
            }
        };
    }

    public void surenameClick(String type) {
        G.player.stopPlayer();
        // "J" opens the list on tab 0; "S" and anything else on tab 1. The tab is stored in
        // preferences, which QuranListActivity reads.
        boolean isJoz = type.equals(("J"));
        boolean isSure = type.equals(("S"));
        int pos = 1;
        if (isJoz)
            pos = 0;
        else if (isSure)
            pos = 1;
        else
            pos = 1;
        Intent intent = new Intent(this, QuranListActivity.class);
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt("QuranListActiveTab", pos);
        editor.apply();
        startActivity(intent);
        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
    }

    /**
     * Lets the user bind a slot. The list position chosen is stored as the action id, so the
     * ShortAction string array must follow the TOOL_* order.
     */
    private void selectToolbarAction(ImageView imageView) {
        int btnId = (int) imageView.getTag();

        String[] actions = getResources().getStringArray(R.array.ShortAction);
        AlertDialog selectToolbarActoinDialog = new AlertDialog.Builder(this).create();
        View view2 = this.getLayoutInflater().inflate(R.layout.dialog_list, null);
        selectToolbarActoinDialog.setView(view2);
        TextView txtTitle = (TextView) view2.findViewById(R.id.txtDialogHeader);
        txtTitle.setText(getString(R.string.عملیات_سریع));

        ArrayList<DialogItem> items = new ArrayList<>();
        // Each entry gets the icon with the same index, so each entry's icon is iconSet at that
        // index.
        for (int i = 0; i < actions.length; i++)
            items.add(new DialogItem(actions[i], false, true, iconSet[i]));

        ListView lstDialog = (ListView) view2.findViewById(R.id.lstDialog);
        lstDialog.setAdapter(new DialogAdaptor(PageActivity.this, android.R.layout.simple_list_item_1, items));
        lstDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectToolbarActoinDialog.dismiss();
                SharedPreferences.Editor editor = G.preferences.edit();
                // The slot index comes from the button's tag, read before the dialog opened.
                editor.putInt("TOOLBAR_ACTION" + btnId, position);
                editor.apply();
                setImages(btnId, position);
            }
        });
        selectToolbarActoinDialog.show();
    }

    private void selectShareType(String suraye) {
        String[] types = getResources().getStringArray(R.array.ShareTypes);
        AlertDialog selectShareTypeDialog = new AlertDialog.Builder(PageActivity.this).create();
        View view = PageActivity.this.getLayoutInflater().inflate(R.layout.dialog_list, null);
        selectShareTypeDialog.setView(view);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtDialogHeader);
        txtTitle.setText(getString(R.string.اشتراک_گذاری_صوت));

        ArrayList<DialogItem> items = new ArrayList<>();
        // Share types have no icons; the list position plus one is the type number shareSound
        // expects.
        for (int i = 0; i < types.length; i++)
            items.add(new DialogItem(types[i], false, true, null));
        ListView lstDialog = (ListView) view.findViewById(R.id.lstDialog);
        lstDialog.setAdapter(new DialogAdaptor(PageActivity.this, android.R.layout.simple_list_item_1, items));
        lstDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectShareTypeDialog.dismiss();
                shareSound(suraye, position + 1);
            }
        });
        selectShareTypeDialog.show();
    }

    /**
     * Redraws everything around the text for one page: bookmark icons, juz and sure titles, the
     * side on which bookmark, shiraze and help buttons sit, and the next/prev controls. It also
     * records the page in currentPage.
     */
    private void loadPage(int currentPage) {
        this.currentPage = currentPage;

        panMain.setBackgroundColor(G.BackgroundColor);
        // An empty page keeps the background update and skips the rest, which reads the first aye.
        if (page.getPageAyat(currentPage).size() == 0)
            return;

        if (Bookmark.checkPageBookmark(this, currentPage)) {
            imgBookmarkLeft.setImageResource(R.drawable.bookmark_bookmarked);
            imgBookmarkRight.setImageResource(R.drawable.bookmark_bookmarked);
        } else {
            imgBookmarkLeft.setImageResource(R.drawable.bookmarked_handset);
            imgBookmarkRight.setImageResource(R.drawable.bookmarked_handset);
        }

        txtHeaderLeft.setTypeface(G.fontBESM);
        txtHeaderRight.setTypeface(G.fontBESM);

        // Juz and sure are taken from the page's first aye by default.
        int juz = page.getPageAyat(currentPage).get(0).juz;
        int sure = page.getPageAyat(currentPage).get(0).sure;

        // When the selection is on this page, the juz of the selected aye is used instead, which
        // differs when a juz starts partway down the page.
        if (currentWordSelection != null && currentWordSelection.getPage() == currentPage) {

            Navigation navigation = Navigation.setSuraye(activity, currentWordSelection.getSuraye());

            juz = navigation.juz;
        }
        // Sure mode and even pages share one layout, with the juz title on the left in sure mode
        // and on the right for even pages; odd pages mirror the side buttons. In both shared
        // branches the later calls win, leaving btnTL visible and btnTR gone.
        if (G.QuranViewType == 1) {
            lstQuranSure.setVerticalScrollBarEnabled(true);
            txtHeaderLeft.setText(Joz.JozUnicode[0] + " " + Joz.JozUnicode[juz]);
            txtHeaderRight.setText(Sure.SureUnicode[0] + " " + Sure.SureUnicode[page.getFirstSure()]);
            txtHeaderLeft.setTag("J");
            txtHeaderRight.setTag("S");
            imgBookmarkRight.setVisibility(View.VISIBLE);
            imgBookmarkLeft.setVisibility(View.GONE);
            imgShirazeLeft.setVisibility(View.GONE);
            imgShirazeRight.setVisibility(View.VISIBLE);
            btnTR.setVisibility(View.VISIBLE);
            btnTL.setVisibility(View.GONE);
            panTopLeft.setBackgroundResource(R.drawable.bg1_1);
            panTopRight.setBackgroundResource(R.drawable.bg3);
            btnTL.setVisibility(View.VISIBLE);
            btnTR.setVisibility(View.GONE);
        } else if (currentPage % 2 == 0) {
            lstQuranSure.setVerticalScrollBarEnabled(false);
            txtHeaderRight.setText(Joz.JozUnicode[0] + " " + Joz.JozUnicode[juz]);
            txtHeaderLeft.setText(Sure.SureUnicode[0] + " " + Sure.SureUnicode[page.getFirstSure()]);
            txtHeaderRight.setTag("J");
            txtHeaderLeft.setTag("S");
            imgBookmarkRight.setVisibility(View.VISIBLE);
            imgBookmarkLeft.setVisibility(View.GONE);
            imgShirazeLeft.setVisibility(View.GONE);
            imgShirazeRight.setVisibility(View.VISIBLE);
            btnTR.setVisibility(View.VISIBLE);
            btnTL.setVisibility(View.GONE);
            panTopLeft.setBackgroundResource(R.drawable.bg1_1);
            panTopRight.setBackgroundResource(R.drawable.bg3);
            btnTL.setVisibility(View.VISIBLE);
            btnTR.setVisibility(View.GONE);
        } else {
            lstQuranSure.setVerticalScrollBarEnabled(false);
            txtHeaderLeft.setText(Joz.JozUnicode[0] + " " + Joz.JozUnicode[juz]);
            txtHeaderRight.setText(Sure.SureUnicode[0] + " " + Sure.SureUnicode[page.getFirstSure()]);
            txtHeaderLeft.setTag("J");
            txtHeaderRight.setTag("S");
            imgBookmarkRight.setVisibility(View.GONE);
            imgBookmarkLeft.setVisibility(View.VISIBLE);
            imgShirazeLeft.setVisibility(View.VISIBLE);
            imgShirazeRight.setVisibility(View.GONE);
            btnTL.setVisibility(View.GONE);
            btnTR.setVisibility(View.VISIBLE);
            panTopLeft.setBackgroundResource(R.drawable.bg1);
            panTopRight.setBackgroundResource(R.drawable.bg3_3);
            btnTR.setVisibility(View.VISIBLE);
            btnTL.setVisibility(View.GONE);
        }
        // Page numbers are shown through ReplaceAdadLocal.
        txtPageNumber.setText(Utills.ReplaceAdadLocal("" + currentPage));

        txtNextPage = (TextView) findViewById(R.id.txtNextPage);
        txtPrevPage = (TextView) findViewById(R.id.txtPrevPage);

        // The pinch detector needs the viewer and the detail list, so it is created here on the
        // first page load, not in onCreate.
        if (scaleGestureDetector == null) {
            OnPinchTextListener pinchTextListener = new OnPinchTextListener(getApplicationContext(), page, lstDetail);
            scaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), pinchTextListener);
        }
        if (G.QuranViewType == 1) {
            imgShirazeLeft.setVisibility(View.GONE);
            imgShirazeRight.setVisibility(View.GONE);
            txtNextPage.setText("");
            txtPrevPage.setText("");
            txtNextPage.setOnClickListener(null);
            txtPrevPage.setOnClickListener(null);
            imgNextPage.setImageResource(R.drawable.btn_next_page);
            imgPrevPage.setImageResource(R.drawable.btn_prev_page);
            // In sure mode the arrows move by sure: next is hidden at sure 114 and previous at
            // sure 1.
            imgNextPage.setVisibility(sure < 114 ? View.VISIBLE : View.GONE);
            imgPrevPage.setVisibility(sure > 1 ? View.VISIBLE : View.GONE);
            pLeft.setBackgroundResource(R.drawable.bg4_4);
            pRight.setBackgroundResource(R.drawable.bg6_6);
            txtNextPage.setVisibility(View.GONE);
            txtPrevPage.setVisibility(View.GONE);
        }
        if (G.QuranViewType == 0) {
            txtNextPage.setVisibility(View.VISIBLE);
            txtPrevPage.setVisibility(View.VISIBLE);
            imgNextPage.setVisibility(View.GONE);
            imgPrevPage.setVisibility(View.GONE);
            imgNextPage.setImageResource(R.drawable.next_page_num);
            imgPrevPage.setImageResource(R.drawable.prev_page_num);

            // In page mode the side labels show the neighbouring page numbers and are blank at the
            // first and last page.
            if (currentPage == G.LAST_PAGE) {
                txtNextPage.setText("");
                imgNextPage.setVisibility(View.GONE);
            } else {
                txtNextPage.setText(Utills.ReplaceAdadLocal((currentPage < G.LAST_PAGE ? (currentPage + 1) : "") + ""));
                imgNextPage.setVisibility(View.VISIBLE);
            }

            if (currentPage == 1) {
                imgPrevPage.setVisibility(View.GONE);
                txtPrevPage.setText("");
            } else {
                imgPrevPage.setVisibility(View.VISIBLE);
                txtPrevPage.setText(Utills.ReplaceAdadLocal((currentPage > 1 ? (currentPage - 1) : "") + ""));
            }
        }
        // Listeners are replaced on every load so the sure captured by the arrow handlers is
        // current. Each handler checks the view type, so a label tap does nothing in sure mode.
        txtNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.QuranViewType == 0)
                    gotoPage(page.getPage() + 1, "", false, G.player.getQuranTarjomeTafsir().equals("TAFSIR"));
            }
        });
        // Builds the next sure's first aye as a three-digit sure plus "001"; sure 2 gives
        // "003001".
        imgNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.QuranViewType == 1 && sure < 114)
                    gotoSuraye(Utills.zerroPad3(sure + 1) + "001");
            }
        });
        txtPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.QuranViewType == 0)
                    gotoPage(page.getPage() - 1, "", false, G.player.getQuranTarjomeTafsir().equals("TAFSIR"));
            }
        });
        imgPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.QuranViewType == 1 && sure > 1)
                    gotoSuraye(Utills.zerroPad3(sure - 1) + "001");
            }
        });
    }

    /**
     * Moves the selection to a suraye on a page within FIRST_PAGE..LAST_PAGE. If the aye is
     * already in the loaded ayat only the selection changes; otherwise a page-flip sound plays and
     * the text is reloaded for the player and viewer first.
     */
    private void gotoSuraye(String suraye) {

        Navigation navigation = Navigation.setSuraye(activity, suraye);
        if (G.FIRST_PAGE <= navigation.page && navigation.page <= G.LAST_PAGE) {

            currentWordSelection = new WordSelection(WordSelection.aye2ArrayList(suraye), true, null);

            // During majlesi playback the panel title follows the new aye.
            if (G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
                txtTafsirDetail.setText(QuranAye.getSurayatTitle(activity, currentWordSelection.getSurAyat()));
                txtTafsirDetail.setTextColor(activity.getResources().getColorStateList(R.color.black_text));
            }
            // Plain recitation stops on navigation, while tafsir and majlesi keep playing.
            if (!G.player.getQuranTarjomeTafsir().equals("TAFSIR") && !G.player.getQuranTarjomeTafsir().equals("MAJLESI"))
                G.player.stopPlayer();

            if (QuranAye.hasSuraye(page.getAyat(), suraye))
                selectAye(currentWordSelection, "gotoSuraye");
            else {
                new playFlipSound().execute("");

                ArrayList<QuranAye> ayat = G.QuranViewType == 1 ? QuranAye.getAyatBySure(activity, navigation.sure) : QuranAye.getAyatByPage(activity, navigation.page);
                G.player.setMatn(ayat);
                page.setAyat(ayat, G.QuranViewType);
                selectAye(currentWordSelection, "gotoSuraye");
            }
        }
    }

    /**
     * Same path as gotoSuraye, but the caller chooses whether the new aye is selected; the majlesi
     * result passes false.
     */
    private void gotoSurayeMajlesi(String suraye, boolean isSelect) {

        Navigation navigation = Navigation.setSuraye(activity, suraye);
        if (G.FIRST_PAGE <= navigation.page && navigation.page <= G.LAST_PAGE) {
            currentWordSelection = new WordSelection(WordSelection.aye2ArrayList(suraye), isSelect, null);
            if (G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
                txtTafsirDetail.setText(QuranAye.getSurayatTitle(activity, currentWordSelection.getSurAyat()));
                txtTafsirDetail.setTextColor(activity.getResources().getColorStateList(R.color.black_text));
            }
            if (!G.player.getQuranTarjomeTafsir().equals("TAFSIR") && !G.player.getQuranTarjomeTafsir().equals("MAJLESI"))
                G.player.stopPlayer();

            if (QuranAye.hasSuraye(page.getAyat(), suraye))
                selectAye(currentWordSelection, "gotoSuraye");
            else {
                new playFlipSound().execute("");

                ArrayList<QuranAye> ayat = G.QuranViewType == 1 ? QuranAye.getAyatBySure(activity, navigation.sure) : QuranAye.getAyatByPage(activity, navigation.page);
                G.player.setMatn(ayat);
                page.setAyat(ayat, G.QuranViewType);
                selectAye(currentWordSelection, "gotoSuraye");
            }
        }
    }

    /**
     * Loads another page when it differs from the one shown and is within FIRST_PAGE..LAST_PAGE.
     * Recitation stops unless tafsir plays or the call is part of a sequence.
     */
    private void gotoPage(int newPage, String suraye, boolean isSequence, boolean isTafsir) {
        if (G.FIRST_PAGE <= newPage && newPage <= G.LAST_PAGE) {

            if (!G.player.getQuranTarjomeTafsir().equals("TAFSIR") && !isSequence)
                G.player.stopPlayer();

            if (page.getPage() != newPage) {
                // The list is reset to the top before the new page is filled in.
                lstQuranSure.scrollTo(0, 0);
                new playFlipSound().execute("");
                // Without a suraye, Navigation.setPage picks the page's aye; with one, that aye is
                // used.
                Navigation newNavigation = suraye.equals("") ? Navigation.setPage(activity, newPage) : Navigation.setSuraye(activity, suraye);

                // Reciter id 500 starts with the words at time 0 focused.
                ArrayList<QuranWord> words = G.CurrentReciter.id == 500 ? QuranWord.getWordsBySecond(newNavigation.suraye, 0) : null;
                WordSelection wordSelection = new WordSelection(WordSelection.aye2ArrayList(newNavigation.suraye),
                        true, words);

                ArrayList<QuranAye> ayat = G.QuranViewType == 1 ? QuranAye.getAyatBySure(activity, newNavigation.sure) : QuranAye.getAyatByPage(activity, newNavigation.page);
                G.player.setMatn(ayat);
                page.setAyat(ayat, G.QuranViewType);

                // During tafsir the selection is kept, so the aye whose tafsir is playing stays
                // selected.
                if (!isTafsir)
                    currentWordSelection = wordSelection;
                // Hefz mode in the OsmanTaha view turns the highlight off.
                if (G.HefzMode && G.OsmanTahaView)
                    currentWordSelection.setFocused(false);

                selectAye(currentWordSelection, "gotoPage");

            }
        }
    }

    /**
     * Shows a toast with the juz and hizb position when the first aye of the selection carries a
     * hizb mark, once per suraye.
     */
    private void showHizbToast(WordSelection wordSelection) {
        if (!lastPos.equals("") && wordSelection.getSuraye().equals(lastPos)) {
            lastPos = wordSelection.getSuraye();

        } else if (wordSelection != null && wordSelection.getText().size() != 0) {
            lastPos = wordSelection.getSuraye();
            QuranAye firstAye = wordSelection.getText().get(0);
            // The quarter label comes from hizb % 4 and the hizb number from hizb / 4, plus 1
            // unless the remainder is 0. Examples: hizb 5 gives no label and 2, 6 gives "1/4" and
            // 2, 7 gives "1/2" and 2, and 8 gives "3/4" and 2.
            int q = firstAye.hizb % 4;
            String hizbStr = "";
            if (firstAye.hizbMark != -1) {
                switch (firstAye.hizb % 4) {
                    case 0:
                        hizbStr = "3/4";
                        break;
                    case 1:
                        hizbStr = "";
                        break;
                    case 2:
                        hizbStr = "1/4";
                        break;
                    case 3:
                        hizbStr = "1/2";
                        break;

                }
                hizbStr += " " + activity.getString(R.string.حزب) + " " + ((firstAye.hizb / 4) + (q == 0 ? 0 : 1));
                if (!G.ShowTutorial) {
                    View layout = activity.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
                    TextView txtToastJoz = (TextView) layout.findViewById(R.id.txtToastJoz);
                    txtToastJoz.setText(Utills.ReplaceAdadLocal(activity.getString(R.string.جز) + " " + firstAye.juz));
                    TextView txtToastJozPart = (TextView) layout.findViewById(R.id.txtToastJozPart);
                    txtToastJozPart.setText(Utills.ReplaceAdadLocal(hizbStr));
                    // The part line is hidden when hizb % 8 is 1, leaving only the juz line.
                    if (firstAye.hizb % 8 == 1)
                        txtToastJozPart.setVisibility(View.GONE);
                    else
                        txtToastJozPart.setVisibility(View.VISIBLE);
                    Toast toast = new Toast(activity);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            }
        }
    }

    /**
     * Main refresh for a selection. It shows the hizb toast, redraws the rows, finds the row
     * holding the selection, focuses and scrolls its words, shows or hides the detail text,
     * redraws the header and saves the selection as the last read aye.
     */
    private void selectAye(WordSelection wordSelection, String actionType) {

        showHizbToast(wordSelection);
        page.notifyDataSetChanged();
        // A list row is a part: sure mode finds it by the selection's page, page mode by its
        // suraye.
        int pos = G.QuranViewType == 1 ? page.getPartFromPage(wordSelection.getPage()) : page.getPartFromSuraye(wordSelection.getSuraye());
        LinearLayout layout = null;

        for (int i = 0; i < lstQuranSure.getChildCount(); i++) {
            View childAt = lstQuranSure.getChildAt(i);
            if ((int) childAt.getTag() == pos) {
                layout = (LinearLayout) childAt;
                break;
            }

        }
        // When the row is off screen the list jumps to it and searches again; the row may still be
        // missing until the next layout, and then the words are not focused.
        if (layout == null) {
            lstQuranSure.setSelectionFromTop(pos, 0);
            for (int i = 0; i < lstQuranSure.getChildCount(); i++) {
                View childAt = lstQuranSure.getChildAt(i);
                if ((int) childAt.getTag() == pos) {
                    layout = (LinearLayout) childAt;
                    break;
                }

            }
        }


        if (layout != null) {
            // The aye text is the row's second child.
            TextView txtQuran = (TextView) layout.getChildAt(1);
            // A null selection falls back to the first aye of the loaded text.
            if (wordSelection == null)
                wordSelection = new WordSelection(WordSelection.aye2ArrayList(page.getAyat().get(0).suraye), true, null);
            if (wordSelection.isFocused()) {
                focusWords(wordSelection, txtQuran, pos);
            }
        }

        // An unfocused selection collapses the detail panel.
        if (wordSelection.isFocused()) {
            final WordSelection finalPos = wordSelection;
            // runOnUiThread runs at once when already on the UI thread, as it is for most callers
            // here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDetailText(finalPos);
                }
            });
        } else {
            splitMainPanel.maximizePrimaryContent();
            lstDetail.setVisibility(View.GONE);
        }

        // Stored before loadPage, which compares the selection's page with the page it draws.
        currentWordSelection = wordSelection;
        loadPage(wordSelection.getPage());

        // Saved on every selection so the next start reopens here.
        G.LastReadSuraye = wordSelection.getSuraye();
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("LastReadSuraye", G.LastReadSuraye);
        editor.apply();

    }

    /**
     * Applies a player state to the controls: reciter image and tag, play/pause icon, and the
     * tafsir/majlesi panel. It returns early when the player already has this state.
     */
    private void refreshState(final int newState) {
        // Runs before the early return so a changed ShowReciterImage setting applies even without
        // a state change.
        cbtReciter.setVisibility(G.ShowReciterImage ? View.VISIBLE : View.GONE);
        if (G.player.getPlayState() == newState)
            return;

        // The state is written back to the player here; later calls with the same value return
        // early.
        G.player.setPlayState(newState);
        prgSongLoadBar.setVisibility(View.GONE);

        if (newState == Player.PLAY_STATE_STOP) {
            if (G.PlayModeID == Player.PLAY_MODE_TARJOME) {
                cbtReciter.setImageBitmap(G.CurrentGTranslate.bitmapImage);
                cbtReciter.setTag(G.CurrentGTranslate);
            } else {
                cbtReciter.setImageBitmap(G.CurrentReciter.bitmapImage);
                cbtReciter.setTag(G.CurrentReciter);

            }
        } else {
            // While playing, the image follows the playlist item's reciter, which may differ from
            // the default.
            cbtReciter.setImageBitmap(G.player.getCurrentPlaylistItemReciter().bitmapImage);
            cbtReciter.setTag(G.player.getCurrentPlaylistItemReciter());

        }
        // Majlesi playback shows the session's reciter picture instead.
        if (G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
            Session session = Session.getSession(activity, currentSessionTiming.id);
            cbtReciter.setImageBitmap(Reciter.GetReciterBitmap(session.reciterPic));
        }

        if (G.player.getPlayStopPause().equals("PLAY"))
            btnBL.setImageResource(R.drawable.btn_pause_page);
        else
            btnBL.setImageResource(R.drawable.btn_play_page);

        // Tafsir and majlesi slide the player panel in and disable the page number, so the page
        // jump dialog cannot open during playback.
        if (G.player.getQuranTarjomeTafsir().equals("TAFSIR") || G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
            showControlOverlays();
            txtTafsirDetail.setText(QuranAye.getSurayatTitle(activity, currentWordSelection.getSurAyat()));
            if (G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
                txtTafsirDetail.setTextColor(activity.getResources().getColorStateList(R.color.black_text));
                // In majlesi mode, tapping the time area lists the timings of the current session
                // (request 8080).
                LinearLayout btn = (LinearLayout) findViewById(R.id.panTime);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PageActivity.this, MajlesiSessionTimingActivity.class);
                        intent.putExtra("SessionTimingId", currentSessionTiming.id);
                        startActivityForResult(intent, 8080);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                    }
                });
            }
            imgPlayPauseTafsir.setImageResource(R.drawable.btn_pause_page);
            txtPageNumber.setEnabled(false);

        } else {
            hideControlOverlays();
            txtPageNumber.setEnabled(true);
        }
    }

    /**
     * Renders the tafsir or tarjome list for a selection. The setting last rendered is kept as a
     * TextDetailSetting in lstDetail's tag, and the method returns early when the new request
     * matches it. Clearing the tag forces a full reload.
     */
    private void showDetailText(final WordSelection wordSelection) {

        ArrayList<QuranAye> ayat = page.getAyat();
        if (G.DetailTafsirTarjome == G.SHOW_TAFSIR)
            splitMainPanel.setPrimaryContentSize(G.TafsirPos);
        if (G.DetailTafsirTarjome == G.SHOW_TARJOME)
            splitMainPanel.setPrimaryContentSize(G.TarjomePos);

        // A missing tag means nothing was rendered yet.
        TextDetailSetting textDetailSetting = lstDetail.getTag() != null ? (TextDetailSetting) lstDetail.getTag() : null;
        if (G.DetailTafsirTarjome == G.SHOW_TAFSIR) {

            if (G.DetailNoneAyePage == TRANSLATE_STATE_AYE) {
                // In tafsir aye mode the selection is first widened by fetchCompleteSurayat, and
                // the widened range is compared with the stored one.
                TafsirText tafsirText = new TafsirText(activity, null, null, null, wordSelection.getSurAyat(), false, G.HighLightTextColor);
                tafsirText.fetchCompleteSurayat();
                // Unchanged means same range, tafsir, mode, font, size, view type and page.
                if (textDetailSetting != null && tafsirText.surAyat.equals(textDetailSetting.surAyat) &&
                        G.MTafsirID == textDetailSetting.taftarID &&
                        G.DetailTafsirTarjome == textDetailSetting.detailTafsirTarjome
                        && G.DetailNoneAyePage == textDetailSetting.detailAyePage &&
                        G.FontTarjomeNameID == textDetailSetting.fontID &&
                        G.fontSizeTarjome == textDetailSetting.fontSize &&
                        G.QuranViewType == textDetailSetting.quranViewType &&
                        wordSelection.getPage() == textDetailSetting.page) {
                    // the setting unchanged
                    return;
                } else
                    lstDetail.setTag(new TextDetailSetting(G.DetailNoneAyePage, G.DetailTafsirTarjome, G.MTafsirID, tafsirText.surAyat, wordSelection.getPage(), G.FontTarjomeNameID, G.fontSizeTarjome,G.QuranViewType));
            }
            // In page mode the same page (page view) or the same sure (sure view) counts as
            // unchanged. The list then only seeks to the aye, and only when nothing is playing.
            if (G.DetailNoneAyePage == TRANSLATE_STATE_PAGE) {
                if (textDetailSetting != null &&
                        G.DetailTafsirTarjome == textDetailSetting.detailTafsirTarjome &&
                        ( (G.QuranViewType ==0 && wordSelection.getPage() == textDetailSetting.page)
                                || (G.QuranViewType ==1  && QuranAye.suraye2Sure(wordSelection.getSuraye()) == QuranAye.suraye2Sure(textDetailSetting.surAyat.get(0)) )  ) &&
                        G.MTafsirID == textDetailSetting.taftarID &&
                        G.FontTarjomeNameID == textDetailSetting.fontID &&
                        G.fontSizeTarjome == textDetailSetting.fontSize &&
                        G.QuranViewType == textDetailSetting.quranViewType &&
                        G.DetailNoneAyePage == textDetailSetting.detailAyePage)
                { // the setting unchanged

                    if (!G.player.getPlayStopPause().equals("PLAY"))
                        TafsirText.seekTafsirPageMode(activity, lstDetail, wordSelection.getSurAyat().get(0));

                    return;
                } else
                    lstDetail.setTag(new TextDetailSetting(G.DetailNoneAyePage, G.DetailTafsirTarjome, G.MTafsirID, wordSelection.getSurAyat(), wordSelection.getPage(), G.FontTarjomeNameID, G.fontSizeTarjome,G.QuranViewType));
            }

        }
        // Tarjome uses the same cache rules with G.MTarjomeID. Page mode always seeks to the aye,
        // even while playing.
        if (G.DetailTafsirTarjome == G.SHOW_TARJOME) {

            if (G.DetailNoneAyePage == TRANSLATE_STATE_AYE) {
                if (textDetailSetting != null && wordSelection.getSurAyat().equals(textDetailSetting.surAyat) &&
                        G.MTarjomeID == textDetailSetting.taftarID &&
                        G.DetailTafsirTarjome == textDetailSetting.detailTafsirTarjome
                        && G.DetailNoneAyePage == textDetailSetting.detailAyePage &&
                        G.FontTarjomeNameID == textDetailSetting.fontID &&
                        G.fontSizeTarjome == textDetailSetting.fontSize &&
                        wordSelection.getPage() == textDetailSetting.page) {
                    // the setting unchanged
                    return;
                } else
                    lstDetail.setTag(new TextDetailSetting(G.DetailNoneAyePage, G.DetailTafsirTarjome, G.MTarjomeID, wordSelection.getSurAyat(), wordSelection.getPage(), G.FontTarjomeNameID, G.fontSizeTarjome,G.QuranViewType));
            }

            if (G.DetailNoneAyePage == TRANSLATE_STATE_PAGE) {

                if (textDetailSetting != null &&
                        G.DetailTafsirTarjome == textDetailSetting.detailTafsirTarjome &&
                        ( (G.QuranViewType ==0 && wordSelection.getPage() == textDetailSetting.page)
                                || (G.QuranViewType ==1  && QuranAye.suraye2Sure(wordSelection.getSuraye()) == QuranAye.suraye2Sure(textDetailSetting.surAyat.get(0)) )  ) &&
                        G.MTarjomeID == textDetailSetting.taftarID &&
                        G.FontTarjomeNameID == textDetailSetting.fontID &&
                        G.fontSizeTarjome == textDetailSetting.fontSize &&
                        G.DetailNoneAyePage == textDetailSetting.detailAyePage) {

                    TranslateText.seekTarjomePageMode(activity, lstDetail, wordSelection.getSurAyat().get(0), true);
                    return;

                } else
                    lstDetail.setTag(new TextDetailSetting(G.DetailNoneAyePage, G.DetailTafsirTarjome, G.MTarjomeID, wordSelection.getSurAyat(), wordSelection.getPage(), G.FontTarjomeNameID, G.fontSizeTarjome,G.QuranViewType));
            }
        }

        // The selected tab image is updated before reloading.
        if (G.DetailTafsirTarjome == G.SHOW_TAFSIR) {
            imgTabTafsir.setImageResource(R.drawable.line_left_sel);
            imgTabTarjome.setImageResource(R.drawable.line_right_dis);
            if (G.DetailNoneAyePage != TRANSLATE_STATE_NONE) {
                // Tafsir text reloads only for a focused selection; otherwise the panel is sized
                // and shown with its current content.
                if (wordSelection.isFocused()) {
                    // Clearing the adapter first keeps the old rows from showing while the new
                    // text loads.
                    lstDetail.setAdapter(null);
                    lstDetail.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // The long-pressed entry's range is expanded into its ayat for the
                            // menu title, navigation and sharing.
                            TextDetail td = ((TextDetailAdaptor) lstDetail.getAdapter()).textDetails.get(position);
                            ArrayList<String> subSurayat = QuranAye.getSurayeByRange(activity, td.start, td.end);
                            BottomSheet.Builder builder = new BottomSheet.Builder(PageActivity.this)
                                    .sheet(R.menu.tafsir_menu)
                                    .listener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String suraye;
                                            Intent intent;
                                            switch (which) {
                                                case R.id.itemPrevAye:
                                                    // prevAye and nextAye return "" at the ends, and
                                                    // then nothing happens.
                                                    suraye = TafsirText.prevAye(PageActivity.this, subSurayat.get(0));
                                                    if (!suraye.equals(""))
                                                        gotoSuraye(suraye);
                                                    break;
                                                case R.id.itemNextAye:
                                                    suraye = TafsirText.nextAye(PageActivity.this, subSurayat.get(0));
                                                    if (!suraye.equals(""))
                                                        gotoSuraye(suraye);
                                                    break;
                                                case R.id.itemSearchTafsir:
                                                    intent = new Intent(PageActivity.this, SearchActivity.class);
                                                    intent.putExtra("ACTIVE_TAB", 0);
                                                    startActivity(intent);
                                                    break;
                                                case R.id.itemChangeTafsir:
                                                    intent = new Intent(PageActivity.this, TafTarActivity.class);
                                                    intent.putExtra("ACTIVE_TAB", 0);
                                                    startActivityForResult(intent, 7002);
                                                    break;
                                                case R.id.itemShareTafsir:
                                                    QuranAye.shareText(PageActivity.this, subSurayat, TOOL_SHARE_SOUND);
                                                    break;
                                            }
                                        }
                                    })
                                    .title(QuranAye.getSurayatTitle(activity, subSurayat));
                            builder.show();

                            return true;
                        }
                    });
                    // Page mode is passed as a flag, and prgTafsir shows progress while the list
                    // loads.
                    TafsirText tafsirText = new TafsirText(this, lstDetail, prgTafsir, ayat, wordSelection.getSurAyat(), G.DetailNoneAyePage == TRANSLATE_STATE_PAGE, G.HighLightTextColor);
                    tafsirText.load();
                }
                splitMainPanel.setPrimaryContentSize(G.TafsirPos);
                lstDetail.setVisibility(View.VISIBLE);
            } else {
                splitMainPanel.maximizePrimaryContent();
                lstDetail.setVisibility(View.GONE);
            }
        } else if (G.DetailTafsirTarjome == G.SHOW_TARJOME) {
            imgTabTafsir.setImageResource(R.drawable.line_left_dis);
            imgTabTarjome.setImageResource(R.drawable.line_right_sel);
            if (G.DetailNoneAyePage != TRANSLATE_STATE_NONE) {
                // Tarjome always reloads while the panel is open.
                lstDetail.setAdapter(null);
                lstDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a tarjome entry selects its first aye.
                        TextDetail td = ((TextDetailAdaptor) lstDetail.getAdapter()).textDetails.get(position);
                        gotoSuraye(td.start);
                    }
                });

                lstDetail.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final TextDetail td = ((TextDetailAdaptor) lstDetail.getAdapter()).textDetails.get(position);

                        BottomSheet.Builder builder = new BottomSheet.Builder(PageActivity.this)
                                .sheet(R.menu.tarjome_menu)
                                .listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        switch (which) {
                                            case R.id.itemSelectAye:
                                                TextDetail textDetail = ((TextDetailAdaptor) lstDetail.getAdapter()).textDetails.get(position);
                                                gotoSuraye(textDetail.start);


                                                break;
                                            case R.id.itemPlayTarjome:
                                                // Plays the tarjome from the entry's first aye to a
                                                // fixed end suraye.
                                                G.player.playTarjome(td.start, "114006", 1, 0, -1);
                                                break;
                                            case R.id.itemSearchTarjome:
                                                Intent intent = new Intent(PageActivity.this, SearchActivity.class);
                                                intent.putExtra("ACTIVE_TAB", 1);
                                                startActivity(intent);
                                                break;
                                            case R.id.itemShareTarjome:
                                                QuranAye.shareText(PageActivity.this, currentWordSelection.getSurAyat(), TOOL_SHARE_TEXT);
                                                break;
                                            case R.id.itemChangeTarjome:
                                                intent = new Intent(PageActivity.this, TafTarActivity.class);
                                                intent.putExtra("ACTIVE_TAB", 1);
                                                startActivityForResult(intent, 7001);
                                                break;
                                        }
                                    }
                                })
                                .title(QuranAye.getSurayeTitle(activity, td.start));
                        builder.show();

                        return true;
                    }
                });

                // Same loader pattern as tafsir, using TranslateText.
                TranslateText tarjomeText = new TranslateText(this, lstDetail, prgTafsir, ayat, wordSelection.getSurAyat(), G.DetailNoneAyePage == TRANSLATE_STATE_PAGE, G.HighLightTextColor);
                tarjomeText.load();

                splitMainPanel.setPrimaryContentSize(G.TarjomePos);
                lstDetail.setVisibility(View.VISIBLE);
            } else {
                splitMainPanel.maximizePrimaryContent();
                lstDetail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after every child screen. Because settings may have changed, it reloads preferences,
     * reapplies orientation and resets the reciter button before handling the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the wait dialog opened before the recitation screen; harmless otherwise.
        waitDialog.dismiss();
        G.loadPrefrences(this);
        switch (G.OrientationTypesID) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
        // The majlesi reciter image is left alone so the session picture stays.
        if (G.PlayModeID == Player.PLAY_MODE_TARJOME) {
            cbtReciter.setImageBitmap(G.CurrentGTranslate.bitmapImage);
            cbtReciter.setTag(G.CurrentGTranslate);
        } else if (!G.player.getQuranTarjomeTafsir().equals("MAJLESI")) {
            cbtReciter.setImageBitmap(G.CurrentReciter.bitmapImage);
            cbtReciter.setTag(G.CurrentReciter);
        }

        switch (requestCode) {
            case 1001:
                // 1001 (settings) rebuilds the text for the current view type, refreshes the
                // controls, rebuilds the playlist and background, and reselects.
                ArrayList<QuranAye> ayat = G.QuranViewType == 1 ? QuranAye.getAyatBySure(activity, QuranAye.suraye2Sure(currentWordSelection.getSuraye())) : QuranAye.getAyatByPage(activity, currentWordSelection.getPage());
                page.setAyat(ayat, G.QuranViewType);
                refreshState(G.player.getPlayState());
                G.player.rebuildPlaylist();
                panMain.setBackgroundColor(G.BackgroundColor);

                selectAye(currentWordSelection, "retutnSetting");
                break;
            case 4001:
                // 4001 (play range) plays only when the user confirmed.
                if (resultCode == RESULT_OK) {
                    String fromSuraye = data.getStringExtra("FromSuraye");
                    String toSuraye = data.getStringExtra("ToSuraye");
                    // RepeatRange comes back as a string and is parsed to an int.
                    int RepeatRange = Integer.valueOf(data.getStringExtra("RepeatRange"));
                    // A start that sorts after the end only triggers a notice; playback still
                    // starts with the range as given.
                    if (fromSuraye.compareTo(toSuraye) > 0) {
                        Crouton.makeText(this, R.string.پخش_انتها_به_ابتدا, G.INFO_STYLE).show();
                    }
                    G.player.playQuran(fromSuraye, toSuraye, RepeatRange, 0, -1);
                }
                break;
            case 4010:
                selectAye(currentWordSelection, "returnNote");
                break;
            case 4020:
                // 4020 comes from the tag screen and from the marks list. Tags are refreshed from
                // the result, then both page bookmark icons.
                Tag.refreshAyeTag(data);
                if (Bookmark.checkPageBookmark(this, currentWordSelection.getPage())) {
                    imgBookmarkLeft.setImageResource(R.drawable.bookmark_bookmarked);
                    imgBookmarkRight.setImageResource(R.drawable.bookmark_bookmarked);
                } else {
                    imgBookmarkLeft.setImageResource(R.drawable.bookmarked_handset);
                    imgBookmarkRight.setImageResource(R.drawable.bookmarked_handset);
                }

                selectAye(currentWordSelection, "returnTag");

                break;
            // 5001 (navigation) jumps to the chosen aye when confirmed.
            case 5001:
                if (resultCode == RESULT_OK) {
                    gotoSuraye(data.getStringExtra("Suraye"));
                }
                break;
            // 2001 and 2002 (reciter lists) rebuild the playlist so the new reciter is used.
            case 2001:
                G.player.rebuildPlaylist();
                break;
            case 2002:
                G.player.rebuildPlaylist();
                break;
            // 7001 and 7002 (chooser) re-click the tab so the new tafsir or tarjome loads.
            case 7001:
                G.player.rebuildPlaylist();
                imgTabTarjome.performClick();
                break;
            case 7002:
                imgTabTafsir.performClick();
                break;
            case 8080:

                if (resultCode == RESULT_OK) {
                    // 8080 loads the chosen timing row and builds its "first-last" aye range.
                    int SessionTImingResultId = data.getIntExtra("SessionTimingId", -1);
                    String suraye = data.getStringExtra("Suraye");
                    currentSessionTiming = SessionTiming.getSessionTiming(null, SessionTImingResultId);
                    String start = QuranAye.SureAye2suraye(currentSessionTiming.sure, currentSessionTiming.startAye);
                    String end = start + "-" + QuranAye.SureAye2suraye(currentSessionTiming.sure, currentSessionTiming.endAye);
                    // The page moves only when the session's first aye is not already loaded, and
                    // the range is not selected.
                    if (!QuranAye.hasSuraye(page.getAyat(), start))
                        gotoSurayeMajlesi(end, false);

                    G.player.playMajlesi(currentSessionTiming);

                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the help overlay first, then the wizard. With neither open and no tour
        // running it stops playback and finishes. During a tour back is swallowed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (pHelp.getVisibility() == View.VISIBLE)
                    pHelp.setVisibility(View.GONE);
                else if (pWizard.getVisibility() == View.VISIBLE)
                    pWizard.setVisibility(View.GONE);
                else if (sequencePos == -1) {
                    G.player.stopPlayer();
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets up the slide animations for the player panel. Hiding disables the panel as it starts
     * and removes it at the end; showing makes it visible at the start and enables it at the end,
     * so the panel never takes clicks while moving.
     */
    private void initAnimations() {

        Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                enableDisableView(pPlayerLayout, false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pPlayerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pPlayerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableDisableView(pPlayerLayout, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        mSlideBottomDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down);
        mSlideBottomDownAnimation.setAnimationListener(hideAnimListener);

        mSlideBottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up);
        mSlideBottomUpAnimation.setAnimationListener(showAnimListener);

    }

    /**
     * The flag keeps repeated hide calls from starting the animation again.
     */
    private void hideControlOverlays() {

        if (mControlsOverlayVisible)
            pPlayerLayout.startAnimation(mSlideBottomDownAnimation);

        mControlsOverlayVisible = false;
    }

    /**
     * Repeated show calls start the slide only once.
     */
    private void showControlOverlays() {

        if (!mControlsOverlayVisible)
            pPlayerLayout.startAnimation(mSlideBottomUpAnimation);

        mControlsOverlayVisible = true;
    }

    /**
     * Shares the mp3 of an aye as recitation (1), tarjome voice (2) or tafsir (3). It looks up the
     * file in the folder of the current voice and shows a dialog when the file is missing.
     */
    private void shareSound(String suraye, int type) { // 1= quran 2 = translate 3 = Tafsir
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("audio/*");
        String folderName = "", fileName = "";
        // The message body is the aye text followed by "(sure/aye)".
        String body = page.getAyat(suraye).get(0).getAyeText() + "(" + QuranAye.suraye2Sure(suraye) + "/" + QuranAye.suraye2Aye(suraye) + ")";

        // Tafsir files are named by Reciter.getTafsirFilename; the other two types use the suraye
        // itself.
        switch (type) {
            case 1:
                folderName = G.CurrentReciter.folder;
                fileName = suraye;
                break;
            case 2:
                folderName = G.CurrentGTranslate.folder;
                fileName = suraye;
                break;
            case 3:
                folderName = G.CurrentGTafsir.folder;
                fileName = Reciter.getTafsirFilename(activity, G.CurrentGTafsir.folder, suraye);
                break;
        }
        // Every storage location in the list is searched under /SmartQuran/<folder>/.
        File file = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/" + folderName, fileName + ".mp3");

        if (file != null) {
            // Before API 21 a plain path Uri is used; from 21 on, a FileProvider content Uri with
            // read permission granted to the receiving app.
            Uri uri = null;
            if (Build.VERSION.SDK_INT < 21)
                uri = Uri.parse(file.toString());
            else
                uri = FileProvider.getUriForFile(this, "ir.drararia.SmartQuran2.provider", file);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, QuranAye.getSurayeTitleSpan(activity, suraye).toString());
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra("sms_body", body);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.اشتراک_گذاری_از_طریق)));
        } else
            Utills.ShowDialog(this, getString(R.string.فایل_یافت_نشد), false);

    }

    /**
     * Handles a long press on a word. Words of type 3 play tafsir for their aye. Any other word
     * selects its aye and then runs the action chosen by SmartLongActionIDv8 (1 to 8); case 8
     * opens the aye menu.
     */
    public void longClick(QuranWord quranWord) {

        final ArrayList<String> ayat = WordSelection.aye2ArrayList(quranWord.suraye);
        String suraye = quranWord.suraye;
        WordSelection wordSelection = new WordSelection(ayat, true, null);
        if (quranWord.wordType == 3) {
            G.player.playTafsir(suraye, false);
        } else {

            // Selecting first makes currentWordSelection the long-pressed aye, which the actions
            // below read.
            selectAye(wordSelection, "longClick");

            switch (G.SmartLongActionIDv8) {
                case 1:
                    G.player.playQuran(suraye, "114006", 1, 0, -1);
                    break;
                case 2:
                    G.player.playTafsir(suraye, true);
                    break;
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            selectShareType(suraye);
                        }
                    });
                    break;
                case 4:
                    QuranAye.shareText(this, currentWordSelection.getSurAyat(), 1);
                    break;
                case 5:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Crouton.cancelAllCroutons();
                            if (Bookmark.checkBookmark(currentWordSelection.getSuraye())) {
                                Bookmark.removeBookmark(currentWordSelection.getSuraye());
                                Crouton.makeText(PageActivity.this, R.string.نشانه_حذف_شد, G.INFO_STYLE).show();
                            } else {
                                Bookmark.addBookmark(currentWordSelection.getSuraye());
                                Crouton.makeText(PageActivity.this, R.string.نشانه_ثبت_شد, G.INFO_STYLE).show();
                            }
                            selectAye(currentWordSelection, "bookmarkAye");
                        }
                    });
                    break;
                case 6:
                    Intent intent = new Intent(this, NoteActivity.class);
                    intent.putExtra("Suraye", currentWordSelection.getSuraye());
                    intent.putExtra("Note", NoteAye.loadNote(currentWordSelection.getSuraye()));
                    startActivityForResult(intent, 4010);
                    break;
                case 7:
                    intent = new Intent(this, TagSelectActivity.class);
                    intent.putExtra("Suraye", currentWordSelection.getSuraye());
                    intent.putExtra("TagsStr", Tag.getTagedCVS(currentWordSelection.getSuraye()));
                    startActivityForResult(intent, 4020);
                    break;
                case 8:
                    String surayeTmp = currentWordSelection.getSuraye();

                    // The menu depends on G.REMOVE_GHARATI and, when that is off, on whether the
                    // aye is bookmarked, so it offers either add or remove.
                    int menuId = G.REMOVE_GHARATI ? R.menu.aye_menu_bazaar
                            : Bookmark.checkBookmark(surayeTmp) ? R.menu.aye_menu_bookmark : R.menu.aye_menu;

                    BottomSheet.Builder builder = new BottomSheet.Builder(this)
                            .sheet(menuId)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case R.id.itemPlayContinuous:
                                            G.player.playQuran(surayeTmp, "114006", 1, 0, -1);
                                            break;
                                        case R.id.itemPlayTafsir:
                                            G.player.playTafsir(surayeTmp, true);
                                            break;
                                        case R.id.itemPlayMajlesi:
                                            Intent intent = new Intent(PageActivity.this, MajlesiSessionActivity.class);
                                            if (currentSessionTiming != null)
                                                intent.putExtra("SessionId", currentSessionTiming.sessionId);
                                            intent.putExtra("Suraye", quranWord.suraye);
                                            startActivityForResult(intent, 8080);
                                            break;
                                        case R.id.itemPlayPage:
                                            intent = new Intent(PageActivity.this, PlayRangeActivity.class);
                                            if (!PageActivity.this.stop.equals(""))
                                                intent.putExtra("ToSuraye", PageActivity.this.stop);
                                            intent.putExtra("FromSuraye", surayeTmp);
                                            intent.putExtra("Resumeable", G.player.getPlayStopPause().equals("PAUSE") ? true : false);
                                            startActivityForResult(intent, 4001);
                                            break;
                                        case R.id.itemNoteAye:
                                            intent = new Intent(PageActivity.this, NoteActivity.class);
                                            intent.putExtra("Suraye", surayeTmp);
                                            intent.putExtra("Note", NoteAye.loadNote(surayeTmp));
                                            startActivityForResult(intent, 4010);
                                            break;
                                        case R.id.itemTagAye:

                                            intent = new Intent(PageActivity.this, TagSelectActivity.class);
                                            intent.putExtra("Suraye", surayeTmp);
                                            intent.putExtra("TagsStr", Tag.getTagedCVS(surayeTmp));
                                            startActivityForResult(intent, 4020);
                                            break;
                                        case R.id.itemShareSound:
                                            selectShareType(surayeTmp);
                                            break;
                                        case R.id.itemShareAye:

                                            QuranAye.shareText(PageActivity.this, currentWordSelection.getSurAyat(), 1);
                                            break;
                                        case R.id.itemShareAyeWithBorder:
                                            QuranAye.shareTextWithBorder(PageActivity.this, currentWordSelection.getSurAyat(), 1);
                                            break;
                                        case R.id.itemBookmarkAye:

                                            Bookmark.addBookmark(surayeTmp);
                                            selectAye(currentWordSelection, "bookmarkAye");
                                            Crouton.cancelAllCroutons();
                                            Crouton.makeText(PageActivity.this, R.string.نشانه_ثبت_شد, G.INFO_STYLE).show();
                                            break;
                                        case R.id.itemRemoveBookmarkAye:
                                            Bookmark.removeBookmark(surayeTmp);
                                            selectAye(currentWordSelection, "removeBookmark");
                                            Crouton.cancelAllCroutons();
                                            Crouton.makeText(PageActivity.this, R.string.نشانه_حذف_شد, G.INFO_STYLE).show();
                                            break;

                                        case R.id.itemShowHideDetail:
                                            // Clearing the cached setting makes the next
                                            // showDetailText render from scratch.
                                            lstDetail.setTag(null);
                                            showhideDetails();
                                            break;


                                    }
                                }
                            })
                            .title(QuranAye.getSurayatTitle(activity, currentWordSelection.getSurAyat()));

                    builder.show();
                    break;
            }
        }
    }

    /**
     * Handles a single tap on a word, with an optional 100 ms vibration. Words of type 3 play
     * their aye once. Other words follow SmartShortActionID: 0 selects the aye, 1 plays it, 2
     * plays its tafsir. The word's meaning may be shown afterwards.
     */
    public void shortClick(final QuranWord quranWord) {
        if (G.vibrateTouch) {
            Vibrator vibrator = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }


        if (quranWord.wordType == 3)
            G.player.playQuran(quranWord.suraye, quranWord.suraye, 1, 0, -1);
        else {
            final ArrayList<QuranWord> selectedItems = new ArrayList<>();
            selectedItems.add(quranWord);
            switch (G.SmartShortActionID) {
                case 0:
                    // Selection on tap is skipped while playing, so the player keeps control of
                    // the highlight.
                    if (!G.player.getPlayStopPause().equals("PLAY"))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectAye(new WordSelection(WordSelection.aye2ArrayList(quranWord.suraye), true, null), "shortClik");
                            }
                        });
                    break;
                case 1:
                    // Reciter id 500 plays only the tapped word's time span; other reciters play
                    // the whole aye.
                    if (G.CurrentReciter.id == 500)
                        G.player.playQuran(quranWord.suraye, quranWord.suraye, 1, quranWord.startTime, quranWord.endTime);
                    else
                        G.player.playQuran(quranWord.suraye, quranWord.suraye, 1, 0, -1);
                    break;
                case 2:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            G.player.playTafsir(quranWord.suraye, false);
                        }
                    });
                    break;

            }
            // The meaning crouton needs both settings on and closes on tap.
            if (G.showWordTranslate && G.enableWordTranslate)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crouton.cancelAllCroutons();
                        final Crouton crouton = Crouton.makeText(PageActivity.this, quranWord.meaningWords + ": " + quranWord.meaningFa, G.MEANINIG_STYLE);
                        crouton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Crouton.hide(crouton);
                            }
                        });
                        crouton.show();
                    }
                });
        }
    }

    /**
     * Builds and starts the guided tour. Optional steps are added only for views that are visible,
     * since each step targets a view on screen. Each step shown updates sequencePos; dismissing
     * the last step ends the tutorial and saves that.
     */
    private void presentShowcaseSequence() {

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        config.setMaskColor(MASK_COLOR);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // count is 0 when both page arrows are visible and 1 otherwise. With both arrows
                // the tour has 16 steps, the last at index 15, which meets 15 - 0.
                int count = imgPrevPage.getVisibility() != View.GONE && imgNextPage.getVisibility() != View.GONE ? 0 : 1;
                if (sequencePos >= 15 - count) {
                    Crouton.makeText(PageActivity.this, R.string.پایان_ویزارد, G.INFO_STYLE).show();
                    sequencePos = -1;
                    G.ShowTutorial = false;
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putBoolean("ShowTutorial4", G.ShowTutorial);
                    editor.apply();
                }
            }
        });
        // Tracks the step on screen so the back key can tell a tour is running.
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                sequencePos = position;
            }
        });

        sequence.setConfig(config);

        // The first step has no target and only explains touch use.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .withoutShape()
                .setContentText(getString(R.string.ویزارد_لمس), 5)
                .setContentTextColor(Color.parseColor("#33B5E5"))
                .setDismissText("ادامه")
                .build()
        );
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(cbtReciter)
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.ویزارد_تغییر_قاری), 17)
                .setMaskColour(MASK_COLOR)
                .build()
        );

        // Points at whichever bookmark icon loadPage left visible.
        if (imgBookmarkLeft.getVisibility() == View.VISIBLE)
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(imgBookmarkLeft)
                    .setDismissOnTouch(true)
                    .setContentText(getString(R.string.ویزارد_نشانه_گذاری_صفحه), 3)
                    .setMaskColour(MASK_COLOR)
                    .build()
            );
        else
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(imgBookmarkRight)
                    .setDismissOnTouch(true)
                    .setContentText(getString(R.string.ویزارد_نشانه_گذاری_صفحه), 5)
                    .setMaskColour(MASK_COLOR)
                    .build()
            );


        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(btnBR)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .setShapePadding(70)
                .setContentText(getString(R.string.ویزارد_تنظیمات_برنامه), 5)
                .build()
        );
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(txtPageNumber)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .setContentText(getString(R.string.ویزارد_دسترسی_سریع), 17)
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(btnBL)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .setShapePadding(70)
                .setContentText(getString(R.string.ویزارد_پخش_مستمر_صوت), 3)
                .build()
        );

        // Each page arrow gets a step only when visible; this is why the end threshold above
        // changes.
        if (imgPrevPage.getVisibility() == View.VISIBLE)
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(imgPrevPage)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setContentText(getString(R.string.ویزارد_صفحه_قبل), 5)
                    .build()
            );

        if (imgNextPage.getVisibility() == View.VISIBLE)
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(imgNextPage)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setContentText(getString(R.string.ویزارد_صفحه_بعد), 3)
                    .build()
            );

        // The header tags say which side holds the sure title, so the two header steps are ordered
        // to match.
        if (((String) txtHeaderRight.getTag()).equals("S")) {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(txtHeaderRight)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setContentText(getString(R.string.ویزارد_فهرست_سوره_ها), 5)
                    .build()
            );

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(txtHeaderLeft)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setContentText(getString(R.string.فهرست_جزها), 3)
                    .build()
            );
        } else {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(txtHeaderRight)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setContentText(getString(R.string.فهرست_جزها), 5)
                    .build()
            );

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(txtHeaderLeft)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setContentText(getString(R.string.ویزارد_فهرست_سوره_ها), 3)
                    .build()
            );
        }

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imgTabTarjome)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .withRectangleShape()
                .setContentText(getString(R.string.نمایش_ترجمه_آیه), 5)
                .build()
        );
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imgTabTafsir)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .withRectangleShape()
                .setContentText(getString(R.string.نمایش_تفسیر_آیه), 3)
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imgPrevAye)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .setShapePadding(30)
                .setContentText(getString(R.string.انتخاب_آیه_قبل), 5)
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imgNextAye)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .setShapePadding(30)
                .setContentText(getString(R.string.انتخاب_آیه_بعد), 3)
                .build()
        );
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(txtHandle)
                .setDismissOnTouch(true)
                .setMaskColour(MASK_COLOR)
                .withRectangleShape()
                .setContentText(getString(R.string.جابجایی_نوار_متن), 17)
                .build()
        );

        // The help button step follows whichever corner button is visible.
        if (btnTR.getVisibility() == View.VISIBLE) {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(btnTR)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setShapePadding(70)
                    .setContentText(getString(R.string.راهنمای_صفحه), 5)
                    .build()
            );
        } else {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(btnTL)
                    .setDismissOnTouch(true)
                    .setMaskColour(MASK_COLOR)
                    .setShapePadding(70)
                    .setContentText(getString(R.string.راهنمای_صفحه), 3)
                    .build()
            );
        }
        // Starting uses the single-use id; the reset right after lets the tour run again on a
        // later request.
        sequence.start();

        MaterialShowcaseView.resetSingleUse(getApplicationContext(), SHOWCASE_ID);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows the meanings of the given words in one crouton, one line per word. Only word types 1
     * and 6 are included, and a word whose meaningWords equals the previous word's is skipped.
     * Example: two words with the same meaningWords followed by a different one produce two lines.
     */
    private void showMeaningCrouton(final ArrayList<QuranWord> words, final int durationInMS) {

        // Returns without a crouton for an empty list or when word translation is off.
        if (words.size() == 0 || !G.showWordTranslate || !G.enableWordTranslate)
            return;
        final String[] str = {""};
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any crouton on screen is cancelled first, so repeated calls leave only the
                // newest.
                Crouton.cancelAllCroutons();
                for (int i = 0; i < words.size(); i++)
                    if (words.get(i).wordType == 1 || words.get(i).wordType == 6) {
                        if (i == 0 || (i > 0 && !words.get(i).meaningWords.equals(words.get(i - 1).meaningWords))) {
                            str[0] += words.get(i).meaningWords + ": " + words.get(i).meaningFa + "\n";
                        }
                    }
                // drop the trailing line break
                if (str[0].length() > 0)
                    str[0] = str[0].substring(0, str[0].length() - 1);
                // The given duration becomes the crouton's display time; the crouton also closes
                // on tap.
                final Crouton croutonMeaning = Crouton.makeText(activity, str[0], G.MEANINIG_STYLE).setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(durationInMS).build());
                croutonMeaning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Crouton.hide(croutonMeaning);
                    }
                });
                croutonMeaning.show();
            }

        });
    }

    /**
     * Plays one of the raw sounds flip1..flip3, picked at random, when PlayFlip is on. The
     * MediaPlayer releases itself when the sound ends.
     */
    private class playFlipSound extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            if (G.preferences.getBoolean("PlayFlip", true)) {
                Random rn = new Random();
                // nextInt(3) returns 0..2, so adding 1 gives 1..3.
                int rNum = rn.nextInt(3) + 1;
                int soundId = G.context.getResources().getIdentifier("flip" + rNum, "raw", G.context.getPackageName());
                MediaPlayer flip = MediaPlayer.create(getApplicationContext(), soundId);
                flip.setOnCompletionListener(MediaPlayer::release);
                flip.start();
            }
            return "Executed";


        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Runs the three-step gift activation off the UI thread: request, verify, submit. Each reply
     * is a comma-separated string checked by prefix and status field, and any failed check returns
     * "". A successful submit returns its fourth field, which onPostExecute splits into gift
     * details.
     */
    private class LoadGift extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String additionalDat = "";
            // The extra data is three "-" fields joined by "&", followed by G.AdditionalData.
            additionalDat += "-" + "&" + "-" + "&" + "-" + "&" + G.AdditionalData;
            String str = CallWebSerices.requestGiftActive(G.ProdID, G.GiftID, G.Serial, G.DeviceID, additionalDat);
            if (str == null)
                return "";

            // The request reply must start with "90," and carry status 10 or 11 in its second
            // field; its third field is the process id.
            if (!str.startsWith("90,"))
                return "";
            if (!str.split(",")[1].equals("10") && !str.split(",")[1].equals("11"))
                return "";
            PageActivity.this.ProcessID = str.split(",")[2];
            str = CallWebSerices.verifyActive(G.ProdID, G.Serial, G.DeviceID, additionalDat, PageActivity.this.ProcessID);
            // Verification must again report status 10 or 11 in the second field.
            if (!str.split(",")[1].equals("10") && !str.split(",")[1].equals("11"))
                return "";
            str = CallWebSerices.submitActive(G.ProdID, G.Serial, G.DeviceID, additionalDat, PageActivity.this.ProcessID);
            // Only a submit reply starting "92,10" is accepted.
            if (str.startsWith("92,10"))
                return str.split(",")[3];

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // An accepted reply has exactly six "&"-separated fields: title, text, image name,
            // full name, mobile and description. Any other shape, including the "" from a failure,
            // goes straight to updateUi, which falls back to the products screen.
            String[] FreeData = result.split("&");
            if (FreeData.length == 6) {
                // With an image name other than "none", the image is downloaded to the app files
                // folder as splash.jpg, and the gift is saved and activated only when the download
                // completes.
                if (!(FreeData[2].equals("none"))) {

                    FileDownloader downloader = new FileDownloader(G.context, 1, "http://license.example/File/Submited/" + FreeData[2], null, G.context.getFilesDir().getAbsolutePath(), "splash.jpg");
                    downloader.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                        @Override
                        public void onDownloadStart() {

                        }

                        @Override
                        public void onDownloading(long downloadedPackets, long totalPackets) {

                        }

                        @Override
                        public void onDownloadCompelete(int downloadRequestId, File downloadedFile) {
                            // Activation sets G.ActiveGift in memory and saves the gift fields
                            // before updateUi reads them.
                            G.ActiveGift = true;
                            SharedPreferences.Editor editor = G.preferences.edit();
                            editor.putBoolean("ActiveGift", true);
                            editor.putString("FreeTitle", FreeData[0]);
                            editor.putString("FreeText", FreeData[1]);
                            editor.putString("FreeImageUrl", FreeData[2]);
                            editor.putString("FreeFullName", FreeData[3]);
                            editor.putString("FreeMobile", FreeData[4]);
                            editor.putString("FreeDescription", FreeData[5]);
                            editor.apply();
                            updateUi();

                        }

                        @Override
                        public void onDownloadError(String ErrorMessages) {
                        }
                    };
                    downloader.start();

                } else {
                    // Without an image the gift is activated at once; the image URL field is not
                    // stored.
                    G.ActiveGift = true;
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putBoolean("ActiveGift", true);
                    editor.putString("FreeTitle", FreeData[0]);
                    editor.putString("FreeText", FreeData[1]);
                    editor.putString("FreeFullName", FreeData[3]);
                    editor.putString("FreeMobile", FreeData[4]);
                    editor.putString("FreeDescription", FreeData[5]);
                    editor.apply();
                    updateUi();
                }
            } else {
                updateUi();
            }
        }
    }

    /**
     * Every touch goes to the normal dispatch first and then to the pinch detector. The event
     * always counts as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        scaleGestureDetector.onTouchEvent(ev);
        return true;
    }
}
