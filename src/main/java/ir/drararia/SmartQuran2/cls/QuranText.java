/*
 * Holds one verse row and reads verse text from the Quran table. getAye fetches the column that
 * getTextFiled picks for a sure/aye pair, and normalizeText rewrites characters for a font number.
 * getTextByPage left-joins the table named by the current translator's folder to build a page's
 * verses. For suras other than 1 and 9 it adds a fixed translation line before the first verse,
 * and it appends the verse number to each translation. It needs DatabaseHelper.myDataBase open and
 * G.CurrentFullTranslator set.
 */
package ir.drararia.SmartQuran2.cls;

import android.database.Cursor;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;

public class QuranText {
    public int soorenumber;
    public int radif;
    public int payanAye;
    public int AyeNumbe;
    public String Txt, SearchTxt;
    public String Tarjome;
    public int Page;
    public String AudioName;
    public int Joz;
    public int Hizb;
    public int HizbStart;

    public QuranText(int soorenumber, int radif, int payanAye, int AyeNumbe, String Txt, String SearchTxt, String Tarjome, int Page, String AudioName, int Joz, int Hizb, int HizbStart) {
        this.soorenumber = soorenumber;
        this.radif = radif;
        this.payanAye = payanAye;
        this.AyeNumbe = AyeNumbe;
        this.Txt = Txt;
        this.SearchTxt = SearchTxt;
        this.Tarjome = Tarjome;
        this.Page = Page;
        this.AudioName = AudioName;

        this.Joz = Joz;
        this.Hizb = Hizb;
        this.HizbStart = HizbStart;
    }

    /**
     * Returns "" when no row matches. Otherwise it returns the first row's value from the column
     * getTextFiled(type) names.
     */
    public static String getAye(int sure, int aye, int type) {
        String retstr = "";

        Cursor curAye = DatabaseHelper.myDataBase.rawQuery("Select  * from Quran where  ayenumb=" + aye + " and soore=" + sure, null);
        if (curAye.getCount() > 0) {
            curAye.moveToNext();

            retstr = curAye.getString(curAye.getColumnIndex(QuranText.getTextFiled(type)));
        }
        return retstr;
    }

    // Adapts the text to glyphs that the selected font can render
    public static String normalizeText(String src, int font)
    {
        String dest = src;
        // Each font number gets its own set of rules. Font 2 gets all three replacements, font 6
        // only the removal in the last rule, and font 0 none.
        if (font == 2 || font == 3 || font == 4 || font == 5 || font == 7 || font == 8)
            dest = dest.replace("\ufd3f", ")").replace("\ufd3e", "(");
        if (font == 1 || font == 2 || font == 3 || font == 4 || font == 5 || font == 8)
            dest = dest.replace("\u0671", "\u0627");
        if (font != 0)
            dest = dest.replace("\u06ed", "");
        return dest;
    }

    /**
     * Type 0 and type 2 pick their own columns. Type 1 and any other value fall back to "text".
     */
    public static String getTextFiled(int type) {
        String filedName = "text";
        switch (type) {
            case 0:
                filedName = "simple_text";
                break;
            case 1:
                filedName = "text";
                break;
            case 2:
                filedName = "full_text";
                break;
        }

        return filedName;
    }

    public static ArrayList<QuranText> getTextByPage(int page) {
        ArrayList<QuranText> matnAyeha = new ArrayList<>();
        // The translator folder, with every "/" removed, becomes the joined table name in the SQL
        // below.
        String Motarjem =  G.CurrentFullTranslator.folder.replace("/", "");

        Cursor cur = DatabaseHelper.myDataBase.rawQuery("Select  * from Quran  left join " + Motarjem + " on ayenumb=verse and soore=chapter  where page=" + page + " order by Soore asc", null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext())
            {
                String TarjomeBesmellah="";

                // Only rows whose Aye column is 1, outside suras 1 and 9, get a prefix. A
                // translator other than the three named gets a prefix of just a newline.
                if(cur.getInt(cur.getColumnIndex("Aye"))==1 && cur.getInt(cur.getColumnIndex("Soore"))!=9 && cur.getInt(cur.getColumnIndex("Soore"))!=1)
                {
                    if(Motarjem.equals("fa_fooladvand"))
                      TarjomeBesmellah="\u0628\u0647 \u0646\u0627\u0645 \u062e\u062f\u0627\u0648\u0646\u062f \u0631\u062d\u0645\u062a\u06af\u0631 \u0645\u0647\u0631\u0628\u0627\u0646";
                    else if(Motarjem.equals("MakaremKabiri"))
                        TarjomeBesmellah="\u0628\u0647 \u0646\u0627\u0645 \u062e\u062f\u0627\u0648\u0646\u062f \u0628\u062e\u0634\u0646\u062f\u0647 \u0628\u062e\u0634\u0627\u06cc\u0634\u06af\u0631";
                    else if(Motarjem.equals("fa_moezzi"))
                        TarjomeBesmellah="\u0628\u0646\u0627\u0645 \u062e\u062f\u0627\u0648\u0646\u062f \u0628\u062e\u0634\u0627\u06cc\u0646\u062f\u0647 \u0645\u0647\u0631\u0628\u0627\u0646\u200c";
                    TarjomeBesmellah+="\n";
                }

                // The translation is the prefix, then tr, then " (" plus AyeNumb passed through
                // Utills.ReplaceAdadFarsi, then ")". The Aye column goes into payanAye and AyeNumb
                // into AyeNumbe.
                QuranText mAye = new QuranText(cur.getInt(cur.getColumnIndex("Soore")), cur.getInt(cur.getColumnIndex("Radif")), cur.getInt(cur.getColumnIndex("Aye")), cur.getInt(cur.getColumnIndex("AyeNumb")), cur.getString(cur.getColumnIndex("text")),
                        cur.getString(cur.getColumnIndex("search_text")), TarjomeBesmellah + cur.getString(cur.getColumnIndex("tr")) + " (" + Utills.ReplaceAdadFarsi("" + cur.getInt(cur.getColumnIndex("AyeNumb"))) + ")", cur.getInt(cur.getColumnIndex("Page")), cur.getString(cur.getColumnIndex("audio")), cur.getInt(cur.getColumnIndex("Juz")), cur.getInt(cur.getColumnIndex("Hizb")), cur.getInt(cur.getColumnIndex("HizbStart")));
                matnAyeha.add(mAye);
            }
        }
        cur.close();
        return matnAyeha;
    }
}
