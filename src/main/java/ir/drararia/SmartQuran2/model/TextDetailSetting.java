/*
 * Plain holder of detail-view settings, filled in one constructor call. The constructor takes
 * surAyat before page, unlike the field order, and stores the given list itself rather than a
 * copy.
 */
package ir.drararia.SmartQuran2.model;

import java.util.ArrayList;

public class TextDetailSetting {
    public int detailAyePage;
    public int detailTafsirTarjome;
    public int taftarID;
     public int page;
    public ArrayList<String> surAyat;
     public int fontID;
    public int fontSize;
    public int quranViewType;


    public TextDetailSetting(int detailAyePage,int detailTafsirTarjome, int taftarID, ArrayList<String> surAyat, int page,int fontID,int fontSize,int quranViewType) {
        this.detailAyePage = detailAyePage;
        this.detailTafsirTarjome = detailTafsirTarjome;
        this.surAyat=surAyat;
        this.taftarID=taftarID;
        this.page = page;
        this.fontID = fontID;
        this.fontSize=fontSize;
        this.quranViewType=quranViewType;
    }
}
