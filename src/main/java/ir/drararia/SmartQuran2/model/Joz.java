/*
 * Holds one sura entry's name, number, first and last page and verse count, all set once by the
 * constructor and read through public fields, plus a shared table of strings.
 */
package ir.drararia.SmartQuran2.model;

public class Joz {
    public String NameofSure;
    public String NumbOfSure;
    public int firstPage;
    public int lastPage;
    public int TedadAyat;
    /**
     * Forty entries, FC38 through FC57 followed by FC30 through FC37; any index used on it must
     * stay between 0 and 39.
     */
    public static String[] JozUnicode = {"\uFC38","\uFC39","\uFC3A","\uFC3B","\uFC3C","\uFC3D","\uFC3E","\uFC3F","\uFC40","\uFC41","\uFC42","\uFC43","\uFC44","\uFC45","\uFC46","\uFC47","\uFC48","\uFC49","\uFC4A","\uFC4B","\uFC4C","\uFC4D","\uFC4E","\uFC4F","\uFC50","\uFC51","\uFC52","\uFC53","\uFC54","\uFC55","\uFC56","\uFC57","\uFC30","\uFC31","\uFC32","\uFC33","\uFC34","\uFC35","\uFC36","\uFC37"};
    public Joz(String strNameofSure, String strNumbOfSure, int intfirstPage, int intlastPage,int TedadAyat){
        this.TedadAyat=TedadAyat;
        this.NameofSure=strNameofSure;
        this.NumbOfSure=strNumbOfSure;
        this.firstPage=intfirstPage;
        this.lastPage=intlastPage;
    }


}
