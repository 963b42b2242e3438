package ir.drararia.SmartQuran2.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;

/**
 * One row of words_taha, a word of an aye with its timing, meanings and type.
 */
public class QuranWord {

    public int wordId;
    public String suraye;
    public String text;
    /**
     * Same unit as the value getWordsBySecond compares against w_start and w_end.
     */
    public int startTime;
    public int endTime;
    public String meaningWords;
    public String meaningFa;
    public int wordType;
    public int unicode;
    public int line;
    
    public boolean isPressed;


    /**
     * Left at -1 by the constructor and by every query here.
     */
    public int start=-1;
    public int end=-1;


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
     * Returns null when no row has this id.
     */
    public  static QuranWord getWord(int wordId){
        QuranDatabase helper=new QuranDatabase(null,"SmartQuran");
        SQLiteDatabase database=helper.getReadableDatabase();
        Cursor cursor=database.rawQuery("Select * from words_taha "+" where w_id="+wordId,null);
        if (cursor.getCount()>0){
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
            // The cursor and helper are closed on both the found and not-found paths before
            // returning.
            cursor.close();
            helper.closeDataBase();
            return word;
        }
        cursor.close();
        helper.closeDataBase();
        return null;
    }

    public static ArrayList<QuranWord> getAyeWords(String ayeId) {
        QuranDatabase helper = new QuranDatabase(null, "SmartQuran");
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("Select * from words_taha "+" where a_id=?", new String[]{String.valueOf(ayeId)});
        ArrayList<QuranWord> words=new ArrayList<>();
        if (cursor.getCount() > 0) {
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
        return words;
    }


    public static String words2Text(ArrayList<QuranWord> words) {
        String txt="";
        for (QuranWord word:words){
            // Only types 1 and 6 go into the text, so an empty list or one without such words
            // gives "". The final trim drops the trailing space.
            if ((word.wordType==1)||(word.wordType==6)){
                txt+=(word.text+" ");
            }
        }
        return txt.trim();
    }

    public static ArrayList<QuranWord> getWordsByFilter(String suraye,String word) {
        QuranDatabase helper = new QuranDatabase(null, "SmartQuran");
        SQLiteDatabase database = helper.getReadableDatabase();
        // Rows of type 3 are left out here and in getWordsBySecond, but getAyeWords returns them.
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

        // A word matching several space-separated terms is added once per term, so the result can
        // hold duplicates and is grouped by term. An empty term matches every word, because
        // contains("") is always true.
        String[] filters=word.split(" ");
        for (int i=0;i<filters.length;i++){
            for (int j=0;j<words.size();j++){
                String w=words.get(j).text;
                // Only the stored word is normalized, not the search terms, so a term must already
                // use these letter forms to match.
                w=w.replace('ي','ی').replace('ى','ی').replace('ک','ك');
                w=w.replace("إ","ا").replace("أ","ا").replace("آ","ا");
                // strip tatweel, harakat and Quranic annotation marks
                for (int k=0;k<34;k++){
                    // The bound 34 must equal the length of the mark string: a mark appended
                    // without raising it is never stripped, and a bound past the end throws
                    // StringIndexOutOfBoundsException.
                    w=w.replace("\u0640\u06db\u06d9\u06e6\u06d8\u06e5\u0654\u0653\u06e2\u064b\u06ec\u06dc\u06e3\u0655\u06e7\u06e8\u06ed\u06eb\u06ea\u06e9\u06df\u06e0\u064c\u064d\u064e\u064f\u0650\u0652\u0651\u0670\u06de\u06d6\u06d7\u06da".substring(k,k+1),"");
                }

                // This is a substring match, so a term also matches longer words that contain it.
                if (w.contains(filters[i])){
                    filteredWords.add(words.get(j));
                }
            }
        }

        cursor.close();
        helper.closeDataBase();
        return filteredWords;
    }


    public static ArrayList<QuranWord> getWordsBySecond(String suraye,int second){

        QuranDatabase helper=new QuranDatabase(null,"SmartQuran");
        SQLiteDatabase database=helper.getReadableDatabase();
        // The interval is half-open, w_start <= second < w_end. A word ending at 5 and the next
        // starting at 5 are never both returned for second 5.
        String query="select * from words_taha where "+
                " w_start <="+second+
                "  and w_end >"+second+"  and"+
                " a_id=? and w_type<>3";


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
        return words;
    }


}
