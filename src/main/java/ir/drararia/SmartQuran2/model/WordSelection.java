/*
 * Tracks a selected range of a_id strings together with focused words and a focus flag. The page
 * is worked out once in the constructor from the first a_id through Navigation.setSuraye, and
 * setSuraye does not change it. The ayat list must not be empty, since the constructor, getSuraye
 * and getText read its first element.
 */
package ir.drararia.SmartQuran2.model;

import java.util.ArrayList;

public class WordSelection {
    private ArrayList<String> ayat;
    private ArrayList<QuranWord> focusedWords;
    private boolean focused;
    private int page;

    public WordSelection(ArrayList<String> ayat, boolean focused, ArrayList<QuranWord> focusedWords) {
        this.ayat = ayat;
        this.focused = focused;
        this.focusedWords = focusedWords;
        this.page = Navigation.setSuraye(null, getSuraye()).page;
    }
    /**
     * A value containing "-" is split into a first and last a_id and expanded to every entry
     * QuranAye.getTextByRange returns for that range; any other value becomes a one-entry list.
     */
    public static ArrayList<String> aye2ArrayList(String aye){
        ArrayList<String> r= new ArrayList<>();
        if(aye.contains("-")){
            String[] suray = aye.split("-");
            ArrayList<QuranAye> matn = QuranAye.getTextByRange(null, suray[0], suray[1]);
            for(QuranAye m:matn)
                r.add(m.suraye);
        }else{
            r.add(aye);
        }
        return r;
    }

    public ArrayList<QuranWord> getFocusedWords() {
        return focusedWords;
    }

    public void setFocusedWords(ArrayList<QuranWord> focusedWords) {
        this.focusedWords = focusedWords;
    }
    public boolean contains(int wordID) {
        for(int i=0;i<focusedWords.size();i++){
            if(focusedWords.get(i).wordId==wordID)return true;
        }
        return false;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Compares only the a_id lists, element by element; focused words and the focus flag are
     * ignored.
     */
    public boolean equal(WordSelection wordSelection) {
        return wordSelection.ayat.equals(this.ayat);
    }

    public String getSuraye() {
        return ayat.get(0);
    }

    public void setSuraye(String suraye) {
        this.ayat = aye2ArrayList(suraye);
    }
    public int getPage() {
        return page;
    }

    public ArrayList<String> getSurAyat() {
        return ayat;
    }
    public ArrayList<QuranAye> getText() {
        return QuranAye.getTextByRange(null,ayat.get(0),ayat.get(ayat.size()-1));
    }
    /**
     * Collects the word ids of each a_id in list order, running one QuranWord.getAyeWords lookup
     * per entry.
     */
    public ArrayList<Integer> getWordIds() {
        ArrayList<Integer> wordIds= new ArrayList<>();
        for(int i=0;i<ayat.size();i++){
            ArrayList<QuranWord> words=QuranWord.getAyeWords(ayat.get(i));
            for(int j=0;j<words.size();j++){
                wordIds.add(words.get(j).wordId);
            }
        }
        return wordIds;
    }
}
