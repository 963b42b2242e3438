/*
 * Reads verse (aye) records, word text, search hits and root matches from the SmartQuran database,
 * and builds titles, share text and page-file lists from them. Each static helper opens its own
 * QuranDatabase, runs one query, copies rows into plain values or QuranAye objects, then closes
 * the cursor. Verses are keyed by a six-character suraye string whose first three characters are
 * the sure number and last three the aye number, which range queries compare as text. Instances
 * cache their words and joined text on first use, and the share methods join getText,
 * TranslateText and TafsirText output.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.photoeditor.EditImageActivity;

import java.io.File;
import java.util.ArrayList;

public class QuranAye {

    /**
     * Sure number, parsed from column s_id when loaded through the query helpers.
     */
    public int sure;
    /**
     * Aye number within the sure, from column a_aye; the getMaxBy queries skip rows where it is 0
     * or below.
     */
    public int aye;
    public int page;
    /**
     * Six-character key of this verse, the a_id column aliased as suraye; getWords passes it to
     * QuranWord.getAyeWords.
     */
    public String suraye;
    /**
     * Lazily filled by getWords; stays null until first requested.
     */
    private ArrayList<QuranWord> words;
    private String ayeText = null; // get text from words in first call getAyeText().
    /**
     * Juz, hizb and hizb mark come straight from the a_juz, a_hizb and a_hizbMark columns.
     */
    public int juz;
    public int hizb;
    public int hizbMark;

    public QuranAye(String suraye, int sure, int aye, int page, int juz, int hizb, int hizbMark) {
        this.sure = sure;
        this.aye = aye;
        this.page = page;
        this.suraye = suraye;
        this.juz = juz;
        this.hizb = hizb;
        this.hizbMark = hizbMark;
    }

    /**
     * Builds the plain Arabic text of one verse by joining its word rows; returns "" when no row
     * matches.
     */
    public static String getText(Activity activity, String suraye) {
        Cursor cursor;
        String ayeText = "";
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        // Only rows of w_type 1, 3 or 6 are read, and getTextFiled picks which text column is
        // selected, so the output follows the current notation setting.
        cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select " + QuranAye.getTextFiled() + ", w_type from words_taha where (w_type =3 or w_type =1 or w_type =6)  and  a_id='" + suraye + "'"
                , null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int w_typeType = cursor.getInt(1);
                if (w_typeType == 3) // AyeNumber
                {
                    // Aye-number rows are wrapped in parentheses with no trailing space, after
                    // Utills.ReplaceAdad converts the digits.
                    ayeText += "(" + Utills.ReplaceAdad(cursor.getString(0)) + ")";
                } else {
                    // Other words get a trailing space each; the final trim removes the last one.
                    ayeText += cursor.getString(0) + " ";
                }

            }

        }
        cursor.close();
        quranDatabase.closeDataBase();
        return ayeText.trim();


    }

    /**
     * Adapts stored text to the chosen font: fontId indexes the R.array.FontNames resource, and an
     * index outside that array throws.
     */
    public static String normalizeText(String text, int fontId) {
        String allfonts[] = G.context.getResources().getStringArray(R.array.FontNames);
        String fontFile = allfonts[fontId];

        // Uthmanic.otf, arabicNeirizi.ttf, BYekan.ttf, DroidNaskh.ttf and Tahrir.ttf get plain
        // parentheses for the '#' and '$' markers; every other font gets the ornate parenthesis
        // characters U+FD3F and U+FD3E instead.
        if (fontFile.equals("Uthmanic.otf") || fontFile.equals("arabicNeirizi.ttf"))
            text = text.replace("#", "(").replace("$", ")");
        else if (fontFile.equals("BYekan.ttf"))
            text = text.replace("#", "(").replace("$", ")");
        else if (fontFile.equals("DroidNaskh.ttf"))
            text = text.replace("#", "(").replace("$", ")");
        else if (fontFile.equals("Tahrir.ttf"))
            text = text.replace("#", "(").replace("$", ")");
        else

            text = text.replace("#", "\uFD3F").replace("$", "\uFD3E");

        // Uthman2.otf, Uthmanic.otf, arabicNeirizi.ttf, BYekan.ttf and Tahrir.ttf get U+0671 (alef
        // wasla) replaced with U+0627 (plain alef). replaceAll takes a regex, but these single
        // letters match literally.
        if (fontFile.equals("Uthman2.otf") || fontFile.equals("Uthmanic.otf"))
            text = text.replaceAll("\u0671", "\u0627");
        if (fontFile.equals("arabicNeirizi.ttf") || fontFile.equals("BYekan.ttf"))
            text = text.replaceAll("\u0671", "\u0627");
        if (fontFile.equals("Tahrir.ttf"))
            text = text.replaceAll("\u0671", "\u0627");
        // U+06ED is stripped for every font except QuranFont.ttf.
        if (!fontFile.equals("QuranFont.ttf"))
            text = text.replaceAll("\u06ED", "");


        return text;
    }

    /**
     * Chooses the word-text column: w_text when G.NotationID is nonzero, otherwise w_text_simple.
     */
    public static String getTextFiled() {
        return (G.NotationID != 0) ? "w_text" : "w_text_simple";
    }

    /**
     * Returns every verse of one sure in a_id order, so aye order follows the zero-padded keys;
     * the list is empty when no row matches.
     */
    public static ArrayList<QuranAye> getAyatBySure(Activity activity, int sureId) {

        ArrayList<QuranAye> quranAyeList = new ArrayList<>();
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        // The a_id column is aliased as suraye next to *, so the constructor reads the key by that
        // name.
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select a.a_id as suraye, * from Aye a where s_id=" + sureId + " order by a.a_id"
                , null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                QuranAye quranAye = new QuranAye(
                        cursor.getString(cursor.getColumnIndex("suraye")),
                        cursor.getInt(cursor.getColumnIndex("s_id")),
                        cursor.getInt(cursor.getColumnIndex("a_aye")),
                        cursor.getInt(cursor.getColumnIndex("a_page")),
                        cursor.getInt(cursor.getColumnIndex("a_juz")),
                        cursor.getInt(cursor.getColumnIndex("a_hizb")),
                        cursor.getInt(cursor.getColumnIndex("a_hizbMark"))
                );
                quranAyeList.add(quranAye);
            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return quranAyeList;
    }

    /**
     * Same as getAyatBySure but filtered on a_page, giving the verses shown on one page in key
     * order.
     */
    public static ArrayList<QuranAye> getAyatByPage(Activity activity, int PageNum) {
        ArrayList<QuranAye> quranAyeList = new ArrayList<>();
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select a.a_id as suraye, * from Aye a where a_page=" + PageNum + " order by a.a_id"
                , null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                QuranAye quranAye = new QuranAye(
                        cursor.getString(cursor.getColumnIndex("suraye")),
                        cursor.getInt(cursor.getColumnIndex("s_id")),
                        cursor.getInt(cursor.getColumnIndex("a_aye")),
                        cursor.getInt(cursor.getColumnIndex("a_page")),
                        cursor.getInt(cursor.getColumnIndex("a_juz")),
                        cursor.getInt(cursor.getColumnIndex("a_hizb")),
                        cursor.getInt(cursor.getColumnIndex("a_hizbMark"))
                );
                quranAyeList.add(quranAye);
            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return quranAyeList;
    }

    /**
     * Loads one verse by its key, or returns null when no row matches; if several rows matched,
     * the loop would keep the last.
     */
    public static QuranAye getAye(Activity activity, String suraye) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");

        QuranAye quranAye = null;
        // The all-zero key is swapped for "001000" before the lookup.
        if (suraye.equals("000000")) suraye = "001000";
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select  a.a_id as suraye, * from Aye a  where a.a_id='" + suraye + "' order by a.a_id"
                , null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                quranAye = new QuranAye(
                        cursor.getString(cursor.getColumnIndex("suraye")),
                        cursor.getInt(cursor.getColumnIndex("s_id")),
                        cursor.getInt(cursor.getColumnIndex("a_aye")),
                        cursor.getInt(cursor.getColumnIndex("a_page")),
                        cursor.getInt(cursor.getColumnIndex("a_juz")),
                        cursor.getInt(cursor.getColumnIndex("a_hizb")),
                        cursor.getInt(cursor.getColumnIndex("a_hizbMark"))
                );

            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return quranAye;
    }

    /**
     * Lists keys from fromSuraye to toSuraye inclusive, accepting the bounds in either order.
     */
    public static ArrayList<String> getSurayeByRange(Activity activity, String fromSuraye, String toSuraye) {
        ArrayList<String> surayat = new ArrayList<>();
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        String sql = "Select  a.a_id as suraye,  * from Aye a where a.a_id>='" + fromSuraye + "' and a.a_id<='" + toSuraye + "' order by a.a_id";
        // When the bounds are reversed, the query swaps them and sorts descending, so the list
        // still runs from fromSuraye to toSuraye: from "002010", to "002005" gives 002010, 002009
        // down to 002005. The comparison is on strings, which matches numeric order only because
        // keys are zero-padded to the same length.
        if (fromSuraye.compareTo(toSuraye) > 0)
            sql = "Select  a.a_id as suraye,  * from Aye a where a.a_id>='" + toSuraye + "' and a.a_id<='" + fromSuraye + "' order by a.a_id DESC";
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                surayat.add(cursor.getString(cursor.getColumnIndex("suraye")));
            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return surayat;
    }

    /**
     * Unlike getSurayeByRange, the bounds are not swapped here, so a reversed range yields an
     * empty list.
     */
    public static ArrayList<QuranAye> getTextByRange(Activity activity, String fromSuraye, String toSuraye) {
        ArrayList<QuranAye> allAyat = new ArrayList<>();
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select  a.a_id as suraye, * from Aye a  where a.a_id>='" + fromSuraye + "' and a.a_id<='" + toSuraye + "' order by a.a_id"
                , null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                QuranAye quranAye = new QuranAye(
                        cursor.getString(cursor.getColumnIndex("suraye")),
                        cursor.getInt(cursor.getColumnIndex("s_id")),
                        cursor.getInt(cursor.getColumnIndex("a_aye")),
                        cursor.getInt(cursor.getColumnIndex("a_page")),
                        cursor.getInt(cursor.getColumnIndex("a_juz")),
                        cursor.getInt(cursor.getColumnIndex("a_hizb")),
                        cursor.getInt(cursor.getColumnIndex("a_hizbMark"))
                );
                allAyat.add(quranAye);
            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return allAyat;
    }

    /**
     * Finds Search rows whose sr_text contains str and returns pairs of {a_id, sr_text}. The text
     * is bound as a parameter, but any % or _ inside str still acts as a LIKE wildcard.
     */
    public static ArrayList<String[]> search(Activity activity, String str, boolean WordSearch) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        ArrayList<String[]> surayat = new ArrayList<>();
        String whereClause = "sr_text like ?";
        String[] whereArgs = new String[]{"%" + str + "%"};
        if (WordSearch) {
            whereClause = "sr_text like ? or sr_text like ? or sr_text like ?";
            // In word mode the three patterns match str between spaces, at the start followed by a
            // space, or at the end after a space.
            whereArgs = new String[]{"% " + str + " %", str + " %", "% " + str};
        }

        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select  a_id, sr_text from Search  where  " + whereClause
                , whereArgs);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] ret = new String[2];
                ret[0] = cursor.getString(cursor.getColumnIndex("a_id"));
                ret[1] = cursor.getString(cursor.getColumnIndex("sr_text"));
                surayat.add(ret);
            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return surayat;
    }

    /**
     * Returns every rt_text from the root table, with the array sized from the cursor count and
     * filled by cursor position.
     */
    public static String[] getRoots(Activity activity) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "SELECT rt_text from root"
                , null);

        String[] roots = new String[cursor.getCount()];

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // U+0643 (Arabic kaf) is replaced with U+06A9 (keheh) in each root.
                roots[cursor.getPosition()] = cursor.getString(0).replace('\u0643', '\u06a9');
            }

        }
        cursor.close();
        quranDatabase.closeDataBase();

        return roots;
    }

    /**
     * Joins roots to their words and verses; each result is {a_id, sr_text, w_text, rt_root},
     * ordered by a_id and then w_text. Word mode needs rt_text to equal str exactly; otherwise any
     * root containing str matches.
     */
    public static ArrayList<String[]> searchRoot(Activity activity, String str, boolean WordSearch) {

        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        ArrayList<String[]> rooots = new ArrayList<>();
        String whereClause = "where rt_text like ?";
        String[] whereArgs = new String[]{"%" + str + "%"};
        if (WordSearch) {
            whereClause = "where rt_text= ?";
            whereArgs = new String[]{str};
        }
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "SELECT Root.rt_id, Root.rt_root,  Root.rt_text,  Search.sr_text as sr_text,  Search.a_id as a_id,  Root_word.rtw_seq, Words_taha.w_text " +
                        "FROM [Root]   INNER JOIN [Root_word] ON [Root_word].[rt_id] = [Root].[rt_id]   INNER JOIN [Words_taha]" +
                        " ON [Root_word].[w_id] = [Words_taha].[w_id]   INNER JOIN [Search] ON [Search].[a_id] = [Words_taha].[a_id] " +
                        whereClause +
                        "  order by a_id, w_text ",
                whereArgs);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] ret = new String[4];
                ret[0] = cursor.getString(cursor.getColumnIndex("a_id"));
                ret[1] = cursor.getString(cursor.getColumnIndex("sr_text"));
                ret[2] = cursor.getString(cursor.getColumnIndex("w_text"));
                ret[3] = cursor.getString(cursor.getColumnIndex("rt_root"));
                rooots.add(ret);
            }

        }

        cursor.close();
        quranDatabase.closeDataBase();

        return rooots;
    }

    /**
     * Returns the highest verse key in the same juz as suraye, ignoring rows with a_aye of 0 or
     * below.
     */
    public static String getMaxByJuz(Activity activity, String suraye) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");

        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "select max(a_id) from aye where a_aye>0 and a_juz=(select a_juz from aye where a_id='"
                        + suraye + "')"
                , null);

        // An aggregate without GROUP BY always yields one row, so this move succeeds; the value is
        // null when no verse matches, for example an unknown key.
        cursor.moveToNext();

        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Same pattern as getMaxByJuz, but bounded by the sure of suraye.
     */
    public static String getMaxBySure(Activity activity, String suraye) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");

        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "select max(a_id) from aye where a_aye>0 and s_id=(select s_id from aye where a_id='"
                        + suraye + "')"
                , null);

        cursor.moveToNext();

        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Returns the highest verse key within the block of four hizbs holding suraye's hizb.
     */
    public static String getMaxByHizb(Activity activity, String suraye) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");

        // With integer division, a row with a_hizb h falls in the block from 1+4*((h-1)/4) to
        // 4*(1+(h-1)/4). For h=6 that is 5 to 8, so a target hizb of 7 accepts every row with hizb
        // 5 through 8.
        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "select max(a_id) from aye where a_aye>0 and 1+4*((a_hizb-1)/4) <=(select a_hizb from aye where a_id='" + suraye + "') and " +
                        "(select a_hizb from aye where a_id='" + suraye + "') <= 4*(1+((a_hizb-1)/4))"
                , null);

        cursor.moveToNext();

        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Same pattern as getMaxByJuz, but bounded by the page of suraye.
     */
    public static String getMaxByPage(Activity activity, String suraye) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");

        Cursor cursor = quranDatabase.getReadableDatabase().rawQuery(
                "select max(a_id) from aye where a_aye>0 and a_page=(select a_page from aye where a_id='"
                        + suraye + "')"
                , null);

        cursor.moveToNext();

        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Reads characters 3 to 5 as the aye, so "002255" gives 255; a key shorter than six characters
     * throws.
     */
    public static int suraye2Aye(String suraye) {

        String ayeStr = suraye.substring(3, 6);
        return Integer.valueOf(ayeStr);
    }

    /**
     * Reads the first three characters as the sure, so "002255" gives 2.
     */
    public static int suraye2Sure(String suraye) {

        String sureStr = suraye.substring(0, 3);
        return Integer.valueOf(sureStr);
    }

    /**
     * Joins two zerroPad3 results; suraye2Sure and suraye2Aye read it back only if each part is
     * three characters.
     */
    public static String SureAye2suraye(int sure, int aye) {
        return Utills.zerroPad3(sure) + (Utills.zerroPad3(aye));
    }

    /**
     * Builds a localized heading for a list of keys using the first and last entries, so the list
     * must not be empty.
     */
    public static String getSurayatTitle(Activity activity, ArrayList<String> surayat) {
        Navigation navFrom = Navigation.setSuraye(activity, surayat.get(0));
        Navigation navTo = Navigation.setSuraye(activity, surayat.get(surayat.size() - 1));
        String title;
        // Several keys produce an aye range "from-to"; a single key gives just its aye number.
        if (surayat.size() > 1) {
            title = G.context.getString(R.string.آیات) + " " + navFrom.aye + "-" + navTo.aye;
        } else {
            title = G.context.getString(R.string.آیه) + " " + navFrom.aye;
        }
        if (title.equals("0"))
            title = G.context.getString(R.string.سوره) + " " + Sure.getSure(activity, navFrom.sure).NameofSure;
        else if (navFrom.sure == navTo.sure)
            title = G.context.getString(R.string.سوره) + " " + Sure.getSure(activity, navFrom.sure).NameofSure + " (" + title + ")";
        else
            title = G.context.getString(R.string.سوره) + " " + Sure.getSure(activity, navFrom.sure).NameofSure + " " + G.context.getString(R.string.آیه) + " " + navFrom.aye + " " +
                    G.context.getString(R.string.الی) + " " + G.context.getString(R.string.سوره) + " " + Sure.getSure(activity, navTo.sure).NameofSure + " " + G.context.getString(R.string.آیه) + " " + navTo.aye;
        // ReplaceAdadLocal is applied once to the finished title, so it also covers the aye
        // numbers added above.
        return Utills.ReplaceAdadLocal(title);

    }

    /**
     * Gives a one-line title of the sure name followed by the aye number, with digits localized.
     */
    public static String getSurayeTitle(Activity activity, String suraye) {
        Navigation nav = Navigation.setSuraye(activity, suraye);
        String title = G.context.getString(R.string.سوره) + " " + Sure.getSure(activity, nav.sure).NameofSure + " " + G.context.getString(R.string.آیه) + " " + nav.aye;
        return Utills.ReplaceAdadLocal(title);
    }

    /**
     * Only the page number goes through ReplaceAdad; the label comes from resources unchanged.
     */
    public static String getPageTitle(Activity activity, String suraye) {
        Navigation nav = Navigation.setSuraye(activity, suraye);
        return G.context.getString(R.string.صفحه) + " " + Utills.ReplaceAdad(nav.page + "");
    }

    /**
     * Builds a two-line title: aye and sure on the first line, page and juz on the second.
     */
    public static Spannable getSurayeTitleSpan(Activity activity, String suraye) {
        Spannable sb, valueSB;
        Navigation nav = Navigation.setSuraye(activity, suraye);
        String strTitle = G.context.getString(R.string.آیه) + " " + nav.aye + " " + G.context.getString(R.string.سوره) + " " + Sure.getSure(activity, nav.sure).NameofSure;
        String strVal = "\n " + G.context.getString(R.string.صفحه) + " " + nav.page + " " + G.context.getString(R.string.جز) + " " + nav.juz;
        String fullStr = strTitle + strVal;
        sb = new SpannableString(fullStr);
        // Both spans start at strTitle.length() and run to the end of fullStr, so only the second
        // line, including its leading newline, is scaled to 0.8 and colored.
        sb.setSpan(new RelativeSizeSpan(0.8f), strTitle.length(), strTitle.length() + strVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#007949")), strTitle.length(), strTitle.length() + strVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Sends the getShareText result through the system chooser as plain text.
     */
    public static void shareText(Activity activity, ArrayList<String> surayat, int ShareType) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TEXT, QuranAye.getShareText(activity, surayat, ShareType));

        activity.startActivity(Intent.createChooser(intentShare, activity.getString(R.string.اشتراک_گذاری_از_طریق)));
    }

    /**
     * Opens EditImageActivity with three extras: the verse texts joined with no separator, their
     * translation, and a heading for the range.
     */
    public static void shareTextWithBorder(Activity activity, ArrayList<String> surayat, int ShareType) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        String TEXT_AR = "";
        for (int i = 0; i < surayat.size(); i++) {
            TEXT_AR += getText(activity, surayat.get(i));
        }
        intent.putExtra("TEXT_AR", TEXT_AR);
        intent.putExtra("TEXT_FA", getShareTranslate(activity, surayat));
        intent.putExtra("TEXT_SURAYE", getSurayatTitle(activity, surayat));

        activity.startActivity(intent);
    }

    public static void shareText(Activity activity, String text) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(Intent.createChooser(intentShare, activity.getString(R.string.اشتراک_گذاری_از_طریق)));
    }

    /**
     * Builds share text from a title, the verse texts, and, depending on ShareType, translation
     * and tafsir; any other ShareType, such as 0, gives only the title and the text.
     */
    public static String getShareText(Activity activity, ArrayList<String> surayatIds, int ShareType) {
        //0: matn
        //2: متن و ترجمه
        //3: متن و ترجمه و تفسیر
        TafsirText tt = new TafsirText(activity, null, null, null, surayatIds, false, G.HighLightTextColor);
        String srtAyat = "";
        ArrayList<String> surayat;
        // Type 3 first lets TafsirText widen the list through fetchCompleteSurayat, and the title,
        // text and translation then use that widened list.
        if (ShareType == 3) {
            tt.fetchCompleteSurayat();
            surayat = tt.surAyat;
        } else {
            surayat = surayatIds;
        }
        srtAyat = getSurayatTitle(activity, surayat) + "\n\n";
        for (int i = 0; i < surayat.size(); i++) {
            srtAyat += getText(activity, surayat.get(i));
        }
        TranslateText tt2 = new TranslateText(activity, null, null, null, surayat, false, G.HighLightTextColor);
        if (ShareType == 2) {

            srtAyat += "\n\n" + tt2.loadAyat();
        } else if (ShareType == 3) {

            // Type 3 puts a header line before each block: the label plus
            // G.MTarjomeTitles[G.MTarjomeID] for the translation, and G.MTafsirTitles[G.MTafsirID]
            // for the tafsir.
            srtAyat += "\n\n" + activity.getResources().getString(R.string.ترجمه) + " " + G.MTarjomeTitles[G.MTarjomeID] + "\n" + tt2.loadAyat();
            srtAyat += "\n\n" + G.MTafsirTitles[G.MTafsirID] + "\n" + tt.loadAyat(true);
        }
        return srtAyat;
    }

    /**
     * Returns the translation of the given keys as loaded by TranslateText.
     */
    public static String getShareTranslate(Activity activity, ArrayList<String> surayat) {

        TranslateText tt2 = new TranslateText(activity, null, null, null, surayat, false, G.HighLightTextColor);
        return tt2.loadAyat();

    }

    /**
     * Loads words on first call and reloads them whenever the cached list is empty, so an empty
     * result is fetched again next time.
     */
    public ArrayList<QuranWord> getWords() {
        if (this.words == null || this.words.size() == 0)
            this.words = QuranWord.getAyeWords(this.suraye);
        return this.words;
    }

    /**
     * Joins the words once and caches the result; an empty string counts as unset and is rebuilt.
     */
    public String getAyeText() {
        if (this.ayeText == null || this.ayeText.equals("")) {
            this.ayeText = QuranWord.words2Text(getWords());

        }
        return this.ayeText;
    }

    /**
     * Linear scan comparing keys with equals; it returns false for an empty list.
     */
    public static boolean hasSuraye(ArrayList<QuranAye> ayat, String suraye) {
        for (int i = 0; i < ayat.size(); i++) {
            if (ayat.get(i).suraye.equals(suraye)) return true;
        }
        return false;
    }

    /**
     * Counts the distinct pages that hold verses of the given sure; the outer count query returns
     * one row, so the loop runs once.
     */
    public static int getPageCount(Activity activity, Sure sure) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor;
        int pageCount = 0;
        cursor = quranDatabase.getReadableDatabase().rawQuery(
                "select count(*) from (Select distinct a_page from Aye  where  s_id=" + sure.NumbOfSure + ")", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pageCount = cursor.getInt(0);
            }

        }
        cursor.close();
        quranDatabase.closeDataBase();

        return pageCount;
    }

    /**
     * Counts the sure's pages whose expected file name, "P" plus the page number plus ".OPG" (page
     * 5 gives "P5.OPG"), appears in fileList.
     */
    public static int getExistPageCount(Activity activity, ArrayList<String> fileList, Sure sure) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor;
        int existPageCount = 0;
        cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select distinct a_page from Aye  where  s_id=" + sure.NumbOfSure, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (fileList.contains("P" + cursor.getInt(0) + ".OPG"))
                    existPageCount++;
            }

        }
        cursor.close();
        quranDatabase.closeDataBase();

        return existPageCount;
    }

    /**
     * For each page of the sure, asks Utills.fileExist to find "P<page>.OPG" in dirs with the
     * given extension, and keeps the non-null results.
     */
    public static ArrayList<File> getExistPageFile(Activity activity, String[] dirs, String extension, Sure sure) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor;
        ArrayList<File> files = new ArrayList<>();
        cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select distinct a_page from Aye  where  s_id=" + sure.NumbOfSure, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                File file = Utills.fileExist(dirs, extension, "P" + cursor.getInt(0) + ".OPG");
                if (file != null)
                    files.add(file);
            }

        }
        cursor.close();
        quranDatabase.closeDataBase();

        return files;
    }

    /**
     * Lists the expected page file names missing from fileList; a null sure drops the where
     * clause, so every page in the table is checked.
     */
    public static ArrayList<String> getNotExistFileList(Activity activity, ArrayList<String> fileList, Sure sure) {
        QuranDatabase quranDatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor;
        String sql = (sure == null) ? "" : " where  s_id=" + sure.NumbOfSure;
        ArrayList<String> notExistedFiles = new ArrayList<>();
        cursor = quranDatabase.getReadableDatabase().rawQuery(
                "Select distinct a_page from Aye  " + sql, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String pageFile = "P" + cursor.getInt(0) + ".OPG";
                if (!fileList.contains(pageFile))
                    notExistedFiles.add(pageFile);
            }

        }
        cursor.close();
        quranDatabase.closeDataBase();

        return notExistedFiles;
    }
}
