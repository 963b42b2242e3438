/*
 * Turns a list of ayat into list rows, one per page or one per sura depending on the view type
 * given to setAyat, and lays out each row's Quran text as one spannable string in which every
 * QuranWord is itself a span over its own character range. setAyat fills ayat and the ordered,
 * distinct part keys in parts; getCount, getView and the lookup methods all index into parts, so
 * until setAyat runs there are no rows. getView picks a typeface, text size and line spacing,
 * sometimes after downloading a per-page font file, and passes them to populateLinks.
 * populateLinks builds the text, attaches touch handling that forwards to OnQuranViewerListener,
 * and calls setMatnColor, which recolors words from the current selection and from tag data.
 * calcFontSize and calcLineSpace fit text to the screen by stepping and cache the fitted value in
 * G.preferences, keyed by the measured width or height.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class QuranViewer extends ArrayAdapter<TextDetail> implements Filterable {

    /**
     * Callbacks raised from touches on the row text and from the page-font download; they are
     * invoked through OnQuranViewerListener with no null check.
     */
    public interface QuranViewerListener {
        public void onLongClick(QuranWord v);

        public void onShortClick(QuranWord word);

        public void onDoubleTap(QuranWord word);

        /**
         * start is true when a page-font download begins and false when a download completes with
         * a network type other than 2.
         */
        public void onRefresh(boolean start, int page);
    }

    /**
     * Must be assigned before rows are shown and touched, because the download and touch callbacks
     * call it directly.
     */
    public QuranViewerListener OnQuranViewerListener;
    private Activity activity;
    /**
     * Ayat currently shown; it is replaced by a clone in setAyat and never modified in place here.
     */
    private ArrayList<QuranAye> ayat = new ArrayList<>();
    /**
     * Distinct page numbers (view type 1) or sura numbers (any other view type), in first-seen
     * order; a row position is an index into this list.
     */
    private ArrayList<Integer> parts = new ArrayList<>();

    public QuranViewer(Activity a, int textViewResourceId) {
        super(a, textViewResourceId);
        activity = a;
    }

    /**
     * Finds the largest integer text size at which the reference line for the page fits the usable
     * width. The search starts from the size cached for this width, or 10 if there is none.
     */
    public static int calcFontSize(Activity activity, final int page, Typeface fontBESM) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        float ypx = Utills.convertDpToPixel(activity.getResources().getInteger(R.integer.panel_margin), activity);

        // Example: a 1080 px display with 40 px margins gives 1080 - 80 - 2 = 998 px.
        int MaxWidth = (int) (display.getWidth() - ypx * 2) - 2; //Device width minus both panel margins and 2px

        int TextSize = G.preferences.getInt("TahaFont" + MaxWidth, 10);

        TextView Temptxt = new TextView(activity, null, Color.BLACK);
        String str = QuranWord.getValidLineStr(page);

        Temptxt.setTypeface(fontBESM);
        Temptxt.setText(str);
        Temptxt.setPadding(5, 10, 5, 10);

        // Loop until the size has been both increased and decreased at least once
        boolean increase = true;
        boolean decrease = true;

        // If the first size fits, the size grows by one until the text overflows, then steps back
        // once. If the first size overflows, it shrinks until the text fits, with no further step.
        // Trace: cached 10 fits, 11 fits, 12 overflows, so 11 is kept. Either way the result is
        // the last size that measured as fitting.
        while (increase || decrease) {
            Temptxt.setTextSize(TextSize);
            // measure(0, 0) uses unspecified specs, so the width reported is the text's natural
            // single-line width rather than a wrapped width.
            Temptxt.measure(0, 0);
            if (Temptxt.getMeasuredWidth() > MaxWidth) {
                decrease = false;
                TextSize--;
            } else {
                increase = false;
                if (decrease)
                    TextSize++;
            }
        }

        // The value cached is the unscaled fit, so the 0.8 factor below is never stored back.
        SharedPreferences.Editor prefsEditor = G.preferences.edit();
        prefsEditor.putInt("TahaFont" + MaxWidth, TextSize);
        prefsEditor.apply();

        // The first two pages get 80% of the fitted size, truncated: 11 becomes 8.
        if (page == 1 || page == 2)
            TextSize = (int) (TextSize * 0.8);

        return TextSize;
    }

    /**
     * Returns a line-spacing multiplier. It uses the fixed per-font value from FontLineSpace when
     * G.LineSpace is off, for pages 1 and 2, and in landscape. Otherwise it fits the whole page's
     * words into the screen height, starting from the value cached for that height, or 1.0.
     */
    public static float calcLineSpace(Activity activity, final int page, Typeface fontBESM, int TahaFont) {
        if (!G.LineSpace) {
            return Float.parseFloat(G.context.getResources()
                    .getStringArray(R.array.FontLineSpace)[G.FontNameID]);
        } else if (page == 1 || page == 2 || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Float.parseFloat(G.context.getResources()
                    .getStringArray(R.array.FontLineSpace)[G.FontNameID]);
        }

        Display display = activity.getWindowManager().getDefaultDisplay();

        float MarginDpi = Utills.convertDpToPixel(activity.getResources().getInteger(R.integer.panel_margin)
                + 20, activity);
        // The page-word text is compared against the display height minus four margins, each
        // margin being panel_margin plus 20 dp.
        int MaxHeight = (int) (display.getHeight() - MarginDpi * 4); //Device height minus four margins

        float LineSpace = G.preferences.getFloat("LineSpace" + MaxHeight, 1f);

        String str = QuranWord.getPageWords(page);


        TextView Temptxt = new TextView(activity, null, Color.BLACK);
        Temptxt.setTypeface(fontBESM);
        Temptxt.setPadding(0, 0, 0, 0);
        Temptxt.setTextSize(TahaFont);
        Temptxt.setText(str);

        // Loop until the spacing has been both increased and decreased at least once
        boolean increase = true;
        boolean decrease = true;
        // Steps of 0.02 either way until the height has gone both below and not below the limit
        // once. Trace from 1.00 fitting: 1.02 fits, 1.04 does not, so the loop leaves 1.02 and the
        // extra subtraction after it gives 1.00. Starting from an overflowing value, the loop
        // stops at the first fitting value plus 0.02, and the subtraction brings it back to that
        // fitting value.
        do {
            Temptxt.setLineSpacing(0f, LineSpace);
            Temptxt.measure(0, 0);
            int height = Temptxt.getMeasuredHeight();

            Log.d("EXPORT_LITE", page + "|" + LineSpace + " - " + height + "|" + MaxHeight);

            if (height < MaxHeight) {
                LineSpace = LineSpace + 0.02f;
                increase = false;
            } else {
                LineSpace = LineSpace - 0.02f;
                decrease = false;
            }
        }
        while (increase || decrease);

        // This extra step is applied in both directions before the value is cached and returned.
        LineSpace = LineSpace - 0.02f;
        SharedPreferences.Editor prefsEditor = G.preferences.edit();
        prefsEditor.putFloat("LineSpace" + MaxHeight, LineSpace);
        prefsEditor.apply();

        return LineSpace;
    }

    public ArrayList<QuranAye> getAyat() {
        return ayat;
    }

    /**
     * Linear scan over every aye; an unknown page gives an empty list.
     */
    public ArrayList<QuranAye> getPageAyat(int page) {
        ArrayList<QuranAye> ayatlist = new ArrayList<>();
        for (int i = 0; i < ayat.size(); i++) {
            if (ayat.get(i).page == page) {
                ayatlist.add(ayat.get(i));
            }
        }
        return ayatlist;
    }

    /**
     * Example: ayat on pages 3, 3, 4, 4, 5 with view type 1 give parts [3, 4, 5].
     */
    public void setAyat(ArrayList<QuranAye> ayat, int QuranViewType) {
        parts.clear();

        // The list before is left as it is: the translation and tafsir loaders may still read it.
        this.ayat = (ArrayList<QuranAye>) ayat.clone();

        for (int i = 0; i < this.ayat.size(); i++) {
            if (QuranViewType == 1)
                parts.add(this.ayat.get(i).page);
            else
                parts.add(this.ayat.get(i).sure);
        }

        // LinkedHashSet drops repeated keys but keeps their first-seen order, which is the row
        // order.
        parts = new ArrayList<>(new LinkedHashSet<>(parts));
    }

    /**
     * Collects the words of every aye whose page (or sura, when viewTypePage is false) equals
     * parts[partIdx], in the order of ayat. partIdx must be a valid index into parts.
     */
    public ArrayList<QuranWord> getPagePartWords(int partIdx, boolean viewTypePage) {
        ArrayList<QuranWord> quranWords = new ArrayList<QuranWord>();
        for (int i = 0; i < ayat.size(); i++) {
            if (viewTypePage) {
                if (parts.get(partIdx) == ayat.get(i).page) {
                    ArrayList<QuranWord> quranWords1 = ayat.get(i).getWords();
                    for (int w = 0; w < quranWords1.size(); w++) {
                        quranWords.add(quranWords1.get(w));
                    }
                }
            } else {
                if (parts.get(partIdx) == ayat.get(i).sure) {
                    ArrayList<QuranWord> quranWords1 = ayat.get(i).getWords();
                    for (int w = 0; w < quranWords1.size(); w++) {
                        quranWords.add(quranWords1.get(w));
                    }
                }
            }
        }
        return quranWords;
    }

    /**
     * Returns the index of the part whose key equals the value, and 0 if none does, so an unknown
     * page falls back to the first row. In sura view the values compared are sura numbers.
     */
    public int getPartFromPage(int page) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i) == page)
                return i;
        }
        return 0;
    }

    public int getPart(int partIdx) {
        return parts.get(partIdx);
    }

    /**
     * Used in sura view to find the page of a part's first aye. When no aye matches, it falls back
     * to the page of the first aye, which requires ayat to be non-empty.
     */
    private int getPartFirstPage(int partIdx) {
        for (QuranAye aye : ayat) {
            if (aye.sure == parts.get(partIdx))
                return aye.page;
        }
        return ayat.get(0).page;
    }

    /**
     * The suraye code is reduced to its sura number with suraye2Sure before the search; no match
     * returns 0.
     */
    public int getPartFromSuraye(String suraye) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i) == QuranAye.suraye2Sure(suraye))
                return i;
        }
        return 0;
    }

    public ArrayList<QuranAye> getAyat(String suraye) {
        ArrayList<QuranAye> quranAyeList = new ArrayList<QuranAye>();
        for (QuranAye aye : ayat) {
            if (aye.suraye.equals(suraye))
                quranAyeList.add(aye);
        }
        return quranAyeList;
    }

    /**
     * These three accessors read the first or last aye and throw on an empty list.
     */
    public int getPage() {
        return ayat.get(0).page;
    }

    public int getFirstSure() {
        return ayat.get(0).sure;
    }

    public String getLastSuraye() {
        return ayat.get(ayat.size() - 1).suraye;
    }

    /**
     * Counts the true arguments: (true, false, true) gives 2, and no arguments give 0.
     */
    int getResult(boolean... results) {
        int result = 0;

        for (boolean r : results) {
            result += r ? 1 : 0;
        }
        return result;
    }

    /**
     * Works out the new foreground and background colors first, resets the whole text to
     * G.TextColor, then applies the merged background spans and after them the merged foreground
     * spans. Any exception in these steps is swallowed, so a failed step leaves only the colors
     * applied before it.
     */
    public void setMatnColor(WordSelection wordSelection, TextView txtQuran) {
        ArrayList<SpanColor> foreground = clearForegroundSpan(wordSelection, txtQuran);
        ArrayList<SpanColor> background = new ArrayList<>();

        try {
            // Background colors come from tag data and are gathered only when marks or the Majlesi
            // color are shown; otherwise the list stays empty.
            if (G.ShowMarks || G.ShowMajlesiColor) {
                background = clearBackgroundSpan(txtQuran);
                //Clear Background Span
            }
            if (txtQuran.getText().equals("")) {
                return;
            }
        } catch (Exception e) {
        }

        // Clear All
        Spannable mWordToSpan = (Spannable) txtQuran.getText();
        ForegroundColorSpan fcs = new ForegroundColorSpan(G.TextColor);
        mWordToSpan.setSpan(fcs, 0, txtQuran.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (background != null) {
            try {
                background = mergeSpan(background);
                mWordToSpan = (Spannable) txtQuran.getText();
                for (int i = 0; i < background.size(); i++) {
                    mWordToSpan.setSpan(new BackgroundColorSpan(background.get(i).color), background.get(i).start, background.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
            }
        }

        try {
            foreground = mergeSpan(foreground);
            mWordToSpan = (Spannable) txtQuran.getText();
            for (int i = 0; i < foreground.size(); i++) {
                mWordToSpan.setSpan(new ForegroundColorSpan(foreground.get(i).color), foreground.get(i).start, foreground.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Darkened highlight used for words in the selection that are not focused: saturation is
     * scaled by 0.7 and brightness by 0.5, so a fully bright highlight drops to half brightness.
     */
    public int getColorPrimaryDark() {
        float[] hsv = new float[3];
        Color.colorToHSV(G.HighLightTextColor, hsv);
        hsv[1] *= 0.7f; // saturation component
        hsv[2] *= 0.5f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Merges neighbouring entries of the same color when the next one starts at this one's end or
     * one character later, which bridges the space after each word. The list and its SpanColor
     * objects are changed in place. Example: (0,5), (6,10), (12,15), all one color, become (0,10)
     * and (12,15). Only entries next to each other in the list are compared.
     */
    public ArrayList<SpanColor> mergeSpan(ArrayList<SpanColor> background) {
        for (int i = 0; i < background.size() - 1; i++) {
            SpanColor p1 = background.get(i);
            SpanColor p2 = background.get(i + 1);
            if ((p1.end == p2.start || p1.end + 1 == p2.start) && p1.color == p2.color) {
                p2.start = p1.start;
                background.remove(i);
                // Stepping back re-checks the merged entry against the entry that now follows it.
                i--;
            }
        }
        return background;
    }

    @Override
    public int getCount() {
        if (parts == null) {
            return 0;
        }
        return parts.size();
    }

    public void refresh() {
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.page_quran_row, parent, false);
        rowView.setTag(position);
        final TextView txtPageQuranRow = rowView.findViewById(R.id.txtPageQuranRow);
        // The row's words are fetched before the font is known; their start and end offsets are
        // filled in later by populateLinks.
        final ArrayList<QuranWord> words = getPagePartWords(position, G.QuranViewType == 1);

        View pageSureTitle = rowView.findViewById(R.id.pageSureTitr);
        View divider = rowView.findViewById(R.id.panPageDivider);
        TextView txtRowPageNumber = rowView.findViewById(R.id.txtRowPageNumber);

        int page;

        // In page view the row shows a divider and its page number. In sura view the page used for
        // the font file and the selection check is the page of the sura's first aye.
        if (G.QuranViewType == 1) {
            divider.setVisibility(View.VISIBLE);
            page = parts.get(position);
            txtRowPageNumber.setBackgroundColor(G.BackgroundColor);
            txtRowPageNumber.setText(page + "");
        } else {
            divider.setVisibility(View.GONE);
            page = getPartFirstPage(position);
        }

        // One-element arrays let the download callback below overwrite these values from inside
        // the anonymous class.
        final Typeface[] fontBESM = {Typeface.createFromAsset(activity.getAssets(), "fonts/" + activity.getResources().getStringArray(R.array.FontNames)[G.FontNameID])};
        final int[] TahaFont = {G.fontSize + G.FONT_OFFEST};
        // showType 3 renders normalized word text; 1 and 2 render single glyphs from word.unicode,
        // with 1 also breaking lines at word.line changes.
        final int[] showType = {3};
        final float[] LineSpace = {1f};
        // With the Taha font selected, the text stays invisible until the per-page font file
        // download completes, successful or not.
        if (G.FontNameID == G.TAHA_FONTNAME_ID) {
            txtPageQuranRow.setVisibility(View.INVISIBLE);

            FileDownloader downloader = new FileDownloader(activity,
                    1, G.DownloadPath + "Page/P" + page + ".OPG",
                    G.loaclSDCards.getList(), "/SmartQuran/Page/", "P" + page + ".OPG");
            downloader.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {

                @Override
                public void onDownloadStart() {
                    OnQuranViewerListener.onRefresh(true, page);
                }

                @Override
                public void onDownloading(long downloadSize, long totalSize) {

                }

                @Override
                public void onDownloadError(String str) {
                    try {
                        Utills.ShowDialog(activity, activity.getString(R.string.نمایش_صفحه_بدون_عثمان_طه), true);
                    } catch (Exception e) {
                        Toast.makeText(G.context, activity.getString(R.string.نمایش_صفحه_بدون_عثمان_طه), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onDownloadCompelete(int NetworkType, File PathToSave) {
                    // Typeface and layout calls are moved to the UI thread because the completion
                    // callback may arrive on another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            File fontFile = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Page/", "P" + page + ".OPG");

                            boolean ErrorNick = false;
                            // A file that cannot be loaded as a typeface is deleted, and the row
                            // falls back to the alternate asset font with the translation-size
                            // settings and showType 3.
                            try {
                                fontBESM[0] = Typeface.createFromFile(fontFile);
                            } catch (Exception e) {
                                ErrorNick = true;
                                fontFile.delete();
                            }
                            if (!ErrorNick) {
                                // With OsmanTahaView the size and spacing are measured to fill the
                                // screen with the page's line layout; otherwise the user font size
                                // and the fixed per-font spacing are used with unbroken glyph
                                // text.
                                if (G.OsmanTahaView) {
                                    showType[0] = 1;
                                    TahaFont[0] = calcFontSize(activity, page, fontBESM[0]);
                                    LineSpace[0] = calcLineSpace(activity, page, fontBESM[0], TahaFont[0]);
                                } else {
                                    showType[0] = 2;
                                    TahaFont[0] = G.fontSize + G.FONT_OFFEST;
                                    LineSpace[0] = Float.parseFloat(G.context.getResources()
                                            .getStringArray(R.array.FontLineSpace)[G.FontNameID]);
                                }
                            } else {
                                fontBESM[0] = Typeface.createFromAsset(activity.getAssets(), "fonts/" + activity.getResources().getStringArray(R.array.FontNames)[G.ALTER_FONTNAME_ID]);
                                showType[0] = 3;
                                TahaFont[0] = G.fontSizeTarjome + G.FONT_OFFSET_TARJOME;
                                LineSpace[0] = Float.parseFloat(G.context.getResources()
                                        .getStringArray(R.array.FontLineSpace)[G.FontNameID]);
                            }

                            txtPageQuranRow.setVisibility(View.VISIBLE);
                            // Only completions with a network type other than 2 notify the
                            // listener and trigger a redraw of the rows.
                            if (NetworkType != 2) {
                                OnQuranViewerListener.onRefresh(false, page);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            downloader.start();
        } else {
            txtPageQuranRow.setVisibility(View.VISIBLE);
        }

        // The arrays are read here as they stand at this moment, so values written later by the
        // download callback do not reach this call.
        populateLinks(page, rowView, txtPageQuranRow, words, pageSureTitle, fontBESM[0], TahaFont[0], showType[0], LineSpace[0]);
        return rowView;
    }

    /**
     * Builds the row text word by word, recording each word's start and end offsets and attaching
     * the word itself as a span. Sura header words fill the title views instead of adding text. It
     * then sets the text style, touch handling and colors.
     */
    private void populateLinks(int page, View rowView, TextView SureQuranWord,
                               ArrayList<QuranWord> words, View pageSureTitle,
                               Typeface fontBESM, int TahaFont, int showType, float LineSpace) {
        int currentLine = 1;
        int CharIndex = 0;
        int firstPosition = 0;
        boolean blnEnd = false;
        int endPosition = 0;
        int EndAyatStart = -1;
        String strQuranMatn = "";

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ArrayList<QuranWord> heandersFound = new ArrayList<>();

        // A copy that is indexed by wordIdx; header words are removed from it so that its
        // positions match the non-header words that wordIdx counts.
        ArrayList<QuranWord> quranWords = new ArrayList<>();
        quranWords.addAll(words);

        int wordIdx = 0, headerID = 0;
        int Bismillahstart = -1;

        for (QuranWord word : words) {
            // wordType 2 marks a sura header word; it fills the title views instead of adding
            // text.
            if (word.wordType == 2) {
                pageSureTitle.setVisibility(View.VISIBLE);

                pageSureTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                });

                TextView SureNumber, SureAyat, txtSuraName;
                SureNumber = rowView.findViewById(R.id.txtSureHeaderNumber);
                SureAyat = rowView.findViewById(R.id.txtSureHeaderAyat);
                txtSuraName = rowView.findViewById(R.id.txtSureHeaderName);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(txtSuraName.getLayoutParams());
                // The sura-name view gets a layout weight of 410 in landscape and 145 in portrait.
                int dimen = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 410 : 145;
                params1.weight = dimen;
                txtSuraName.setLayoutParams(params1);

                SureNumber.setText(Utills.ReplaceAdad(String.valueOf(QuranAye.suraye2Sure(word.suraye))));
                SureAyat.setText(String.valueOf(Utills.ReplaceAdad(Sure.getSurelist(activity).get(QuranAye.suraye2Sure(word.suraye) - 1).TedadAyat + "")));
                txtSuraName.setTypeface(G.fontBESM);
                txtSuraName.setText(Sure.SureUnicode[0] + " " + Sure.SureUnicode[QuranAye.suraye2Sure(word.suraye)]);

                headerID++;
                heandersFound.add(word);

                // Once two header words have been seen, both are dropped from quranWords and line
                // tracking restarts on the line after the header.
                if (headerID == 2) {
                    quranWords.removeAll(heandersFound);
                    heandersFound.clear();
                    currentLine = word.line + 1;
                    headerID = 0;
                }

            } else {
                String strChar;

                switch (showType) {
                    case 1:
                        // A line change adds a newline and advances CharIndex by one, so the
                        // offsets recorded for later words still match positions in strQuranMatn.
                        if (word.line != currentLine) {
                            strQuranMatn += "\n";
                            CharIndex++;
                            currentLine = word.line;
                        }
                        strChar = Character.toString((char) word.unicode) + " ";
                        break;
                    case 2:
                        strChar = Character.toString((char) word.unicode) + " ";
                        break;
                    case 3:
                        // Ayat-number words (wordType 3) are wrapped in '#' and '$' with
                        // word-joiner characters on both sides, and no trailing space is added.
                        if (word.wordType == 3)
                            strChar = QuranAye.normalizeText("#\u2060" + Utills.ReplaceAdad(word.text) + "\u2060$", G.FontNameID);
                        else
                            strChar = QuranAye.normalizeText(word.text, G.FontNameID) + " ";
                        break;
                    default:
                        strChar = "";
                }

                strQuranMatn += strChar;
                // Example: with CharIndex 12 and strChar of length 3, the word covers 12 to 15 and
                // CharIndex becomes 15.
                quranWords.get(wordIdx).start = CharIndex;
                quranWords.get(wordIdx).end = CharIndex + strChar.length();
                CharIndex += strChar.length();

                //End Of Ayat
                if (word.suraye.equals("001001") || word.wordType == 6) {
                    endPosition++;
                    if (endPosition == 1)
                        Bismillahstart = quranWords.get(wordIdx).start;

                    if (endPosition == 5 && word.suraye.equals("001001") || endPosition == 4 && word.wordType == 6) {
                        if (showType != 1) {
                            strQuranMatn += "\n";
                            CharIndex++;
                        }

                        // For wordType 6, EndAyatStart records the offset of that fourth word.
                        if (endPosition == 4 && word.wordType == 6)
                            EndAyatStart = quranWords.get(wordIdx).start;

                        endPosition = 0;

                        currentLine = word.line;
                    }
                }

                wordIdx++;
                blnEnd = true;
            }
        }

        SpannableString QuranMatnSpanableString = new SpannableString(strQuranMatn);
        // firstPosition stays 0, so the row typeface covers the whole text.
        QuranMatnSpanableString.setSpan(new CustomTypefaceSpan("", fontBESM), firstPosition, strQuranMatn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // For glyph rendering, the stretch from Bismillahstart to two characters past EndAyatStart
        // is drawn in G.fontBESM instead of the page font.
        if (showType != 3 && EndAyatStart != -1) {
            QuranMatnSpanableString.setSpan(new CustomTypefaceSpan("", G.fontBESM), Bismillahstart, EndAyatStart + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Each QuranWord is attached as a span, which is how getSpans in the coloring methods and
        // the touch handler find the word under an offset.
        for (QuranWord aye : quranWords) {
            QuranMatnSpanableString.setSpan(aye, aye.start, aye.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SureQuranWord.setTextColor(G.TextColor);
        SureQuranWord.setTextSize(TahaFont);
        SureQuranWord.setBackgroundColor(0);
        SureQuranWord.setLineSpacing(0f, LineSpace);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        SureQuranWord.setLayoutParams(params);
        SureQuranWord.setGravity(Gravity.CENTER);
        SureQuranWord.setPadding(5, 10, 5, 10);
        SureQuranWord.setText(QuranMatnSpanableString, TextView.BufferType.SPANNABLE);

        // blnEnd stays false when the row had no non-header words; the text and divider are then
        // hidden.
        if (!blnEnd) {
            rowView.findViewById(R.id.panPageDivider).setVisibility(View.GONE);
            SureQuranWord.setVisibility(View.GONE);
        }

        LinkTouch linkTouch = new LinkTouch(activity);
        linkTouch.OnLinkTouchListener = new LinkTouch.LinkTouchListener() {

            @Override
            public void onLongClick(TextView textView, QuranWord word) {
                // The long-pressed word is shown in the darkened highlight color, and the listener
                // gets the word looked up again by wordId.
                if (word == null || word.suraye == null)
                    return;

                SpannableString str = new SpannableString(textView.getText());
                ForegroundColorSpan fcs = new ForegroundColorSpan(getColorPrimaryDark()); //set color
                str.setSpan(fcs, word.start, word.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //set color

                textView.setText(str);
                OnQuranViewerListener.onLongClick(QuranWord.getWord(word.wordId));
            }

            @Override
            public void onShortClick(TextView textView, QuranWord word) {
                if (word == null)
                    return;

                word.isPressed = true;

                // Short-click highlighting is skipped only while the player reports "PLAY" and
                // G.SmartShortActionID is 0.
                if (!G.player.getPlayStopPause().equals("PLAY") || G.SmartShortActionID != 0) {
                    SpannableString str = new SpannableString(textView.getText());
                    ForegroundColorSpan fcs = new ForegroundColorSpan(G.HighLightTextColor); //set color
                    str.setSpan(fcs, word.start, word.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //set color
                    textView.setText(str);
                }

                // The listener runs on AsyncTask's background executor, not on the UI thread, so
                // any view work it does must be posted back.
                AsyncTask.execute(() -> OnQuranViewerListener.onShortClick(QuranWord.getWord(word.wordId)));
            }

            @Override
            public void onDoubleTap(TextView textView, QuranWord word) {
                // A second tap after a swipe has no word from the first touch.
                if (word == null)
                    return;

                OnQuranViewerListener.onDoubleTap(QuranWord.getWord(word.wordId));
            }
        };

        SureQuranWord.setMovementMethod(linkTouch);

        // Coloring runs only when the current selection is on this page, in memorization mode with
        // OsmanTahaView, or when marks or Majlesi colors are shown.
        if (PageActivity.currentWordSelection.getPage() == page || (G.HefzMode && G.OsmanTahaView) || G.ShowMarks || G.ShowMajlesiColor) {
            setMatnColor(PageActivity.currentWordSelection, SureQuranWord);
        }
    }

    /**
     * Builds the foreground color for each word span. Selected words get the highlight color, or
     * the darkened color when they are outside the focused subset. In memorization mode with
     * OsmanTahaView, words that are not highlighted are drawn in G.BackgroundColor. A null
     * selection is replaced by one built from the first aye.
     */
    private ArrayList<SpanColor> clearForegroundSpan(WordSelection wordSelection, TextView txtQuran) {
        if (wordSelection == null) {
            QuranAye ayeSele = ayat.get(0);
            ArrayList ayam = WordSelection.aye2ArrayList(ayeSele.suraye);
            wordSelection = new WordSelection(ayam, true, null);
        }

        ArrayList<SpanColor> wordIds = new ArrayList<>();

        // Without a focused selection, nothing is colored unless both memorization mode and
        // OsmanTahaView are on.
        if (!wordSelection.isFocused() && (!G.HefzMode || !G.OsmanTahaView)) {
            return wordIds;
        }

        if (txtQuran.getText().equals("")) return wordIds;

        // The cast assumes the text was set as a SpannableString, which populateLinks does.
        QuranWord[] spans = ((SpannableString) txtQuran.getText()).getSpans(0, txtQuran.getText().length(), QuranWord.class);

        ArrayList<Integer> selectedWord = wordSelection.getWordIds();
        for (QuranWord span : spans) {

            if (span.wordType == 3)    // skip end-of-ayat markers
                continue;

            if (selectedWord.contains(span.wordId)) {
                // A non-null but empty focused list leaves selected words at the base color.
                if (wordSelection.getFocusedWords() != null) {
                    if (wordSelection.getFocusedWords().size() == 0) {
                        continue;
                    } else {
                        if (wordSelection.contains(span.wordId))
                            wordIds.add(new SpanColor(span.start, span.end, G.HighLightTextColor));
                        else
                            wordIds.add(new SpanColor(span.start, span.end, getColorPrimaryDark()));
                    }
                } else {
                    if (wordSelection.isFocused())
                        wordIds.add(new SpanColor(span.start, span.end, G.HighLightTextColor));
                    else if (G.HefzMode && G.OsmanTahaView)
                        wordIds.add(new SpanColor(span.start, span.end, G.BackgroundColor));
                }
            } else if (G.HefzMode && G.OsmanTahaView) {
                wordIds.add(new SpanColor(span.start, span.end, G.BackgroundColor));
            }
        }

        return wordIds;
    }

    /**
     * Rebuilds the background colors from tag data. Each word span's pressed flag is cleared and
     * the span is attached again at its offsets. The tag string is fetched once for each run of
     * words sharing a suraye.
     */
    private ArrayList<SpanColor> clearBackgroundSpan(TextView txtQuran) {
        ArrayList<SpanColor> bgWords = new ArrayList<>();

        if (txtQuran.getText().equals("")) return bgWords;
        Spannable mWordToSpan = (Spannable) txtQuran.getText();

        QuranWord[] spans = ((SpannableString) txtQuran.getText()).getSpans(0, txtQuran.getText().length(), QuranWord.class);

        String tagInfo = "";
        String tagInfoSuraye = "";
        for (QuranWord span1 : spans) {
            span1.isPressed = false;

            if (!span1.suraye.equals(tagInfoSuraye)) {
                tagInfo = Tag.getBTN(span1.suraye);
                tagInfoSuraye = span1.suraye;
            }

            try {
                mWordToSpan.setSpan(span1, span1.start, span1.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }

            // An 'f' in the tag string adds the Majlesi color. The checks below can add a second
            // entry for the same range, the mixed color when the tag string has more than one
            // character, so one word can carry two background entries.
            if (tagInfo.contains("f")) {
                bgWords.add(new SpanColor(span1.start, span1.end, G.preferences.getInt("MajlesiColor", Color.parseColor("#c6e5e6"))));
            }
            // Priority after the mixed color: 't' tag, then 'n' note, then 'b' bookmark, each read
            // from G.preferences with a fixed default.
            if (tagInfo.length() > 1) {
                bgWords.add(new SpanColor(span1.start, span1.end, G.preferences.getInt("MixedColor", Color.parseColor("#c6c6e6"))));
            } else if (tagInfo.contains("t")) {
                bgWords.add(new SpanColor(span1.start, span1.end, G.preferences.getInt("TagColor", Color.parseColor("#e6e6c6"))));
            } else if (tagInfo.contains("n")) {
                bgWords.add(new SpanColor(span1.start, span1.end, G.preferences.getInt("NoteColor", Color.parseColor("#d6e6c6"))));
            } else if (tagInfo.contains("b")) {
                bgWords.add(new SpanColor(span1.start, span1.end, G.preferences.getInt("BookmarkColor", Color.parseColor("#e6d6c6"))));
            } else if (!tagInfo.contains("f")) {
                bgWords.add(new SpanColor(span1.start, span1.end, Color.TRANSPARENT));
            }
        }
        return bgWords;
    }
}
