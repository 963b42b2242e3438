/*
 * Reads word rows from the words_taha table of the SmartQuran SQLite database, turns them into
 * QuranWord objects, and builds glyph strings for a page or a single line. Each query method opens
 * its own QuranDatabase, reads through a Cursor, maps the same ten columns into the constructor,
 * and then closes both the cursor and the helper, so no connection or cursor is kept between
 * calls. Rows can be looked up by word id, by a_id, by a_id plus a playback second, by page and
 * s_id, or by page and w_line. The text helpers either join the text of chosen word types, or cast
 * each row's w_unicode value to one char and join these per line or per page. Two methods hold
 * layout data in local arrays and never touch the database. getValidLineStr chains
 * getFirstValidLine into getLineWords.
 */
package ir.drararia.SmartQuran2.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One words_taha row held in memory, with public mutable fields. In this file, every instance is
 * built by a factory method from the current cursor row; the three trailing fields are not read
 * from the database.
 */
public class QuranWord {

    /**
     * Filled from the w_id column. getWord looks up a single row by this value.
     */
    public int wordId;
    /**
     * Filled from the a_id column and kept as text. getAyeWords, getWordsByFilter and
     * getWordsBySecond all filter on that same column by binding a string argument.
     */
    public String suraye;
    /**
     * Filled from whichever column QuranAye.getTextFiled() names, so the stored text variant
     * depends on that call. words2Text and getWordsByFilter work on this value.
     */
    public String text;
    /**
     * startTime and endTime come from w_start and w_end. getWordsBySecond matches a row when
     * w_start <= second < w_end, so the end value itself is excluded.
     */
    public int startTime;
    public int endTime;
    /**
     * meaningWords is filled from w_meaningAR and meaningFa from w_meaningFA. Nothing in this
     * class reads either one.
     */
    public String meaningWords;
    public String meaningFa;
    /**
     * Filled from w_type. words2Text keeps only types 1 and 6, and the filter and second queries
     * drop type 3 in SQL.
     */
    public int wordType;
    /**
     * Filled from w_unicode. getLineWords and getPageWords read the same column straight from the
     * cursor and cast it to char, which keeps only its low 16 bits.
     */
    public int unicode;
    /**
     * Filled from w_line. getPageWords starts a new output line whenever this value changes
     * between consecutive rows.
     */
    public int line;
    
    /**
     * Defaults to false. Nothing in this class reads or writes it.
     */
    public boolean isPressed;


    /**
     * start and end are both initialised to -1, and nothing in this class assigns them, so every
     * instance built here carries -1 for both.
     */
    public int start=-1;
    public int end=-1;


    /**
     * The parameter order matches the column order used by every factory: w_id, a_id, text column,
     * w_start, w_end, w_meaningAR, w_meaningFA, w_type, w_unicode, w_line. Values are stored as
     * given with no checks, so nulls from the cursor pass straight through. Changing the schema
     * means editing all five cursor-to-object blocks in this file.
     */
    public QuranWord(int wordId,String suraye,String text, int startTime, int endTime,String meaningWords,String meaningFa,int wordType,int unicode,int line) {
        this.wordId = wordId;
        this.suraye=suraye;
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
        this.meaningWords = meaningWords;
        this.meaningFa = meaningFa;
        this.wordType = wordType;
        this.unicode=unicode;
        this.line=line;
    }

    /**
     * Returns the first row whose w_id equals wordId, or null when no row matches. The int is
     * placed directly into the SQL text instead of being bound, which is possible only because it
     * is a number.
     */
    public  static QuranWord getWord(int wordId){
        // A fresh helper is made for this call. It is released by closeDataBase on both return
        // paths below.
        QuranDatabase helper=new QuranDatabase(null,"SmartQuran");
        SQLiteDatabase database=helper.getReadableDatabase();
        Cursor cursor=database.rawQuery("Select * from words_taha "+" where w_id="+wordId,null);
        // When there are no rows, execution skips to the null return. If several rows share the
        // id, only the first one is used.
        if (cursor.getCount()>0){
            // A new cursor sits before its first row, so this move is required. Reading a column
            // without it throws CursorIndexOutOfBoundsException.
            cursor.moveToFirst();
            QuranWord word=new QuranWord(
                    cursor.getInt(cursor.getColumnIndex("w_id")),
                    cursor.getString(cursor.getColumnIndex("a_id")),
                    cursor.getString(cursor.getColumnIndex(QuranAye.getTextFiled())),
                    cursor.getInt(cursor.getColumnIndex("w_start")),
                    cursor.getInt(cursor.getColumnIndex("w_end")),
                    cursor.getString(cursor.getColumnIndex("w_meaningAR")),
                    cursor.getString(cursor.getColumnIndex("w_meaningFA")),
                    cursor.getInt(cursor.getColumnIndex("w_type")),
                    cursor.getInt(cursor.getColumnIndex("w_unicode")),
                    cursor.getInt(cursor.getColumnIndex("w_line"))
            );
            // The cursor and the helper are closed before the word is returned. The no-match path
            // below repeats the same two steps.
            cursor.close();
            helper.closeDataBase();
            return word;
        }
        cursor.close();
        helper.closeDataBase();
        return null;
    }

    /**
     * Returns every word whose a_id equals ayeId, in the order the query yields them. ayeId is
     * bound as a ? argument, and String.valueOf turns a null reference into the text "null", which
     * is then matched literally.
     */
    public static ArrayList<QuranWord> getAyeWords(String ayeId) {
        QuranDatabase helper = new QuranDatabase(null, "SmartQuran");
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("Select * from words_taha "+" where a_id=?", new String[]{String.valueOf(ayeId)});
        ArrayList<QuranWord> words=new ArrayList<>();
        // With no rows the method returns an empty list rather than null, unlike getWord.
        if (cursor.getCount() > 0) {
            // moveToNext steps from the before-first position onto row one, so every row is
            // visited exactly once.
            while (cursor.moveToNext()){
                QuranWord word=new QuranWord(
                        cursor.getInt(cursor.getColumnIndex("w_id")),
                        cursor.getString(cursor.getColumnIndex("a_id")),
                        cursor.getString(cursor.getColumnIndex(QuranAye.getTextFiled())),
                        cursor.getInt(cursor.getColumnIndex("w_start")),
                        cursor.getInt(cursor.getColumnIndex("w_end")),
                        cursor.getString(cursor.getColumnIndex("w_meaningAR")),
                        cursor.getString(cursor.getColumnIndex("w_meaningFA")),
                        cursor.getInt(cursor.getColumnIndex("w_type")),
                        cursor.getInt(cursor.getColumnIndex("w_unicode")),
                        cursor.getInt(cursor.getColumnIndex("w_line"))
                );
                words.add(word);

            }

        }
        // The list is already filled, so closing the cursor and the helper here does not affect
        // the result.
        cursor.close();
        helper.closeDataBase();
        return words;
    }


    /**
     * Joins the text of the given words, separated by single spaces, keeping only words of type 1
     * or 6. For example, texts A(type 1), B(type 3), C(type 6) give "A C".
     */
    public static String words2Text(ArrayList<QuranWord> words) {
        String txt="";
        for (QuranWord word:words){
            // Words of any other type add nothing, not even a space, so skipped words leave no
            // gaps in the result. A null text in a kept word is appended as the four characters
            // "null".
            if ((word.wordType==1)||(word.wordType==6)){
                txt+=(word.text+" ");
            }
        }
        // trim removes the trailing space added after the last kept word. An empty list, or a list
        // with no type 1 or 6 words, gives "".
        return txt.trim();
    }

    /**
     * Loads every non-type-3 word whose a_id equals suraye, then keeps those whose normalised text
     * contains any of the space-separated terms in word. The cursor stays open until the Java-side
     * matching is finished.
     */
    public static ArrayList<QuranWord> getWordsByFilter(String suraye,String word) {
        QuranDatabase helper = new QuranDatabase(null, "SmartQuran");
        SQLiteDatabase database = helper.getReadableDatabase();
        // Type 3 rows are removed in SQL, so they can never match a term.
        String query="select * from words_taha"+" where  "+" a_id=? and w_type<>3";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(suraye)});
        ArrayList<QuranWord> words=new ArrayList<>();
        ArrayList<QuranWord> filteredWords=new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()){
                QuranWord ayeWord=new QuranWord(
                        cursor.getInt(cursor.getColumnIndex("w_id")),
                        cursor.getString(cursor.getColumnIndex("a_id")),
                        cursor.getString(cursor.getColumnIndex(QuranAye.getTextFiled())),
                        cursor.getInt(cursor.getColumnIndex("w_start")),
                        cursor.getInt(cursor.getColumnIndex("w_end")),
                        cursor.getString(cursor.getColumnIndex("w_meaningAR")),
                        cursor.getString(cursor.getColumnIndex("w_meaningFA")),
                        cursor.getInt(cursor.getColumnIndex("w_type")),
                        cursor.getInt(cursor.getColumnIndex("w_unicode")),
                        cursor.getInt(cursor.getColumnIndex("w_line"))
                );
                words.add(ayeWord);

            }


        }

        // Splitting on one space keeps interior empty terms: "a  b" gives ["a","","b"]. Since
        // every string contains "", an empty term, or an empty word argument, matches every loaded
        // row.
        String[] filters=word.split(" ");
        // Terms form the outer loop, so results are grouped by term in row order. A word that
        // matches two terms is added twice.
        for (int i=0;i<filters.length;i++){
            for (int j=0;j<words.size();j++){
                String w=words.get(j).text;
                // Only the stored text is normalised here, folding letter variants and alef forms
                // to one form each. The filter terms are compared exactly as given. This
                // normalisation is redone for every term.
                w=w.replace('ي','ی').replace('ى','ی').replace('ک','ك');
                w=w.replace("إ","ا").replace("أ","ا").replace("آ","ا");
                // strip tatweel, harakat and Quranic annotation marks
                for (int k=0;k<34;k++){
                    // 34 is the length of the literal, so each pass takes one single-character
                    // substring and removes every occurrence of it from w. A bound larger than the
                    // literal's length would throw StringIndexOutOfBoundsException.
                    w=w.replace("\u0640\u06db\u06d9\u06e6\u06d8\u06e5\u0654\u0653\u06e2\u064b\u06ec\u06dc\u06e3\u0655\u06e7\u06e8\u06ed\u06eb\u06ea\u06e9\u06df\u06e0\u064c\u064d\u064e\u064f\u0650\u0652\u0651\u0670\u06de\u06d6\u06d7\u06da".substring(k,k+1),"");
                }

                // This is a plain substring test on the cleaned text. For example, a term of two
                // letters matches any word that contains those two letters next to each other,
                // wherever they appear in the word.
                if (w.contains(filters[i])){
                    filteredWords.add(words.get(j));
                }
            }
        }

        // Every row was already copied into words, so closing here, after the matching, leaves the
        // result unchanged.
        cursor.close();
        helper.closeDataBase();
        return filteredWords;
    }


    /**
     * Returns the non-type-3 words of suraye whose time span covers the given second, usually zero
     * or one word per aligned span.
     */
    public static ArrayList<QuranWord> getWordsBySecond(String suraye,int second){

        QuranDatabase helper=new QuranDatabase(null,"SmartQuran");
        SQLiteDatabase database=helper.getReadableDatabase();
        // second is written into the SQL as an int, while suraye is bound. For a word with w_start
        // 10 and w_end 12, the seconds 10 and 11 match but 12 does not, because the end is
        // exclusive.
        String query="select * from words_taha where "+
                " w_start <="+second+
                "  and w_end >"+second+"  and"+
                " a_id=? and w_type<>3";


        // As in the other queries, String.valueOf on a null suraye binds the text "null".
        Cursor cursor=database.rawQuery(query,new String[]{String.valueOf(suraye)});
        ArrayList<QuranWord> words=new ArrayList<>();
        if (cursor.getCount()>0){
            while (cursor.moveToNext()){
                QuranWord word=new QuranWord(
                        cursor.getInt(cursor.getColumnIndex("w_id")),
                        cursor.getString(cursor.getColumnIndex("a_id")),
                        cursor.getString(cursor.getColumnIndex(QuranAye.getTextFiled())),
                        cursor.getInt(cursor.getColumnIndex("w_start")),
                        cursor.getInt(cursor.getColumnIndex("w_end")),
                        cursor.getString(cursor.getColumnIndex("w_meaningAR")),
                        cursor.getString(cursor.getColumnIndex("w_meaningFA")),
                        cursor.getInt(cursor.getColumnIndex("w_type")),
                        cursor.getInt(cursor.getColumnIndex("w_unicode")),
                        cursor.getInt(cursor.getColumnIndex("w_line"))
                );
                words.add(word);

            }
        }

        cursor.close();
        helper.closeDataBase();
        // An empty list means no word spans that second.
        return words;
    }

    /**
     * Returns the integers stored for slot page in a fixed table of 604 slots, one to three values
     * each. No database access is involved.
     */
    public static ArrayList<Integer> getPageParts(int page) {
        // The table is a ragged array rebuilt on every call. Each slot holds between one and three
        // Integer values.
        Integer[][] pages = new Integer[604][];
        // Slot 0 holds a single value. Across the whole table the values never decrease from one
        // slot to the next.
        pages[0] = new Integer[]{1};
        pages[1] = new Integer[]{2};
        pages[2] = new Integer[]{2};
        pages[3] = new Integer[]{2};
        pages[4] = new Integer[]{2};
        pages[5] = new Integer[]{2};
        pages[6] = new Integer[]{2};
        pages[7] = new Integer[]{2};
        pages[8] = new Integer[]{2};
        pages[9] = new Integer[]{2};
        pages[10] = new Integer[]{2};
        pages[11] = new Integer[]{2};
        pages[12] = new Integer[]{2};
        pages[13] = new Integer[]{2};
        pages[14] = new Integer[]{2};
        pages[15] = new Integer[]{2};
        pages[16] = new Integer[]{2};
        pages[17] = new Integer[]{2};
        pages[18] = new Integer[]{2};
        pages[19] = new Integer[]{2};
        pages[20] = new Integer[]{2};
        pages[21] = new Integer[]{2};
        pages[22] = new Integer[]{2};
        pages[23] = new Integer[]{2};
        pages[24] = new Integer[]{2};
        pages[25] = new Integer[]{2};
        pages[26] = new Integer[]{2};
        pages[27] = new Integer[]{2};
        pages[28] = new Integer[]{2};
        pages[29] = new Integer[]{2};
        pages[30] = new Integer[]{2};
        pages[31] = new Integer[]{2};
        pages[32] = new Integer[]{2};
        pages[33] = new Integer[]{2};
        pages[34] = new Integer[]{2};
        pages[35] = new Integer[]{2};
        pages[36] = new Integer[]{2};
        pages[37] = new Integer[]{2};
        pages[38] = new Integer[]{2};
        pages[39] = new Integer[]{2};
        pages[40] = new Integer[]{2};
        pages[41] = new Integer[]{2};
        pages[42] = new Integer[]{2};
        pages[43] = new Integer[]{2};
        pages[44] = new Integer[]{2};
        pages[45] = new Integer[]{2};
        pages[46] = new Integer[]{2};
        pages[47] = new Integer[]{2};
        pages[48] = new Integer[]{2};
        pages[49] = new Integer[]{3};
        pages[50] = new Integer[]{3};
        pages[51] = new Integer[]{3};
        pages[52] = new Integer[]{3};
        pages[53] = new Integer[]{3};
        pages[54] = new Integer[]{3};
        pages[55] = new Integer[]{3};
        pages[56] = new Integer[]{3};
        pages[57] = new Integer[]{3};
        pages[58] = new Integer[]{3};
        pages[59] = new Integer[]{3};
        pages[60] = new Integer[]{3};
        pages[61] = new Integer[]{3};
        pages[62] = new Integer[]{3};
        pages[63] = new Integer[]{3};
        pages[64] = new Integer[]{3};
        pages[65] = new Integer[]{3};
        pages[66] = new Integer[]{3};
        pages[67] = new Integer[]{3};
        pages[68] = new Integer[]{3};
        pages[69] = new Integer[]{3};
        pages[70] = new Integer[]{3};
        pages[71] = new Integer[]{3};
        pages[72] = new Integer[]{3};
        pages[73] = new Integer[]{3};
        pages[74] = new Integer[]{3};
        // This is the first slot with two values. The following slot repeats the second of them,
        // so neighbouring slots can share a value at a boundary.
        pages[75] = new Integer[]{3, 4};
        pages[76] = new Integer[]{4};
        pages[77] = new Integer[]{4};
        pages[78] = new Integer[]{4};
        pages[79] = new Integer[]{4};
        pages[80] = new Integer[]{4};
        pages[81] = new Integer[]{4};
        pages[82] = new Integer[]{4};
        pages[83] = new Integer[]{4};
        pages[84] = new Integer[]{4};
        pages[85] = new Integer[]{4};
        pages[86] = new Integer[]{4};
        pages[87] = new Integer[]{4};
        pages[88] = new Integer[]{4};
        pages[89] = new Integer[]{4};
        pages[90] = new Integer[]{4};
        pages[91] = new Integer[]{4};
        pages[92] = new Integer[]{4};
        pages[93] = new Integer[]{4};
        pages[94] = new Integer[]{4};
        pages[95] = new Integer[]{4};
        pages[96] = new Integer[]{4};
        pages[97] = new Integer[]{4};
        pages[98] = new Integer[]{4};
        pages[99] = new Integer[]{4};
        pages[100] = new Integer[]{4};
        pages[101] = new Integer[]{4};
        pages[102] = new Integer[]{4};
        pages[103] = new Integer[]{4};
        pages[104] = new Integer[]{4};
        pages[105] = new Integer[]{4, 5};
        pages[106] = new Integer[]{5};
        pages[107] = new Integer[]{5};
        pages[108] = new Integer[]{5};
        pages[109] = new Integer[]{5};
        pages[110] = new Integer[]{5};
        pages[111] = new Integer[]{5};
        pages[112] = new Integer[]{5};
        pages[113] = new Integer[]{5};
        pages[114] = new Integer[]{5};
        pages[115] = new Integer[]{5};
        pages[116] = new Integer[]{5};
        pages[117] = new Integer[]{5};
        pages[118] = new Integer[]{5};
        pages[119] = new Integer[]{5};
        pages[120] = new Integer[]{5};
        pages[121] = new Integer[]{5};
        pages[122] = new Integer[]{5};
        pages[123] = new Integer[]{5};
        pages[124] = new Integer[]{5};
        pages[125] = new Integer[]{5};
        pages[126] = new Integer[]{5};
        pages[127] = new Integer[]{6};
        pages[128] = new Integer[]{6};
        pages[129] = new Integer[]{6};
        pages[130] = new Integer[]{6};
        pages[131] = new Integer[]{6};
        pages[132] = new Integer[]{6};
        pages[133] = new Integer[]{6};
        pages[134] = new Integer[]{6};
        pages[135] = new Integer[]{6};
        pages[136] = new Integer[]{6};
        pages[137] = new Integer[]{6};
        pages[138] = new Integer[]{6};
        pages[139] = new Integer[]{6};
        pages[140] = new Integer[]{6};
        pages[141] = new Integer[]{6};
        pages[142] = new Integer[]{6};
        pages[143] = new Integer[]{6};
        pages[144] = new Integer[]{6};
        pages[145] = new Integer[]{6};
        pages[146] = new Integer[]{6};
        pages[147] = new Integer[]{6};
        pages[148] = new Integer[]{6};
        pages[149] = new Integer[]{6};
        pages[150] = new Integer[]{7};
        pages[151] = new Integer[]{7};
        pages[152] = new Integer[]{7};
        pages[153] = new Integer[]{7};
        pages[154] = new Integer[]{7};
        pages[155] = new Integer[]{7};
        pages[156] = new Integer[]{7};
        pages[157] = new Integer[]{7};
        pages[158] = new Integer[]{7};
        pages[159] = new Integer[]{7};
        pages[160] = new Integer[]{7};
        pages[161] = new Integer[]{7};
        pages[162] = new Integer[]{7};
        pages[163] = new Integer[]{7};
        pages[164] = new Integer[]{7};
        pages[165] = new Integer[]{7};
        pages[166] = new Integer[]{7};
        pages[167] = new Integer[]{7};
        pages[168] = new Integer[]{7};
        pages[169] = new Integer[]{7};
        pages[170] = new Integer[]{7};
        pages[171] = new Integer[]{7};
        pages[172] = new Integer[]{7};
        pages[173] = new Integer[]{7};
        pages[174] = new Integer[]{7};
        pages[175] = new Integer[]{7};
        pages[176] = new Integer[]{8};
        pages[177] = new Integer[]{8};
        pages[178] = new Integer[]{8};
        pages[179] = new Integer[]{8};
        pages[180] = new Integer[]{8};
        pages[181] = new Integer[]{8};
        pages[182] = new Integer[]{8};
        pages[183] = new Integer[]{8};
        pages[184] = new Integer[]{8};
        pages[185] = new Integer[]{8};
        pages[186] = new Integer[]{9};
        pages[187] = new Integer[]{9};
        pages[188] = new Integer[]{9};
        pages[189] = new Integer[]{9};
        pages[190] = new Integer[]{9};
        pages[191] = new Integer[]{9};
        pages[192] = new Integer[]{9};
        pages[193] = new Integer[]{9};
        pages[194] = new Integer[]{9};
        pages[195] = new Integer[]{9};
        pages[196] = new Integer[]{9};
        pages[197] = new Integer[]{9};
        pages[198] = new Integer[]{9};
        pages[199] = new Integer[]{9};
        pages[200] = new Integer[]{9};
        pages[201] = new Integer[]{9};
        pages[202] = new Integer[]{9};
        pages[203] = new Integer[]{9};
        pages[204] = new Integer[]{9};
        pages[205] = new Integer[]{9};
        pages[206] = new Integer[]{9, 10};
        pages[207] = new Integer[]{10};
        pages[208] = new Integer[]{10};
        pages[209] = new Integer[]{10};
        pages[210] = new Integer[]{10};
        pages[211] = new Integer[]{10};
        pages[212] = new Integer[]{10};
        pages[213] = new Integer[]{10};
        pages[214] = new Integer[]{10};
        pages[215] = new Integer[]{10};
        pages[216] = new Integer[]{10};
        pages[217] = new Integer[]{10};
        pages[218] = new Integer[]{10};
        pages[219] = new Integer[]{10};
        pages[220] = new Integer[]{10, 11};
        pages[221] = new Integer[]{11};
        pages[222] = new Integer[]{11};
        pages[223] = new Integer[]{11};
        pages[224] = new Integer[]{11};
        pages[225] = new Integer[]{11};
        pages[226] = new Integer[]{11};
        pages[227] = new Integer[]{11};
        pages[228] = new Integer[]{11};
        pages[229] = new Integer[]{11};
        pages[230] = new Integer[]{11};
        pages[231] = new Integer[]{11};
        pages[232] = new Integer[]{11};
        pages[233] = new Integer[]{11};
        pages[234] = new Integer[]{11, 12};
        pages[235] = new Integer[]{12};
        pages[236] = new Integer[]{12};
        pages[237] = new Integer[]{12};
        pages[238] = new Integer[]{12};
        pages[239] = new Integer[]{12};
        pages[240] = new Integer[]{12};
        pages[241] = new Integer[]{12};
        pages[242] = new Integer[]{12};
        pages[243] = new Integer[]{12};
        pages[244] = new Integer[]{12};
        pages[245] = new Integer[]{12};
        pages[246] = new Integer[]{12};
        pages[247] = new Integer[]{12};
        pages[248] = new Integer[]{13};
        pages[249] = new Integer[]{13};
        pages[250] = new Integer[]{13};
        pages[251] = new Integer[]{13};
        pages[252] = new Integer[]{13};
        pages[253] = new Integer[]{13};
        pages[254] = new Integer[]{13, 14};
        pages[255] = new Integer[]{14};
        pages[256] = new Integer[]{14};
        pages[257] = new Integer[]{14};
        pages[258] = new Integer[]{14};
        pages[259] = new Integer[]{14};
        pages[260] = new Integer[]{14};
        pages[261] = new Integer[]{15};
        pages[262] = new Integer[]{15};
        pages[263] = new Integer[]{15};
        pages[264] = new Integer[]{15};
        pages[265] = new Integer[]{15};
        pages[266] = new Integer[]{15, 16};
        pages[267] = new Integer[]{16};
        pages[268] = new Integer[]{16};
        pages[269] = new Integer[]{16};
        pages[270] = new Integer[]{16};
        pages[271] = new Integer[]{16};
        pages[272] = new Integer[]{16};
        pages[273] = new Integer[]{16};
        pages[274] = new Integer[]{16};
        pages[275] = new Integer[]{16};
        pages[276] = new Integer[]{16};
        pages[277] = new Integer[]{16};
        pages[278] = new Integer[]{16};
        pages[279] = new Integer[]{16};
        pages[280] = new Integer[]{16};
        pages[281] = new Integer[]{17};
        pages[282] = new Integer[]{17};
        pages[283] = new Integer[]{17};
        pages[284] = new Integer[]{17};
        pages[285] = new Integer[]{17};
        pages[286] = new Integer[]{17};
        pages[287] = new Integer[]{17};
        pages[288] = new Integer[]{17};
        pages[289] = new Integer[]{17};
        pages[290] = new Integer[]{17};
        pages[291] = new Integer[]{17};
        pages[292] = new Integer[]{17, 18};
        pages[293] = new Integer[]{18};
        pages[294] = new Integer[]{18};
        pages[295] = new Integer[]{18};
        pages[296] = new Integer[]{18};
        pages[297] = new Integer[]{18};
        pages[298] = new Integer[]{18};
        pages[299] = new Integer[]{18};
        pages[300] = new Integer[]{18};
        pages[301] = new Integer[]{18};
        pages[302] = new Integer[]{18};
        pages[303] = new Integer[]{18};
        pages[304] = new Integer[]{19};
        pages[305] = new Integer[]{19};
        pages[306] = new Integer[]{19};
        pages[307] = new Integer[]{19};
        pages[308] = new Integer[]{19};
        pages[309] = new Integer[]{19};
        pages[310] = new Integer[]{19};
        pages[311] = new Integer[]{19, 20};
        pages[312] = new Integer[]{20};
        pages[313] = new Integer[]{20};
        pages[314] = new Integer[]{20};
        pages[315] = new Integer[]{20};
        pages[316] = new Integer[]{20};
        pages[317] = new Integer[]{20};
        pages[318] = new Integer[]{20};
        pages[319] = new Integer[]{20};
        pages[320] = new Integer[]{20};
        pages[321] = new Integer[]{21};
        pages[322] = new Integer[]{21};
        pages[323] = new Integer[]{21};
        pages[324] = new Integer[]{21};
        pages[325] = new Integer[]{21};
        pages[326] = new Integer[]{21};
        pages[327] = new Integer[]{21};
        pages[328] = new Integer[]{21};
        pages[329] = new Integer[]{21};
        pages[330] = new Integer[]{21, 22};
        pages[331] = new Integer[]{22};
        pages[332] = new Integer[]{22};
        pages[333] = new Integer[]{22};
        pages[334] = new Integer[]{22};
        pages[335] = new Integer[]{22};
        pages[336] = new Integer[]{22};
        pages[337] = new Integer[]{22};
        pages[338] = new Integer[]{22};
        pages[339] = new Integer[]{22};
        pages[340] = new Integer[]{22, 23};
        pages[341] = new Integer[]{23};
        pages[342] = new Integer[]{23};
        pages[343] = new Integer[]{23};
        pages[344] = new Integer[]{23};
        pages[345] = new Integer[]{23};
        pages[346] = new Integer[]{23};
        pages[347] = new Integer[]{23};
        pages[348] = new Integer[]{23, 24};
        pages[349] = new Integer[]{24};
        pages[350] = new Integer[]{24};
        pages[351] = new Integer[]{24};
        pages[352] = new Integer[]{24};
        pages[353] = new Integer[]{24};
        pages[354] = new Integer[]{24};
        pages[355] = new Integer[]{24};
        pages[356] = new Integer[]{24};
        pages[357] = new Integer[]{24};
        pages[358] = new Integer[]{24, 25};
        pages[359] = new Integer[]{25};
        pages[360] = new Integer[]{25};
        pages[361] = new Integer[]{25};
        pages[362] = new Integer[]{25};
        pages[363] = new Integer[]{25};
        pages[364] = new Integer[]{25};
        pages[365] = new Integer[]{25, 26};
        pages[366] = new Integer[]{26};
        pages[367] = new Integer[]{26};
        pages[368] = new Integer[]{26};
        pages[369] = new Integer[]{26};
        pages[370] = new Integer[]{26};
        pages[371] = new Integer[]{26};
        pages[372] = new Integer[]{26};
        pages[373] = new Integer[]{26};
        pages[374] = new Integer[]{26};
        pages[375] = new Integer[]{26, 27};
        pages[376] = new Integer[]{27};
        pages[377] = new Integer[]{27};
        pages[378] = new Integer[]{27};
        pages[379] = new Integer[]{27};
        pages[380] = new Integer[]{27};
        pages[381] = new Integer[]{27};
        pages[382] = new Integer[]{27};
        pages[383] = new Integer[]{27};
        pages[384] = new Integer[]{27, 28};
        pages[385] = new Integer[]{28};
        pages[386] = new Integer[]{28};
        pages[387] = new Integer[]{28};
        pages[388] = new Integer[]{28};
        pages[389] = new Integer[]{28};
        pages[390] = new Integer[]{28};
        pages[391] = new Integer[]{28};
        pages[392] = new Integer[]{28};
        pages[393] = new Integer[]{28};
        pages[394] = new Integer[]{28};
        pages[395] = new Integer[]{28, 29};
        pages[396] = new Integer[]{29};
        pages[397] = new Integer[]{29};
        pages[398] = new Integer[]{29};
        pages[399] = new Integer[]{29};
        pages[400] = new Integer[]{29};
        pages[401] = new Integer[]{29};
        pages[402] = new Integer[]{29};
        pages[403] = new Integer[]{29, 30};
        pages[404] = new Integer[]{30};
        pages[405] = new Integer[]{30};
        pages[406] = new Integer[]{30};
        pages[407] = new Integer[]{30};
        pages[408] = new Integer[]{30};
        pages[409] = new Integer[]{30};
        pages[410] = new Integer[]{31};
        pages[411] = new Integer[]{31};
        pages[412] = new Integer[]{31};
        pages[413] = new Integer[]{31, 32};
        pages[414] = new Integer[]{32};
        pages[415] = new Integer[]{32};
        pages[416] = new Integer[]{32, 33};
        pages[417] = new Integer[]{33};
        pages[418] = new Integer[]{33};
        pages[419] = new Integer[]{33};
        pages[420] = new Integer[]{33};
        pages[421] = new Integer[]{33};
        pages[422] = new Integer[]{33};
        pages[423] = new Integer[]{33};
        pages[424] = new Integer[]{33};
        pages[425] = new Integer[]{33};
        pages[426] = new Integer[]{33};
        pages[427] = new Integer[]{34};
        pages[428] = new Integer[]{34};
        pages[429] = new Integer[]{34};
        pages[430] = new Integer[]{34};
        pages[431] = new Integer[]{34};
        pages[432] = new Integer[]{34};
        pages[433] = new Integer[]{34, 35};
        pages[434] = new Integer[]{35};
        pages[435] = new Integer[]{35};
        pages[436] = new Integer[]{35};
        pages[437] = new Integer[]{35};
        pages[438] = new Integer[]{35};
        pages[439] = new Integer[]{35, 36};
        pages[440] = new Integer[]{36};
        pages[441] = new Integer[]{36};
        pages[442] = new Integer[]{36};
        pages[443] = new Integer[]{36};
        pages[444] = new Integer[]{36, 37};
        pages[445] = new Integer[]{37};
        pages[446] = new Integer[]{37};
        pages[447] = new Integer[]{37};
        pages[448] = new Integer[]{37};
        pages[449] = new Integer[]{37};
        pages[450] = new Integer[]{37};
        pages[451] = new Integer[]{37, 38};
        pages[452] = new Integer[]{38};
        pages[453] = new Integer[]{38};
        pages[454] = new Integer[]{38};
        pages[455] = new Integer[]{38};
        pages[456] = new Integer[]{38};
        pages[457] = new Integer[]{38, 39};
        pages[458] = new Integer[]{39};
        pages[459] = new Integer[]{39};
        pages[460] = new Integer[]{39};
        pages[461] = new Integer[]{39};
        pages[462] = new Integer[]{39};
        pages[463] = new Integer[]{39};
        pages[464] = new Integer[]{39};
        pages[465] = new Integer[]{39};
        pages[466] = new Integer[]{39, 40};
        pages[467] = new Integer[]{40};
        pages[468] = new Integer[]{40};
        pages[469] = new Integer[]{40};
        pages[470] = new Integer[]{40};
        pages[471] = new Integer[]{40};
        pages[472] = new Integer[]{40};
        pages[473] = new Integer[]{40};
        pages[474] = new Integer[]{40};
        pages[475] = new Integer[]{40};
        pages[476] = new Integer[]{41};
        pages[477] = new Integer[]{41};
        pages[478] = new Integer[]{41};
        pages[479] = new Integer[]{41};
        pages[480] = new Integer[]{41};
        pages[481] = new Integer[]{41};
        pages[482] = new Integer[]{42};
        pages[483] = new Integer[]{42};
        pages[484] = new Integer[]{42};
        pages[485] = new Integer[]{42};
        pages[486] = new Integer[]{42};
        pages[487] = new Integer[]{42};
        pages[488] = new Integer[]{42, 43};
        pages[489] = new Integer[]{43};
        pages[490] = new Integer[]{43};
        pages[491] = new Integer[]{43};
        pages[492] = new Integer[]{43};
        pages[493] = new Integer[]{43};
        pages[494] = new Integer[]{43};
        pages[495] = new Integer[]{44};
        pages[496] = new Integer[]{44};
        pages[497] = new Integer[]{44, 45};
        pages[498] = new Integer[]{45};
        pages[499] = new Integer[]{45};
        pages[500] = new Integer[]{45};
        pages[501] = new Integer[]{45, 46};
        pages[502] = new Integer[]{46};
        pages[503] = new Integer[]{46};
        pages[504] = new Integer[]{46};
        pages[505] = new Integer[]{46, 47};
        pages[506] = new Integer[]{47};
        pages[507] = new Integer[]{47};
        pages[508] = new Integer[]{47};
        pages[509] = new Integer[]{47};
        pages[510] = new Integer[]{48};
        pages[511] = new Integer[]{48};
        pages[512] = new Integer[]{48};
        pages[513] = new Integer[]{48};
        pages[514] = new Integer[]{48, 49};
        pages[515] = new Integer[]{49};
        pages[516] = new Integer[]{49};
        pages[517] = new Integer[]{50};
        pages[518] = new Integer[]{50};
        pages[519] = new Integer[]{50, 51};
        pages[520] = new Integer[]{51};
        pages[521] = new Integer[]{51};
        pages[522] = new Integer[]{51, 52};
        pages[523] = new Integer[]{52};
        pages[524] = new Integer[]{52, 53};
        pages[525] = new Integer[]{53};
        pages[526] = new Integer[]{53};
        pages[527] = new Integer[]{53, 54};
        pages[528] = new Integer[]{54};
        pages[529] = new Integer[]{54};
        pages[530] = new Integer[]{54, 55};
        pages[531] = new Integer[]{55};
        pages[532] = new Integer[]{55};
        pages[533] = new Integer[]{55, 56};
        pages[534] = new Integer[]{56};
        pages[535] = new Integer[]{56};
        pages[536] = new Integer[]{56, 57};
        pages[537] = new Integer[]{57};
        pages[538] = new Integer[]{57};
        pages[539] = new Integer[]{57};
        pages[540] = new Integer[]{57};
        pages[541] = new Integer[]{58};
        pages[542] = new Integer[]{58};
        pages[543] = new Integer[]{58};
        pages[544] = new Integer[]{58, 59};
        pages[545] = new Integer[]{59};
        pages[546] = new Integer[]{59};
        pages[547] = new Integer[]{59, 60};
        pages[548] = new Integer[]{60};
        pages[549] = new Integer[]{60};
        pages[550] = new Integer[]{60, 61};
        pages[551] = new Integer[]{61};
        pages[552] = new Integer[]{62};
        pages[553] = new Integer[]{62, 63};
        // Some slots, like this one, hold two values that differ from both neighbours' single
        // values.
        pages[554] = new Integer[]{63, 64};
        pages[555] = new Integer[]{64};
        pages[556] = new Integer[]{64, 65};
        pages[557] = new Integer[]{65};
        pages[558] = new Integer[]{65};
        pages[559] = new Integer[]{66};
        pages[560] = new Integer[]{66};
        pages[561] = new Integer[]{67};
        pages[562] = new Integer[]{67};
        pages[563] = new Integer[]{67, 68};
        pages[564] = new Integer[]{68};
        pages[565] = new Integer[]{68, 69};
        pages[566] = new Integer[]{69};
        pages[567] = new Integer[]{69, 70};
        pages[568] = new Integer[]{70};
        pages[569] = new Integer[]{70, 71};
        pages[570] = new Integer[]{71};
        pages[571] = new Integer[]{72};
        pages[572] = new Integer[]{72};
        pages[573] = new Integer[]{73};
        pages[574] = new Integer[]{73, 74};
        pages[575] = new Integer[]{74};
        pages[576] = new Integer[]{74, 75};
        pages[577] = new Integer[]{75, 76};
        pages[578] = new Integer[]{76};
        pages[579] = new Integer[]{76, 77};
        pages[580] = new Integer[]{77};
        pages[581] = new Integer[]{78};
        pages[582] = new Integer[]{78, 79};
        pages[583] = new Integer[]{79, 80};
        pages[584] = new Integer[]{80};
        pages[585] = new Integer[]{81, 82};
        pages[586] = new Integer[]{82, 83};
        pages[587] = new Integer[]{83};
        pages[588] = new Integer[]{83, 84};
        pages[589] = new Integer[]{85, 86};
        pages[590] = new Integer[]{86, 87};
        pages[591] = new Integer[]{87, 88};
        pages[592] = new Integer[]{89};
        // This is the first of the slots holding three values. Only the final group of slots has
        // three.
        pages[593] = new Integer[]{89, 90, 91};
        pages[594] = new Integer[]{91, 92};
        pages[595] = new Integer[]{92, 93, 94};
        pages[596] = new Integer[]{95, 96};
        pages[597] = new Integer[]{97, 98};
        pages[598] = new Integer[]{98, 99, 100};
        pages[599] = new Integer[]{100, 101, 102};
        pages[600] = new Integer[]{103, 104, 105};
        pages[601] = new Integer[]{106, 107, 108};
        pages[602] = new Integer[]{109, 110, 111};
        pages[603] = new Integer[]{112, 113, 114};
        // The argument is used directly as the array index, so valid input is 0 to 603. Any other
        // value throws ArrayIndexOutOfBoundsException.
        Integer[] foundPage = pages[page];
        ArrayList<Integer> returnePages = new ArrayList<>();
        // The values are copied into a new list, so a caller can modify the returned list without
        // affecting any later call.
        for (int i = 0; i < foundPage.length; i++) {
            returnePages.add(foundPage[i]);
        }
        return returnePages;
    }

    /**
     * Returns the words on page page_number that belong to rows of Aye with s_id equal to
     * sure_number, found by joining Aye and Words_taha on a_id. Both numbers are concatenated into
     * the SQL.
     */
    public static ArrayList<QuranWord> getSureWords(int page_number, int sure_number) {
        String query;
        QuranDatabase db = new QuranDatabase(null, "SmartQuran");
        // The join keeps only word rows whose a_id exists in Aye. Aye.a_aye is selected as well,
        // but the mapping below does not read it.
        query = "Select Words_taha.*, Aye.a_aye  FROM Aye" +
                " INNER JOIN Words_taha ON Words_taha.a_id =Aye.a_id " +
                " where a_page="+page_number + " and Aye.s_id = " + sure_number;
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
        ArrayList<QuranWord> qw_list = new ArrayList<>();
        // With no matching rows the result is an empty list.
        if (cursor.getCount() >0) {
            while (cursor.moveToNext()) {
                QuranWord _words = new QuranWord(
                        cursor.getInt(cursor.getColumnIndex("w_id")),
                        cursor.getString(cursor.getColumnIndex("a_id")),
                        cursor.getString(cursor.getColumnIndex(QuranAye.getTextFiled())),
                        cursor.getInt(cursor.getColumnIndex("w_start")),
                        cursor.getInt(cursor.getColumnIndex("w_end")),
                        cursor.getString(cursor.getColumnIndex("w_meaningAR")),
                        cursor.getString(cursor.getColumnIndex("w_meaningFA")),
                        cursor.getInt(cursor.getColumnIndex("w_type")),
                        cursor.getInt(cursor.getColumnIndex("w_unicode")),
                        cursor.getInt(cursor.getColumnIndex("w_line")));
                qw_list.add(_words);
            }
        }
        cursor.close();
        db.closeDataBase();
        return qw_list;
    }
    /**
     * Builds one string for the words on a page line, one char per word taken from w_unicode. For
     * example, rows with codes x, y give "x y " with a trailing space. The result is empty when
     * the line has no rows.
     */
    public static String getLineWords(int page_number, int line) {
        String query;
        QuranDatabase db = new QuranDatabase(null, "SmartQuran");
         String lines = "";
         // page_number and line are both concatenated into the SQL. Rows are joined as they come
         // back from the query.
         query = "Select Words_taha.*, Aye.a_aye  FROM Aye" +
                    " INNER JOIN Words_taha ON Words_taha.a_id =Aye.a_id " +
                    " where a_page="+page_number + " and  Words_taha.w_line = "+line;
         Cursor cursor = db.getReadableDatabase().rawQuery(query, null);

         if(cursor.getCount() >0){
                while (cursor.moveToNext()){
                    StringBuilder word =new StringBuilder();
                    // The int is narrowed to char, so only the low 16 bits of each stored code
                    // become the glyph.
                    word.append(Character.toString ((char)cursor.getInt(cursor.getColumnIndex("w_unicode"))));
                    // Every glyph is followed by one space, so the last space is never removed.
                    lines +=word.toString() + " ";
                }

         }
         cursor.close();
         db.closeDataBase();
         return lines;
    }
    /**
     * Builds the whole page as glyph text: one char per word, each followed by a space, with a
     * newline inserted where w_line changes. A page with no rows gives "".
     */
    public static String getPageWords( int pagenumber) {
        QuranDatabase db = new QuranDatabase(null, "SmartQuran");
        String page_text = "";
            String query = "Select Words_taha.*, Aye.a_aye  FROM Aye" +
                    " INNER JOIN Words_taha ON Words_taha.a_id =Aye.a_id " +
                    " where a_page="+pagenumber ;
            Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
            if(cursor.getCount() >0){int line = 1;
                while (cursor.moveToNext()){
                    // a new line in the page starts a new text line
                    if(line!=cursor.getInt(cursor.getColumnIndex("w_line"))){page_text +="\n";}
                    // The cast narrows w_unicode to its low 16 bits, the same way getLineWords
                    // does.
                    page_text += (char)cursor.getInt(cursor.getColumnIndex("w_unicode"))+" ";
                    line = cursor.getInt(cursor.getColumnIndex("w_line"));
                }
            }
            cursor.close();
            db.closeDataBase();
       return page_text;
    }
    /**
     * Returns the number of the first line on a given page, counted from 1, that getValidLineStr
     * then reads. Pages are numbered 1 to 604 here, whereas getPageParts indexes 0 to 603.
     */
    public static int getFirstValidLine(int pagenumber) {
        // The two lists share no page, so the order in which they are checked does not change the
        // result. Neither list contains page 1 or page 2.
        Integer[] ayaTwolineInHead = { 77, 187, 208, 332, 342, 350, 367, 377, 415, 418, 446, 453, 499, 507, 526, 549, 556, 558,585, 587, 591, 595 };
        Integer[] ayaThreelineInHead = { 50, 128, 151, 177, 249, 262, 282, 305, 322, 411, 428, 477, 483, 496, 511, 518, 542, 553,560, 562, 572, 574, 582, 586, 590, 593, 597, 598, 601, 602, 603, 604 };

        // Pages 1 and 2 are checked first and return the fixed values 4 and 5.
        if(pagenumber==1){
            return 4;
        }else if(pagenumber==2){
            return 5;
        }

        else if (Arrays.asList(ayaTwolineInHead).indexOf(pagenumber) >= 0 ) {
            return 2;
        } else if (Arrays.asList(ayaThreelineInHead).indexOf(pagenumber) >= 0)
            return 3;
        else
            return 1;
    }

    /**
     * The page's first line that is not a sura header, as glyphs; calcFontSize fits its width to
     * the screen.
     */
    public static String getValidLineStr(int page) {
        return getLineWords(page, getFirstValidLine(page));
    }
}
